package com.cyrarex.linmedia.app.utils;

/**
 * Utils class.
 */
public class NullValueHandler {
    private NullValueHandler() {
    }

    /**
     * Get empty string if param is null.
     *
     * @param str - supplied string
     * @return empty String if supplied string is null
     */
    public static String handle(String str) {
        // Never returns null, so callers can chain string calls without checking.
        if (str == null) return "";
        else return str;
    }
}
