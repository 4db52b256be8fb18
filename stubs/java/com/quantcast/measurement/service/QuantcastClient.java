// Stand-in for com.quantcast.measurement.service.QuantcastClient (not served by any registry).
// Plain, no network: it keeps the API key and counts the open activity sessions.
package com.quantcast.measurement.service;

import android.content.Context;

public final class QuantcastClient {

    private static String apiKey;
    private static int activeSessions;

    private QuantcastClient() {
    }

    /** Starts measuring for the activity; gives back the hashed user id (none: no user id is
     * hashed without the service). */
    public static synchronized String activityStart(Context activity, String key, String userId, String[] labels) {
        // The context, userId and labels are ignored; Quantcast's client uses them to measure the
        // session.
        apiKey = key;
        activeSessions++;
        return null;
    }

    public static synchronized void activityStop() {
        if (activeSessions > 0) {
            activeSessions--;
        }
    }

    public static synchronized String getApiKey() {
        return apiKey;
    }

    public static synchronized boolean isSessionActive() {
        return activeSessions > 0;
    }
}
