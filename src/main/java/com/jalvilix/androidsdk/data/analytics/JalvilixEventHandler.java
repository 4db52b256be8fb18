/*
 * Turns plugin calls into hooks that subclasses override: start and pause become foreground and
 * background, and video start and end become session start and stop. stop closes any open session
 * and then calls release. Requests go to handleRequest, which answers null unless overridden.
 */
package com.jalvilix.androidsdk.data.analytics;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;

import org.json.JSONObject;

/**
 * Base of the SDK's trackers. Maps the plugin lifecycle onto app foreground/background and
 * release hooks, marks a tracking session from VIDEO_STARTED to VIDEO_ENDED, and passes
 * collectData requests to handleRequest. Every event is left unhandled (false) so the next
 * plugin sees it too.
 */
public abstract class JalvilixEventHandler implements AnalyticsPlugin {

    /**
     * True from a VIDEO_STARTED until the matching VIDEO_ENDED or stop; it keeps onSessionStart
     * and onSessionStop paired.
     */
    private boolean inSession;

    @Override
    public void start() {
        onAppForegrounded();
    }

    @Override
    public void pause() {
        onAppBackgrounded();
    }

    @Override
    public void stop() {
        // The open session is closed first, so onSessionStop runs before release when a video was
        // still playing.
        if (inSession) {
            inSession = false;
            onSessionStop();
        }
        release();
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String message, Bundle details) {
        return false;
    }

    @Override
    public boolean onInternalEvent(SdkConstants.InternalEvent event, Bundle details) {
        return false;
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle details) {
        // A repeated start inside a session and an end with no session are ignored, so STARTED,
        // STARTED, ENDED gives one start and one stop.
        if (event == JalvilixGlobals.VideoEvent.VIDEO_STARTED && !inSession) {
            inSession = true;
            onSessionStart();
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_ENDED && inSession) {
            inSession = false;
            onSessionStop();
        }
        return false;
    }

    @Override
    public JSONObject collectData(Request request, JSONObject data) {
        return handleRequest(request, data);
    }

    public JSONObject handleRequest(Request request, JSONObject data) {
        return null;
    }

    public void onAppForegrounded() {
    }

    public void onAppBackgrounded() {
    }

    public void onSessionStart() {
    }

    public void onSessionStop() {
    }

    public void release() {
    }
}
