/*
 * Every hook stays empty, so this only keeps the base session flag and returns false for each
 * event.
 */
package com.jalvilix.androidsdk.data.analytics;

import android.content.Context;

/**
 * Tracker slot for the akamaiqos plugin. The SDK only creates it; it reports nothing of its own and
 * leaves every event to the other plugins.
 */
public class AkamaiQosTracker extends JalvilixEventHandler {

    /**
     * The context is not kept.
     */
    public AkamaiQosTracker(Context context) {
    }
}
