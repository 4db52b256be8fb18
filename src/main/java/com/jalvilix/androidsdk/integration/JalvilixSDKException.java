/*
 * Unchecked error that carries only a message, with no cause attached.
 */
package com.jalvilix.androidsdk.integration;

/**
 * Raised when the SDK cannot start or load, e.g. when its backend config cannot be verified.
 * Unchecked: callers catch it where they can recover.
 */
public class JalvilixSDKException extends RuntimeException {

    public JalvilixSDKException(String message) {
        super(message);
    }
}
