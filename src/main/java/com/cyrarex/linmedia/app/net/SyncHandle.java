/*
 * Holds a callback and an interval in seconds, and runs the callback either unconditionally or
 * only once more than the interval has passed since its last run.
 */
package com.cyrarex.linmedia.app.net;

public class SyncHandle {
    private static final String TAG = SyncHandle.class.getName();

    long lastCall;
    long updateFrequency;
    Runnable callback;

    public SyncHandle(Runnable r, long frequency) {
        lastCall = 0;
        callback = r;
        // Seconds to milliseconds: 60 becomes 60000.
        updateFrequency = frequency * 1000;
        // The first conditional run therefore waits a full interval.
        lastCall = System.currentTimeMillis();
    }

    public void callConditionally(long currentTime) {
        if (currentTime - updateFrequency > lastCall) {call();}
    }

    public void call() {
        callback.run();
        lastCall = System.currentTimeMillis();
    }

    public void unregister() {
        SyncManager.unregister(this);
    }
}
