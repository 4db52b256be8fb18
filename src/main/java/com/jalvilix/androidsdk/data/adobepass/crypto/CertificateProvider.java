package com.jalvilix.androidsdk.data.adobepass.crypto;

import java.security.cert.Certificate;

/**
 * KEYSTORE_TYPE is the format SigningCredential passes to KeyStore.getInstance when reading its
 * keystore stream.
 */
public interface CertificateProvider {
    /**
     * The certificate's keystore format
     */
    public static final String KEYSTORE_TYPE = "PKCS12";

    /**
     * Get the Certificate.
     *
     * @return the Certificate, or null if no certificate
     */
    public Certificate getCertificate();

    /**
     * Get the Certificate chain.
     *
     * @return the Certificate array, or null
     */
    public Certificate[] getCertificateChain();

    /**
     * Check if a certificate is available for the product
     *
     * @return true if available, else false
     */
    public boolean isAvailable();

}
