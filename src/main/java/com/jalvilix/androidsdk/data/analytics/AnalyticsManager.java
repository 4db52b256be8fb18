/*
 * Sends the three lifecycle calls to onStart, onPause and onStop instead of the base mapping, so
 * subclasses get no foreground, session-stop or release hooks from them.
 */
package com.jalvilix.androidsdk.data.analytics;

/**
 * Base of the trackers that follow the host's lifecycle as onStart / onPause / onStop.
 */
public abstract class AnalyticsManager extends JalvilixEventHandler {

    @Override
    public void start() {
        onStart();
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void stop() {
        onStop();
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
