/*
 * Runs the settings screen through three flows. The first start shows settings before anything
 * else and Submit stores the General page; the second flow does the same after the activity is
 * recreated. The third reaches the notifications page by a link, and its choices go to the push
 * manager. Values land in User and in PushManager, and each flow ends on the home screen.
 */
package com.cyrarex.linmedia.app.fragment;

import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.OptionsMenuClickListener;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.navigation.location.SettingsLocation;
import com.cyrarex.linmedia.app.net.Api;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.util.PushHelper;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class SettingsContainerFragmentTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void firstRunShowsSettings_submitStoresTheGeneralPage_cancelKeepsWhatWasStored() throws Exception {
        // A fresh process: the navigation (which brings the terms' address) is not loaded yet.
        ApiAccess.setApi(new Api());
        // No deep link is given, and on this first start the activity opens on Settings instead of
        // the home screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(Screen.SETTINGS, activity.getCurrentLocation());
        View root = activity.getFragmentContainer();
        ViewPager pager = root.findViewById(R.id.configuration_container);
        pager.setCurrentItem(0);
        // Runs the queued main-thread work so that the page selected above is built before its
        // fields are looked up.
        ShadowLooper.idleMainLooper();

        ((TextView) root.findViewById(R.id.user_name)).setText("Dana Reyes");
        ((TextView) root.findViewById(R.id.user_email)).setText("dana@example.com");
        ((TextView) root.findViewById(R.id.user_zip_code)).setText("62704");
        View seekbar = root.findViewById(R.id.reading_size_seekbar);
        // One step right on the reading-size seekbar moves it to Large, and User already holds
        // that before Submit.
        seekbar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("READING_SIZE_LARGE", User.getReadingSize());
        assertEquals("Large", ((TextView) root.findViewById(R.id.reading_size_setting_text)).getText().toString());
        root.findViewById(R.id.tc_switch).performClick();

        // A tap on the terms row opens the station's terms in a web view.
        View termsRow = root.findViewById(R.id.tc_row_btn);
        long now = SystemClock.uptimeMillis();
        // Sent as a raw down and up at (1, 1) instead of performClick, so any touch listener on
        // the row runs as it would for a finger.
        termsRow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        termsRow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // The web view sits somewhere in a dialog's window, so each shown dialog's decor view is
        // searched and the first hit is taken.
        WebView terms = ShadowDialog.getShownDialogs().stream()
                .map(d -> findWebView(d.getWindow().getDecorView())).filter(v -> v != null).findFirst().get();
        assertEquals("http://api.newsdesk.example/terms", shadowOf(terms).getLastLoadedUrl());

        root.findViewById(R.id.submit_button).performClick();
        assertEquals("Dana Reyes", User.getName());
        assertEquals("dana@example.com", User.getEmail());
        assertEquals("62704", User.getZipCode());
        assertTrue(User.hasAgreedToTC());
        assertSame(Screen.HOME, activity.getCurrentLocation());

        // The settings item of the action bar opens them again; Cancel stores nothing.
        new OptionsMenuClickListener(activity).onClick(new View(activity));
        ShadowLooper.idleMainLooper();
        // The container is read again after the reopen, and the field must show the name stored by
        // the Submit above.
        root = activity.getFragmentContainer();
        assertEquals("Dana Reyes", ((TextView) root.findViewById(R.id.user_name)).getText().toString());
        ((TextView) root.findViewById(R.id.user_name)).setText("Someone Else");
        root.findViewById(R.id.settings_cancel_button).performClick();
        // Cancel leaves the stored name alone even though the field was edited.
        assertEquals("Dana Reyes", User.getName());
        assertSame(Screen.HOME, activity.getCurrentLocation());
    }

    @Test
    public void afterARotationSubmitStoresTheShownGeneralPage() throws Exception {
        ApiAccess.setApi(new Api());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys and rebuilds the activity as a rotation does, so the settings pages
        // are built anew.
        controller.recreate();
        MainActivity activity = controller.get();
        assertSame(Screen.SETTINGS, activity.getCurrentLocation());
        View root = activity.getFragmentContainer();
        ((ViewPager) root.findViewById(R.id.configuration_container)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();

        ((TextView) root.findViewById(R.id.user_name)).setText("Dana Reyes");
        // Submit must read the field of the General page shown after recreation, not the one that
        // was torn down.
        root.findViewById(R.id.submit_button).performClick();
        assertEquals("Dana Reyes", User.getName());
    }

    @Test
    public void notificationSettingsLinkTurnsPushesOff_topicsAreSubscribedOnceAtStart() throws Exception {
        PushManager push = UAirship.shared().getPushManager();
        // The link arrives in the Message extra and opens settings on the notifications page.
        MainActivity activity = startMainActivity(new Intent().putExtra("Message", "linmedia://notification_settings"));
        waitFor(() -> activity.getCurrentLocation() == SettingsLocation.NOTIFICATIONS);
        // At start every topic is subscribed, and the station's geolocations once they are read.
        waitFor(() -> push.getTags().contains("sangamon") && push.getTags().contains("champaign"));
        // The 10 tags are the 8 topics listed below plus the two geolocations waited for above.
        assertEquals(10, push.getTags().size());

        View root = activity.getFragmentContainer();
        // Page 1 of the pager is notifications; the other tests use page 0 for the General fields.
        assertEquals(1, ((ViewPager) root.findViewById(R.id.configuration_container)).getCurrentItem());
        ((Switch) root.findViewById(R.id.push_enabled_switch)).setChecked(false);
        ViewGroup topics = root.findViewById(R.id.push_topic_list);
        assertEquals(8, topics.getChildCount());
        ((Switch) topics.getChildAt(2)).setChecked(false); // Sports
        ((Switch) root.findViewById(R.id.quiet_time_switch)).setChecked(true);
        // One Submit applies all three changes together: pushes off, the Sports tag removed and
        // quiet time on.
        root.findViewById(R.id.submit_button).performClick();

        assertFalse(User.getPushPreference());
        assertFalse(push.isUserNotificationsEnabled());
        assertTrue(push.isQuietTimeEnabled());
        assertFalse(push.getTags().contains("sports"));
        assertSame(Screen.HOME, activity.getCurrentLocation());

        // The next start sets the default topics only once: the user's choice stays.
        PushHelper.initializeTagsIfNeeded();
        // initializeTagsIfNeeded already ran at start, so a second call adds no defaults back and
        // sports stays off.
        assertFalse(push.getTags().contains("sports"));
    }

    private static WebView findWebView(View view) {
        // Searches depth-first and returns the first WebView it meets, or null when the tree holds
        // none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
