// Stand-in for Urban Airship 7.x com.urbanairship.push.notifications.NotificationFactory (not
// served by any registry): the app's builder of the notification for a push; the stand-in
// PushManager asks it for the id and the notification and posts the result.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.push.PushMessage;
import com.urbanairship.util.NotificationIdGenerator;

public abstract class NotificationFactory {

    private final Context context;

    public NotificationFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** The notification for the push, or null to post none. */
    public abstract Notification createNotification(PushMessage message, int notificationId);

    public int getNextId(PushMessage pushMessage) {
        return NotificationIdGenerator.nextID();
    }

    /**
     * Adds the interactive buttons of the push's notification category. No button groups are
     * registered in the stand-in, so the builder is left as it is.
     */
    public NotificationCompat.Extender createNotificationActionsExtender(PushMessage message, int notificationId) {
        return builder -> builder;
    }
}
