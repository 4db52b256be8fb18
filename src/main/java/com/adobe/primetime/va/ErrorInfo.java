/*
 * Carries a player error as a plain map: the constructor seeds the two keys and the getters read
 * them back.
 */
package com.adobe.primetime.va;

import java.util.HashMap;

/**
 * An error's message and details. It is also the error's data map ("message", "details"), so the
 * heartbeat plugin can add the source and error id to it before reporting it.
 */
public class ErrorInfo extends HashMap<String, Object> {

    public ErrorInfo(String message, String details) {
        put("message", message);
        put("details", details);
    }

    public String getMessage() {
        // Throws ClassCastException if something other than a String was put under "message".
        return (String) get("message");
    }

    public String getDetails() {
        return (String) get("details");
    }
}
