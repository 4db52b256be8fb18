/*
 * Hex fingerprint of a string, computed with the JDK's MessageDigest.
 */
package com.adobe.primetime.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string's UTF-8 bytes as 32 lower-case hex digits; null hashes like "".
 */
public final class MD5 {

    private MD5() {
    }

    public static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((value != null ? value : "").getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask maps each byte to 0..255 and %02x pads it to two digits: byte -1 gives
                // "ff" and byte 10 gives "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
