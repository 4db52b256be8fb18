package com.jalvilix.androidsdk.data.adobepass.crypto;

import android.util.Base64;
import android.util.Log;

import com.adobe.adobepass.accessenabler.api.AccessEnablerException;

import java.security.Signature;

import javax.crypto.Cipher;

/**
 * Signature Generator data.
 */
public class SignatureGenerator {

    /**
     * May hold no key; sign and decrypt then hit an exception and throw AccessEnablerException.
     */
    protected PrivateKeyProvider credential = null;

    private static final String TAG = "SignatureGenerator";

    public SignatureGenerator(SigningCredential cred) {
        credential = cred;
    }

    /**
     * Sign data using product's private key and Base64 encode the result.
     *
     * @param data the data to sign
     * @return the Base64 encoded signature
     * @throws AccessEnablerException if signing fails
     */
    public String sign(String data) {
        try {
            Signature sig = Signature.getInstance(CryptoHelper.getSignatureAlgorithm());
            sig.initSign(this.credential.getPrivateKey());
            // getBytes uses the platform default charset, so the verifier must hash the same
            // bytes.
            sig.update(data.getBytes());
            return CryptoHelper.encodeBase64(sig.sign());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Every failure is logged and surfaces as AccessEnablerException; the cause is not
            // attached.
            throw new AccessEnablerException();
        }
    }

    /**
     * Decrypt data Base64-encoded using the Private Key.
     *
     * @param encryptedData the data to decrypt
     * @return the decoded data
     * @throws AccessEnablerException if decryption fails
     */
    public String decrypt(String encryptedData) {
        try {
            byte[] encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, credential.getPrivateKey());

            byte[] cipherData;
            byte[] decrypted_bytes = new byte[0];

            // RSA output is as long as the key modulus, so 256-byte blocks match a 2048-bit key
            // and each block is decrypted on its own. For 600 bytes the blocks are 256, 256 and
            // 88.
            if (encryptedBytes.length <= 256) {
                decrypted_bytes = cipher.doFinal(encryptedBytes);
            } else {
                cipherData = new byte[256];
                int chunkSize = 256;
                for (int bb = 0; bb < encryptedBytes.length; bb++) {
                    if ((bb > 0) && (bb % 256 == 0)) {
                        // doFinal resets the cipher to its initialised state, so the same instance
                        // handles every block.
                        decrypted_bytes = concat(decrypted_bytes, cipher.doFinal(cipherData));
                        chunkSize = 256;

                        if (bb + 256 > encryptedBytes.length) {
                            chunkSize = encryptedBytes.length - bb;
                        }
                        cipherData = new byte[chunkSize];
                    }
                    cipherData[bb % 256] = encryptedBytes[bb];
                }
                decrypted_bytes = concat(decrypted_bytes, cipher.doFinal(cipherData));
            }
            // Bytes are joined before UTF-8 decoding so a character split across blocks decodes
            // whole.
            return new String(decrypted_bytes, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new AccessEnablerException();
        }
    }

    /**
     * Helper function for decryption.
     *
     * @param A array to concat with other array
     * @param B array to concat with other array
     * @return new array containing both arrays
     */
    private byte[] concat(byte[] A, byte[] B) {
        byte[] C = new byte[A.length + B.length];
        System.arraycopy(A, 0, C, 0, A.length);
        System.arraycopy(B, 0, C, A.length, B.length);
        return C;
    }
}
