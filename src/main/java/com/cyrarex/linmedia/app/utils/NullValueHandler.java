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
        String result;
        // Never returns null, so callers can chain string calls without checking.
        if (str == null) result = "";
        else result = str;
        return result;
    }
}
