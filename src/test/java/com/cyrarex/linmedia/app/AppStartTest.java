package com.cyrarex.linmedia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
        User.setIsNotFirstTime();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        RadioGroup footer = activity.findViewById(R.id.navigation_bar_items);
        // The station's toolbar has four buttons; the bar adds its own "More" after them.
        waitFor(() -> footer.getChildCount() == 5);
        assertEquals("Home", ((TextView) footer.getChildAt(0)).getText().toString());

        waitFor(() -> showsText(activity.getFragmentContainer(), "Water main break closes Fifth Street"));
        assertTrue(StubServers.received("api.newsdesk.example").stream()
                .anyMatch(r -> r.uri.getPath().equals("/get/3421")));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
