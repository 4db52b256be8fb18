/*
 * Static helpers supply the algorithm names used for RSA signing and AES cipher setup, and convert
 * between bytes and Base64 text using Android's Base64 with DEFAULT flags.
 */
package com.jalvilix.androidsdk.data.adobepass.crypto;

import android.util.Base64;
import android.util.Log;

/**
 * Helper class, manage cryptographic functions
 * including signature algorithm
 * and base64 convertion
 */
public class CryptoHelper {
    private static final String TAG = "CryptoHelper";

    public static String getSignatureAlgorithm() {
        // SHA256 with RSA
        return "SHA256WithRSA";
    }

    public static String encodeBase64(byte[] digest) {

        // Null input or any thrown exception leaves this null, so callers get null instead of an
        // exception and the failure is only logged.
        String vf = null;
        try {
            if (digest != null)
                vf = new String(Base64.encode(digest, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return (vf);
    }

    public static String getCipherTransformation() {
        return "AES/CBC/PKCS5Padding";
    }

    public static byte[] decodeBase64(String b64) {

        byte[] bdec = null;
        try {
            if (b64 != null) {
                bdec = Base64.decode(b64.getBytes(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return (bdec);
    }
}
