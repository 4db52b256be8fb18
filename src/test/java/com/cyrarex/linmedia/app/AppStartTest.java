package com.cyrarex.linmedia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cyrarex.linmedia.app.AppTestSupport.showsText;
import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import com.cyrarex.linmedia.app.settings.WeatherMode;
import com.urbanairship.UAirship;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class AppStartTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void theLauncherHandsItsPushMessageOnToMainActivity() {
        Intent push = new Intent().putExtra("Message", "linmedia://forecast");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).create().get();

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("linmedia://forecast", started.getStringExtra("Message"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainActivityShowsTheFooterAndTheFrontPageHeadlines() throws Exception {
        MainActivity activity = startMainActivity(new Intent());

        RadioGroup footer = activity.findViewById(R.id.navigation_bar_items);
        // The station's toolbar has four buttons; the bar adds its own "More" after them.
        waitFor(() -> footer.getChildCount() == 5);
        assertEquals("Home", ((TextView) footer.getChildAt(0)).getText().toString());
        // The app's start gave the weather the station's default zip.
        assertEquals(WeatherMode.ZIP, User.getWeatherMode());
        assertEquals("62701", User.getWeatherZip());

        waitFor(() -> showsText(activity.getFragmentContainer(), "Water main break closes Fifth Street"));
        assertTrue(StubServers.received("api.newsdesk.example").stream()
                .anyMatch(r -> r.uri.getPath().equals("/get/3421")));
    }

    @Test
    public void onFirstRunSettingsOpenAndNoAtThePushPromptTurnsAlertsOff() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor(() -> activity.findViewById(R.id.configuration_container) != null);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(prompt.isShowing());
        assertFalse(User.isFirstTime());
        assertFalse(UAirship.shared().getPushManager().isUserNotificationsEnabled());
    }
}
