package com.cyrarex.linmedia.app.utils;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.cyrarex.linmedia.app.R;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.util.NotificationIdGenerator;

/**
 * Builds push notifications: app label in upper case as title, the alert as text, and richer
 * styling on Lollipop and later.
 */
public class CustomNotificationFactory extends NotificationFactory {

    public CustomNotificationFactory(Context context) {
        super(context);
    }
    /**
     * Creates a notification from a push message.
     *
     * @param message The push message.
     * @param notificationId The payload's notification ID. Any necessary actions should be
     * reflected in the notification's contentIntent and buttons' pending intents.
     * @return The generated notification, or null if the notification should not be posted.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        String alert = message.getAlert();
        // Returning null tells the push library not to post anything for a message with no alert
        // text.
        if (TextUtils.isEmpty(alert)) {
            return null;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());

        // Set the content title
        builder.setContentTitle(getContext().getString(getContext().getApplicationInfo().labelRes).toUpperCase())
                .setContentText(alert)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        // Large icon, public lock screen visibility, big text style and accent colour are applied
        // only from Lollipop on; older versions get only a different small icon.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // Large icon
            Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon);

            //Lollipop+functionality start
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message.getAlert());

            builder.setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(bm)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setStyle(bigStyle)
                    .setColor(ContextCompat.getColor(getContext(), R.color.station_primary_color))
                    ;
            //Lollipop+functionality end
        }
        else
            builder.setSmallIcon(R.drawable.notif);

        // Adds the message's interactive action buttons using the same notification id.
        builder.extend(createNotificationActionsExtender(message, notificationId));

        return builder.build();
    }

    /**
     * Generates a notification ID for a push message.
     *
     * @param pushMessage The push message.
     * @return The notification ID.
     */
    @Override
    public int getNextId(PushMessage pushMessage) {
        // Every message gets a fresh id, so a new push never replaces an earlier notification.
        return NotificationIdGenerator.nextID();
    }
}
