/*
 * Joins the three event-listener contracts with lifecycle calls and a request channel, so one
 * object can be registered for every kind of SDK event.
 */
package com.jalvilix.androidsdk.data.analytics;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;

import org.json.JSONObject;

/**
 * An analytics plugin driven by the SDK's data, internal and video events and by the host app's
 * lifecycle (start on resume, pause on pause, stop on close).
 */
public interface AnalyticsPlugin extends SdkConstants.InternalEventListener,
        JalvilixGlobals.JalvilixDataEventListener, JalvilixGlobals.JalvilixVideoEventListener {

    /** Requests a plugin may answer through collectData. */
    enum Request {
        /**
         * Only names the requests; which plugin answers each one is up to the implementations.
         */
        NIELSEN_GET_OPT_OUT_URL,
        NIELSEN_SET_OPT_OUT_URL
    }

    void start();

    void pause();

    void stop();

    /**
     * @return the plugin's answer to the request, or null when it does not handle it.
     */
    JSONObject collectData(Request request, JSONObject data);
}
