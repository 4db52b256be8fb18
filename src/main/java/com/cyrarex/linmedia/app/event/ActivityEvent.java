/*
 * Carries an ActivityCallback, code that needs an Activity to run; the event only stores it and
 * returns it from getCallback.
 */
package com.cyrarex.linmedia.app.event;

import android.app.Activity;

public class ActivityEvent extends BaseEvent {

    public interface ActivityCallback {
        void runWithActivity(Activity activity);
    }

    private ActivityCallback callback;

    public ActivityEvent(ActivityCallback callback) {
        this.callback = callback;
    }

    public ActivityCallback getCallback() {
        return callback;
    }
}
