package com.jalvilix.androidsdk.data.adobepass.crypto;

import java.security.PrivateKey;

public interface PrivateKeyProvider {

    /**
     * Check if some private key is available for
     * the product
     *
     * @return true if available, else false
     */
    public boolean isAvailable();

    /**
     * May return null when isAvailable is false, as SigningCredential does.
     */
    public PrivateKey getPrivateKey();
}
