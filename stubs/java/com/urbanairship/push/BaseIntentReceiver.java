// Stand-in for Urban Airship 7.x com.urbanairship.push.BaseIntentReceiver (not served by any
// registry): the app's broadcast receiver for channel and push events. The stand-in PushManager
// sends these broadcasts to the app's package (receivers registered in the manifest or with
// Context.registerReceiver for the actions below); onReceive turns them into the callbacks.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionArguments;

public abstract class BaseIntentReceiver extends BroadcastReceiver {

    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";

    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_ERROR = "com.urbanairship.push.EXTRA_ERROR";
    public static final String EXTRA_PUSH_MESSAGE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_FOREGROUND = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_FOREGROUND";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        PushMessage message = intent.getParcelableExtra(EXTRA_PUSH_MESSAGE);
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        switch (action) {
            case ACTION_CHANNEL_UPDATED:
                if (intent.getBooleanExtra(EXTRA_ERROR, false)) {
                    onChannelRegistrationFailed(context);
                } else {
                    onChannelRegistrationSucceeded(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
                }
                break;
            case ACTION_PUSH_RECEIVED:
                if (intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
                    onPushReceived(context, message, notificationId);
                } else {
                    onBackgroundPushReceived(context, message);
                }
                break;
            case ACTION_NOTIFICATION_OPENED:
                boolean handled;
                String buttonId = intent.getStringExtra(EXTRA_NOTIFICATION_BUTTON_ID);
                if (buttonId != null) {
                    boolean foreground = intent.getBooleanExtra(EXTRA_NOTIFICATION_BUTTON_FOREGROUND, true);
                    runOpenActions(message, foreground ? 4 : 5);
                    handled = onNotificationActionOpened(context, message, notificationId, buttonId, foreground);
                } else {
                    runOpenActions(message, 2);
                    handled = onNotificationOpened(context, message, notificationId);
                }
                // Not handled by the app: the service starts the app.
                if (!handled) {
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(launch);
                    }
                }
                break;
            case ACTION_NOTIFICATION_DISMISSED:
                onNotificationDismissed(context, message, notificationId);
                break;
            default:
                break;
        }
    }

    private static void runOpenActions(PushMessage message, int situation) {
        if (message != null && UAirship.isFlying()) {
            Bundle metadata = new Bundle();
            metadata.putParcelable(ActionArguments.PUSH_MESSAGE_METADATA, message);
            UAirship.shared().getActionRegistry().runActions(message.getActions(), situation, metadata);
        }
    }

    protected abstract void onChannelRegistrationSucceeded(Context context, String channelId);

    protected abstract void onChannelRegistrationFailed(Context context);

    protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

    protected abstract void onBackgroundPushReceived(Context context, PushMessage message);

    protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);

    protected abstract boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean isForeground);

    protected abstract void onNotificationDismissed(Context context, PushMessage message, int notificationId);
}
