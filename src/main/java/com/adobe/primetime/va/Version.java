/*
 * Constant holder; both getters always return the same values, so callers may read them at any
 * time.
 */
package com.adobe.primetime.va;

/**
 * Version of this heartbeat library and of the heartbeat API it speaks, sent with every call.
 */
public final class Version {

    private static final String VERSION = "1.0.0";
    private static final Long API_LEVEL = 1L;

    private Version() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static Long getApiLevel() {
        return API_LEVEL;
    }
}
