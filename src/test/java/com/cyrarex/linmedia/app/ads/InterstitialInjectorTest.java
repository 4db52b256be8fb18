/*
 * Drives InterstitialInjector with a fake clock: the lambda returns now instead of the system
 * time, and the callback counts each request to show an ad in asked.
 */
package com.cyrarex.linmedia.app.ads;

import static org.junit.Assert.assertEquals;

import com.cyrarex.linmedia.app.navigation.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class InterstitialInjectorTest {
    private long now = 1_000_000L;
    private int asked;

    @Test
    public void asksAfterThreeCountedScreensAndThenOnlyOnce420SecondsHavePassed() {
        InterstitialInjector injector = new InterstitialInjector((shown, closed) -> asked++, () -> now);

        injector.onNavigation(Screen.WEATHER_ALERTS);
        injector.onNavigation(Screen.SETTINGS);
        injector.onNavigation(Screen.REPORT_IT);
        injector.onNavigation(Screen.SCHOOL_CLOSINGS);
        assertEquals(0, asked);
        injector.onNavigation(Screen.WEATHER_ALERTS);
        assertEquals(1, asked);

        for (int i = 0; i < 3; i++) {
            now += 100_000;
            injector.onNavigation(Screen.SCHOOL_CLOSINGS);
        }
        assertEquals(1, asked);
        // Time in the background does not count.
        injector.pauseTimer();
        now += 3_600_000;
        injector.resumeTimer();
        // Counted time since the first ask is 3 × 100 s = 300 s, and the paused hour adds none, so
        // there is no ask yet.
        injector.onNavigation(Screen.WEATHER_ALERTS);
        assertEquals(1, asked);
        // 300 s + 120 s = 420 s of counted time, which is enough for the second ask.
        now += 120_000;
        injector.onNavigation(Screen.WEATHER_ALERTS);
        assertEquals(2, asked);
    }
}
