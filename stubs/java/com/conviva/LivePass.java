// Stand-in for com.conviva.LivePass (Conviva 2.x LivePass API; the served 4.x has a different
// API). Plain, no network: it keeps the settings, the content info and stream metadata per session
// id, the last reported error and the cleaned-up sessions.
package com.conviva;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class LivePass {

    private static String customerKey;
    private static Map<String, String> settings;
    private static boolean tracesEnabled;
    private static final Map<Integer, ConvivaContentInfo> sessions = new HashMap<>();
    private static final Map<Integer, Map<String, String>> streamMetadata = new HashMap<>();
    private static final Set<Integer> cleanedUpSessions = new HashSet<>();
    private static String lastError;

    private LivePass() {
    }

    public static synchronized void initWithSettings(String key, Map<String, String> settingsMap, Context context) {
        customerKey = key;
        settings = settingsMap == null ? new HashMap<String, String>() : new HashMap<>(settingsMap);
    }

    public static synchronized void toggleTraces(boolean enabled) {
        tracesEnabled = enabled;
    }

    /** Starts monitoring the content the streamer plays; returns the session's id (0, 1, ...). */
    public static synchronized int createSession(Object streamer, ConvivaContentInfo contentInfo) {
        int sessionId = sessions.size();
        sessions.put(sessionId, contentInfo);
        return sessionId;
    }

    public static synchronized void setCurrentStreamMetadata(int sessionId, Map<String, String> metadata) {
        streamMetadata.put(sessionId, metadata == null ? new HashMap<String, String>() : new HashMap<>(metadata));
    }

    public static synchronized void reportError(int sessionId, String message, int severity) {
        lastError = sessionId + ":" + severity + ":" + message;
    }

    public static synchronized void cleanupSession(int sessionId) {
        cleanedUpSessions.add(sessionId);
        streamMetadata.remove(sessionId);
    }

    public static synchronized String getCustomerKey() {
        return customerKey;
    }

    public static synchronized Map<String, String> getSettings() {
        return settings;
    }

    public static synchronized boolean isTracesEnabled() {
        return tracesEnabled;
    }

    public static synchronized ConvivaContentInfo getContentInfo(int sessionId) {
        return sessions.get(sessionId);
    }

    public static synchronized Map<String, String> getStreamMetadata(int sessionId) {
        return streamMetadata.get(sessionId);
    }

    /** The last reported error as "sessionId:severity:message". */
    public static synchronized String getLastError() {
        return lastError;
    }

    public static synchronized boolean isCleanedUp(int sessionId) {
        return cleanedUpSessions.contains(sessionId);
    }
}
