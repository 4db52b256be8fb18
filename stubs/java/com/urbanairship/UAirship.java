// Stand-in for Urban Airship 7.x com.urbanairship.UAirship (not served by any registry): the
// airship singleton made by takeOff, holding the in-memory push manager, action registry, rich
// push inbox and in-app message manager. There is no Urban Airship server: the channel id is
// made here, and pushes arrive through PushManager.deliverPush.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.iam.InAppMessageManager;
import com.urbanairship.richpush.RichPushInbox;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static volatile UAirship sharedAirship;
    private static Context applicationContext;

    private final AirshipConfigOptions configOptions;
    private final PushManager pushManager;
    private final ActionRegistry actionRegistry = new ActionRegistry();
    private final RichPushInbox inbox = new RichPushInbox();
    private final InAppMessageManager inAppMessageManager = new InAppMessageManager();

    private UAirship(Context context, AirshipConfigOptions options) {
        this.configOptions = options;
        this.pushManager = new PushManager(context);
    }

    /**
     * Starts the airship and calls the callback once it is ready (here: at once, on the calling
     * thread). Every takeOff starts a fresh in-memory airship for the given application, so each
     * test's Application gets its own.
     */
    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        if (application == null) {
            throw new IllegalArgumentException("Application argument must not be null");
        }
        // Every call replaces the shared airship and its context; Urban Airship logs an error and
        // ignores any takeOff after the first.
        applicationContext = application.getApplicationContext();
        UAirship airship = new UAirship(applicationContext, options);
        sharedAirship = airship;
        if (callback != null) {
            callback.onAirshipReady(airship);
        }
        airship.pushManager.registerChannel();
    }

    public static UAirship shared() {
        UAirship airship = sharedAirship;
        if (airship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return airship;
    }

    public static boolean isFlying() {
        return sharedAirship != null;
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("TakeOff must be called first.");
        }
        return applicationContext;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return configOptions;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    public RichPushInbox getInbox() {
        return inbox;
    }

    public InAppMessageManager getInAppMessageManager() {
        return inAppMessageManager;
    }
}
