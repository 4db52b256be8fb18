// Stand-in for com.flurry.android.FlurryAgent (the old Flurry API the code calls: init,
// onStartSession(Context,String), onEndSession, logEvent, onPageView, setUserId; the served 12.x
// lacks several of these). Plain, no network: it keeps what it was given so a test can read it.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static String apiKey;
    private static String userId;
    private static int sessions;
    private static int pageViews;
    private static final List<String> events = new ArrayList<>();
    private static Map<String, String> lastEventParameters;

    private FlurryAgent() {
    }

    public static synchronized void init(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void onStartSession(Context context, String key) {
        if (apiKey == null) {
            apiKey = key;
        }
        sessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
    }

    public static synchronized void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        events.add(eventId);
        lastEventParameters = parameters == null ? null : new HashMap<>(parameters);
    }

    public static synchronized void onPageView() {
        pageViews++;
    }

    public static synchronized String getApiKey() {
        return apiKey;
    }

    public static synchronized String getUserId() {
        return userId;
    }

    /** Whether a session is open (more starts than ends). */
    public static synchronized boolean isSessionActive() {
        return sessions > 0;
    }

    public static synchronized int getPageViews() {
        return pageViews;
    }

    /** The events logged so far, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public static synchronized Map<String, String> getLastEventParameters() {
        return lastEventParameters;
    }
}
