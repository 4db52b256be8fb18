/*
 * Each test starts MainActivity with one extra through startWith, then checks where the app
 * landed. startWith waits until the navigator has a back stack or a dialog fragment is showing.
 * Locations are compared with assertSame, so each expected value must be the very object the
 * navigator holds, not just an equal one. The failure tests swap the station stub for FAILING and
 * zero a static throttle time by reflection. A fresh StationStub goes back in finally, so later
 * tests see a working station.
 */
package com.cyrarex.linmedia.app;

import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.cyrarex.linmedia.app.fragment.AboutFragment;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.navigation.location.SettingsLocation;
import com.cyrarex.linmedia.app.net.BasicErrorListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubs.StationStub;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

/** Where the app goes from its start: deep links, search queries, back, and a station that fails. */
@RunWith(StubTestRunner.class)
public class NavigationFromStartTest {

    /** The station as it answers when it is down. */
    private static final StubServers.Handler FAILING = request -> new StubServers.Reply(500, "text/plain", new byte[0]);

    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * The extra is "Message" for deep links or "query" for searches; the dialog condition covers
     * links such as about, which open a dialog and push nothing.
     */
    private static MainActivity startWith(String extra, String value) throws InterruptedException {
        MainActivity activity = startMainActivity(new Intent().putExtra(extra, value));
        waitFor(() -> activity.getNavigator().hasBackStack()
                || activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return activity;
    }

    @Test
    public void eachPushLinkOpensItsScreen_anUnknownOneTheFrontPage() throws Exception {
        // Pairs of link and expected location; "lottery" is unknown and falls back to HOME.
        Object[][] links = {
                {"frontpage", Screen.HOME},
                {"forecast", Screen.WEATHER},
                {"radar", Screen.RADAR("3503", "Radar")},
                {"closings", Screen.SCHOOL_CLOSINGS},
                {"wxalerts", Screen.WEATHER_ALERTS},
                {"report_it", Screen.REPORT_IT},
                {"weather_settings", SettingsLocation.WEATHER},
                {"notification_settings", SettingsLocation.NOTIFICATIONS},
                {"trafficmap", Screen.TRAFFIC("3460")},
                {"settings", Screen.SETTINGS},
                {"settings/weather", SettingsLocation.WEATHER},
                {"stream/3430", Screen.LIVE_STREAM("3430", null)},
                {"3421/water_main_break", Screen.STORY("3421", "water_main_break")},
                {"lottery", Screen.HOME},
        };
        for (Object[] link : links) {
            MainActivity activity = startWith("Message", "linmedia://" + link[0]);
            assertSame((String) link[0], link[1], activity.getCurrentLocation());
        }
        // About is a dialog over the screen, kept off the back stack.
        MainActivity about = startWith("Message", "linmedia://about");
        assertTrue(about.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AboutFragment);
    }

    @Test
    public void aSearchQueryOpensTheScreenItsWordsName_otherwiseTheFrontPage() throws Exception {
        // "lottery numbers" names no screen and falls back to HOME.
        Object[][] queries = {
                {"weather forecast for tomorrow", Screen.WEATHER},
                {"is there a snow day at school", Screen.SCHOOL_CLOSINGS},
                {"weather alert", Screen.WEATHER_ALERTS},
                {"traffic map downtown", Screen.TRAFFIC("3460")},
                {"lottery numbers", Screen.HOME},
        };
        for (Object[] query : queries) {
            MainActivity activity = startWith("query", (String) query[0]);
            assertSame((String) query[0], query[1], activity.getCurrentLocation());
        }
    }

    @Test
    public void backReturnsThroughTheStackToTheFrontPageThenLeaves() throws Exception {
        MainActivity activity = startWith("Message", "linmedia://frontpage");
        LinMediaApplication.navigateTo(Screen.CATEGORY("3421", "Local News"));
        LinMediaApplication.navigateTo(Screen.STORY("3421", "council_budget_vote"));
        // HOME from the deep link, then the category, then the story: three entries.
        assertEquals(3, activity.getNavigator().getBackStack().size());

        pressBack(activity);
        assertSame(Screen.CATEGORY("3421", "Local News"), activity.getCurrentLocation());
        pressBack(activity);
        assertSame(Screen.HOME, activity.getCurrentLocation());
        // With only HOME left, back keeps the activity open; the next back leaves.
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailingStationShowsTheErrorOnce() throws Exception {
        StubServers.register(StationStub.HOST, FAILING);
        // The throttle's last error time is shared by the whole test run; this test starts with none.
        ReflectionHelpers.setStaticField(BasicErrorListener.class, "errorCooldown", 0L);
        try {
            MainActivity activity = startMainActivity(new Intent());
            // Waits for the first error dialog.
            waitFor(() -> errorDialogs(activity) > 0);
            // The front page's other requests fail too, within the five seconds.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // More than one request failed, so a single dialog shows the later failures were held
            // back.
            assertTrue(StubServers.received(StationStub.HOST).size() > 1);
            assertEquals(1, errorDialogs(activity));
            assertFalse(activity.isFinishing());
        } finally {
            StubServers.register(StationStub.HOST, new StationStub());
        }
    }

    @Test
    public void offlineTheFailuresShowOneNoConnectionToastAndNoDialog() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StubServers.register(StationStub.HOST, FAILING);
        // The toast throttle's static time is zeroed for the same reason as the error throttle's.
        ReflectionHelpers.setStaticField(MainActivity.class, "timeLastConnectionToastOccurred", 0L);
        try {
            MainActivity activity = startMainActivity(new Intent());
            waitFor(() -> StubServers.received(StationStub.HOST).size() > 1);
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(0, errorDialogs(activity));
        } finally {
            StubServers.register(StationStub.HOST, new StationStub());
        }
    }

    private static void pressBack(MainActivity activity) {
        // The activity acts on back when the key is released after a tracked press, so both a down
        // and an up event are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static long errorDialogs(MainActivity activity) {
        // Counts every AlertDialog shown so far whose title is the no-connection string, including
        // dialogs already dismissed.
        String title = activity.getString(R.string.no_connection);
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) d).getTitle()))
                .count();
    }
}
