// Stand-in for Urban Airship 7.x com.urbanairship.push.PushManager (not served by any registry):
// push settings, tags and quiet time kept in memory, a channel id made at take-off, and
// deliverPush, which handles an incoming push as the service does: runs its actions, asks the
// notification factory for the notification and posts it through NotificationManager, and tells
// the app's BaseIntentReceiver by broadcast.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.push.notifications.NotificationFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private final Context context;
    private boolean pushEnabled = true;
    private boolean userNotificationsEnabled;
    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;
    private boolean quietTimeEnabled;
    private int quietStartMinute = -1;
    private int quietEndMinute = -1;
    private final Set<String> tags = new HashSet<>();
    private String channelId;
    private NotificationFactory notificationFactory;

    public PushManager(Context context) {
        this.context = context;
    }

    /** Registers the channel (made here: there is no service) and tells the app's receivers. */
    public void registerChannel() {
        if (channelId == null) {
            // The id is a random UUID made once per manager and kept; Urban Airship gets it from
            // its server, and since nothing here can fail, no EXTRA_ERROR broadcast is ever sent.
            channelId = UUID.randomUUID().toString();
        }
        Intent intent = new Intent(BaseIntentReceiver.ACTION_CHANNEL_UPDATED)
                .putExtra(BaseIntentReceiver.EXTRA_CHANNEL_ID, channelId);
        sendToApp(intent);
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        // Only the flag changes, and deliverPush is the only code that reads it; Urban Airship
        // also updates the channel's registration with its server.
        pushEnabled = enabled;
    }

    public boolean isUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    /** A copy of the channel's tags; changes apply through setTags. */
    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public synchronized void setTags(Set<String> newTags) {
        tags.clear();
        if (newTags != null) {
            tags.addAll(newTags);
        }
    }

    public boolean isQuietTimeEnabled() {
        return quietTimeEnabled;
    }

    public void setQuietTimeEnabled(boolean enabled) {
        quietTimeEnabled = enabled;
    }

    /** Quiet time runs daily from the start's time of day to the end's (may span midnight). */
    public void setQuietTimeInterval(Date startTime, Date endTime) {
        quietStartMinute = minuteOfDay(startTime);
        quietEndMinute = minuteOfDay(endTime);
    }

    /** Whether quiet time is on and now lies within its interval. */
    private boolean isInQuietTime() {
        if (!quietTimeEnabled || quietStartMinute < 0 || quietEndMinute < 0) {
            return false;
        }
        int now = minuteOfDay(new Date());
        if (quietStartMinute <= quietEndMinute) {
            return now >= quietStartMinute && now <= quietEndMinute;
        }
        return now >= quietStartMinute || now <= quietEndMinute;
    }

    private static int minuteOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    /**
     * Stand-in entry point: handles a push as if the service had delivered it. Ignored while push
     * is disabled. Runs the push's actions (situation "push received"); when user notifications
     * are enabled and the factory gives a notification, posts it (sound and vibration removed
     * when disabled or in quiet time) and broadcasts RECEIVED with its id, else broadcasts
     * RECEIVED without one (a background push). Tapping or dismissing the posted notification
     * broadcasts OPENED or DISMISSED to the app.
     *
     * @return the id of the posted notification, or null when none was posted
     */
    public Integer deliverPush(PushMessage message) {
        if (!pushEnabled) {
            return null;
        }
        Bundle metadata = new Bundle();
        metadata.putParcelable(ActionArguments.PUSH_MESSAGE_METADATA, message);
        UAirship.shared().getActionRegistry().runActions(message.getActions(), 1, metadata);

        Integer notificationId = null;
        if (userNotificationsEnabled && notificationFactory != null) {
            int id = notificationFactory.getNextId(message);
            Notification notification = notificationFactory.createNotification(message, id);
            if (notification != null) {
                if (!soundEnabled || isInQuietTime()) {
                    notification.sound = null;
                    notification.defaults &= ~Notification.DEFAULT_SOUND;
                }
                if (!vibrateEnabled || isInQuietTime()) {
                    notification.vibrate = null;
                    notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                }
                if (notification.contentIntent == null) {
                    notification.contentIntent = appBroadcast(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED, message, id);
                }
                notification.deleteIntent = appBroadcast(BaseIntentReceiver.ACTION_NOTIFICATION_DISMISSED, message, id);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(id, notification);
                notificationId = id;
            }
        }

        Intent received = new Intent(BaseIntentReceiver.ACTION_PUSH_RECEIVED)
                .putExtra(BaseIntentReceiver.EXTRA_PUSH_MESSAGE, message);
        if (notificationId != null) {
            received.putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, (int) notificationId);
        }
        sendToApp(received);
        return notificationId;
    }

    private PendingIntent appBroadcast(String action, PushMessage message, int notificationId) {
        Intent intent = new Intent(action)
                .setPackage(context.getPackageName())
                .putExtra(BaseIntentReceiver.EXTRA_PUSH_MESSAGE, message)
                .putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, notificationId);
        return PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void sendToApp(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
