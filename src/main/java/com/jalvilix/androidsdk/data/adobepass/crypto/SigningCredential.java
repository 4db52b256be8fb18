package com.jalvilix.androidsdk.data.adobepass.crypto;

import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * Signing Credential data
 * The MSO provider's credential
 * is a password-protected keystore file in PKCS12 format.
 */
public class SigningCredential implements CertificateProvider, PrivateKeyProvider {
    private static final String TAG = "SigningCredential";
    protected KeyStore.PrivateKeyEntry privateKeyEntry = null;

    /**
     * A null stream or any load failure leaves the entry null; isAvailable then returns false and
     * the getters return null.
     */
    public SigningCredential(InputStream is, String password) {
        this.privateKeyEntry = loadPrivateKeyEntry(is, password);
    }

    /**
     * Load the private key entry from the keystore stream.
     */
    private KeyStore.PrivateKeyEntry loadPrivateKeyEntry(InputStream is, String password) {
        KeyStore.PrivateKeyEntry pkeEntry = null;

        if (is == null) return null;
        try {
            KeyStore keystore = KeyStore.getInstance(KEYSTORE_TYPE);
            Log.d(TAG, "KS provider : " + keystore.getProvider());
            // The same password unlocks both the keystore and the key entry below.
            keystore.load(is, password.toCharArray());

            // the keystore alias is not mandatory, we scan the alias
            // with the isKeyEntry method.
            Enumeration<String> aliases = keystore.aliases();
            // The first key entry wins. If no alias is a key entry the loop ends on the last
            // alias, and getEntry or the cast then throws and is caught, leaving null. An empty
            // keystore returns null directly.
            String entryAlias = null;
            while (aliases.hasMoreElements()) {
                entryAlias = aliases.nextElement();
                if (keystore.isKeyEntry(entryAlias)) {
                    break;
                }
            }
            if (entryAlias == null) return (pkeEntry);
            pkeEntry = (KeyStore.PrivateKeyEntry) keystore.getEntry(entryAlias,
                    new KeyStore.PasswordProtection(password.toCharArray()));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return (pkeEntry);
    }

    /**
     * Get the Private Key.
     *
     * @return the Private Key
     */
    @Override
    public PrivateKey getPrivateKey() {
        if (this.privateKeyEntry == null) return (null);
        return this.privateKeyEntry.getPrivateKey();
    }

    /**
     * Get the Certificate.
     *
     * @return the Certificate
     */
    @Override
    public Certificate getCertificate() {
        if (this.privateKeyEntry == null) return (null);
        return this.privateKeyEntry.getCertificate();
    }

    /**
     * Get the Certificate chain.
     *
     * @return the Certificate chain
     */
    @Override
    public Certificate[] getCertificateChain() {
        if (this.privateKeyEntry == null) return (null);
        return this.privateKeyEntry.getCertificateChain();
    }

    /**
     * Check if the Private Key and the Certificate is available for
     * the product
     *
     * @return true if available, else false
     */
    @Override
    public boolean isAvailable() {
        return this.privateKeyEntry != null;
    }
}
