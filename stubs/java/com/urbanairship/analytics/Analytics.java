// Stand-in for Urban Airship 7.x com.urbanairship.analytics.Analytics (not served by any
// registry): activity start/stop reports, counted in memory; nothing is sent.
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {

    private static int startedActivities;

    public static synchronized void activityStarted(Activity activity) {
        startedActivities++;
    }

    public static synchronized void activityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    /** Whether an activity is started (the app is in the foreground) by these reports. */
    public static synchronized boolean isAppInForeground() {
        return startedActivities > 0;
    }
}
