/*
 * Handles Urban Airship push callbacks delivered through BaseIntentReceiver, mostly by logging
 * them. When a push arrives, it logs the message with its "^d" action value. If push is disabled
 * at that point, it also attaches a predicate to the "^u" registry entry. When a notification
 * carrying a "^d" action is opened, it strips backslashes and quotes from that value and reports
 * the open through User.visitPushNotification if an "mg_push_id" extra is present. It then
 * launches SplashActivity with the payload. Button taps and dismissals are only logged.
 */
package com.cyrarex.linmedia.app.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cyrarex.linmedia.app.SplashActivity;
import com.cyrarex.linmedia.app.User;
import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import java.util.Map;

/**
 * Intent receiver for Urban Airship events
 * Redirects push notifications where appropriate
 */
public class UrbanAirshipReceiver extends BaseIntentReceiver {
    private static final String TAG = "IntentReceiver";

    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
        Log.i(TAG, "Channel registration updated. Channel Id:" + channelId + ".");

        UAirship.shared().getPushManager().isPushEnabled();
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Log.i(TAG, "Channel registration failed.");
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        Log.i(TAG, "Inside onPushReceived() on UrbanAirshipReceiver");

        // This placeholder is what gets logged when the message, its action map or the "^d" entry
        // is absent.
        String payload = "[??? unknown payload]";
        if (message != null) {
            Map<String, ActionValue> actions = message.getActions();
            if (actions != null) {
                ActionValue av = message.getActions().get("^d");
                if (av != null) {
                    payload = av.toString();
                }
            }
        }

        Log.i(TAG,
                "Received push notification. Alert: " + message.getAlert()
                        + ". Notification ID: " + notificationId
                        + ". Payload " + payload
                        + ". Category" + message.getCategory()
                        + ". SendId" + message.getSendId()
                        + ". title" + message.getTitle()
                        + ". Summary" + message.getSummary()
        );

        // The entry is fetched on every push, but it is only changed when push is disabled below.
        ActionRegistry.Entry entry = UAirship.shared().getActionRegistry().getEntry("^u");

        // This receiver does not restore any earlier predicate, so once set, the rejecting
        // predicate stays on the entry for later pushes.
        if (!UAirship.shared().getPushManager().isPushEnabled()) {
            ActionRegistry.Predicate rejectPushReceivedPredicate = new ActionRegistry.Predicate() {
                @Override
                public boolean apply(ActionArguments arguments) {
                    // Situation 1 is "push received"
                    return 1 != arguments.getSituation();
                }
            };
            entry.setPredicate(rejectPushReceivedPredicate);
        }
    }

    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) {
        Log.i(TAG, "Received background push message: " + message);
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        Log.i(TAG, "User clicked notification. Alert: " + message.getAlert());

        // If this is a DeepLink notification, extract the payload and open the app with it
        if (message.getActions().containsKey("^d")) {
            Log.i(TAG, "Inside onNotificationOpened() on UrbanAirshipReceiver");
            Log.i(TAG, message.getActions().toString());

            // Strip backslashes and quotes from the payload
            String payload = ((ActionValue) message.getActions().get("^d")).toString().replaceAll("(\\\\|\")", "");
            if (payload != null) {
                Log.i(TAG, payload);
            }

            // Get the event time & extract the push ID
            String id = message.getPushBundle().getString("mg_push_id");
            // The timestamp records when the notification was opened, not when it was sent.
            long ts = System.currentTimeMillis();
            // Post the push notification-open
            if (!TextUtils.isEmpty(id))
                User.visitPushNotification(id, ts);

            // put the message in an intent
            Intent intent = new Intent(context, SplashActivity.class);
            // SplashActivity reads the stripped payload under the "Message" key.
            intent.putExtra("Message", payload);
            // NEW_TASK is required because the receiver's Context is not an Activity. CLEAR_TOP
            // reuses an existing SplashActivity in the task instead of stacking another one above
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

        // Return true so that the default notification activity is not started.
        return true;
    }

    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean isForeground) {
        Log.i(TAG, "User clicked notification button. " +
                        "Button ID: " + buttonId +
                        " Alert: " + message.getAlert() + " has DL: " + message.getActions().containsKey("^d")
        );

        // Unlike onNotificationOpened, this returns false, so button taps fall through to the base
        // receiver's default handling.
        return false;
    }

    @Override
    protected void onNotificationDismissed(Context context, PushMessage message, int notificationId) {
        Log.i(TAG,
                "Notification dismissed. Alert: " + message.getAlert() + ". Notification ID: " + notificationId
        );
    }
}
