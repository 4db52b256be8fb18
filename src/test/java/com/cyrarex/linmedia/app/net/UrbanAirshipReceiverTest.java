/*
 * Follows a push from delivery to the screen it names. A push is delivered through the Airship
 * push manager, its posted notification is checked, and its content intent is sent. That records
 * the push's mg_push_id as visited and starts SplashActivity, which hands the deep link on to
 * MainActivity, where a StoryLocation is shown. The test then takes the activity through pause and
 * resume to check that the starting push is not opened again. Last, a notification-opened
 * broadcast with a button id checks that deep_link_action opens school closings.
 */
package com.cyrarex.linmedia.app.net;

import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.SplashActivity;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.navigation.location.StoryLocation;
import com.cyrarex.linmedia.app.util.PushHelper;
import com.urbanairship.UAirship;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class UrbanAirshipReceiverTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void anOpenedPushIsRecordedAndOpensTheScreenItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both settings are made before deliverPush, so the push is handled for a user past the
        // first run who wants pushes.
        User.setIsNotFirstTime();
        PushHelper.userWantsPushes(true);
        // The returned id is the notification's id. It is used below to fetch the notification
        // from the manager, and later it goes into the broadcast.
        Integer id = UAirship.shared().getPushManager().deliverPush(
                push("Water main break closes Fifth Street", "{\"^d\":\"linmedia://3421/water_main_break\"}"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        // The payload carries no title, so this title comes from the app; the text is the
        // payload's alert.
        assertEquals("LINMEDIA NEWS", shadowOf(notification).getContentTitle().toString());
        assertEquals("Water main break closes Fifth Street", shadowOf(notification).getContentText().toString());

        notification.contentIntent.send();
        // The visit is recorded under the payload's mg_push_id, push-1.
        waitFor(() -> User.pushNotificationVisited("push-1"));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("linmedia://3421/water_main_break", splash.getStringExtra("Message"));
        // Creating SplashActivity with the same intent yields the MainActivity intent it starts,
        // still carrying the link.
        Intent main = shadowOf(Robolectric.buildActivity(SplashActivity.class, splash).create().get()).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.getCurrentLocation() instanceof StoryLocation);
        StoryLocation story = (StoryLocation) activity.getCurrentLocation();
        assertEquals("3421", story.getCategoryId());
        assertEquals("water_main_break", story.getStoryId());

        // Back in the app later, the push it was started with is not opened again.
        activity.getNavigator().navigateTo(Screen.HOME);
        controller.pause().stop().start().resume();
        // This wait only lets half a second pass. That gives any navigation left over from the
        // start intent time to happen before HOME is checked.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertSame(Screen.HOME, activity.getCurrentLocation());

        // A push's deep_link_action, run by a foreground button of its notification, opens its
        // screen the same way.
        PushMessage closings = push("Schools close early", "{\"deep_link_action\":\"linmedia://closings\"}");
        Integer closingsId = UAirship.shared().getPushManager().deliverPush(closings);
        // closingsId is unboxed to int for the extra. The button id makes this the opening of a
        // notification button rather than of the notification itself.
        app.sendBroadcast(new Intent(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(BaseIntentReceiver.EXTRA_PUSH_MESSAGE, closings)
                .putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, (int) closingsId)
                .putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_BUTTON_ID, "open"));
        waitFor(() -> activity.getCurrentLocation() == Screen.SCHOOL_CLOSINGS);
    }

    /**
     * Every push built here carries push-1 as its mg_push_id; actions is a JSON object mapping
     * action names to values.
     */
    private static PushMessage push(String alert, String actions) {
        Bundle payload = new Bundle();
        payload.putString(PushMessage.EXTRA_ALERT, alert);
        payload.putString(PushMessage.EXTRA_ACTIONS, actions);
        payload.putString("mg_push_id", "push-1");
        return new PushMessage(payload);
    }
}
