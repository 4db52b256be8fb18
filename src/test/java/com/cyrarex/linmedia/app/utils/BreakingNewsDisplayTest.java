/*
 * Checks that tapping a breaking-news stream banner, whose stream has since left the station's
 * navigation, sends the app to the front page. The test opens the front page, waits for the
 * banner, edits the stub's navigation.json to drop category 3430 and resets the backend. It then
 * listens on the app bus with Destinations and taps the banner. The @After resets the backend
 * again so the edit does not leak into later tests.
 */
package com.cyrarex.linmedia.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.navigation.PrimaryNavigationFragmentTest.Destinations;
import com.cyrarex.linmedia.app.navigation.Screen;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

import stubs.StationStub;
import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class BreakingNewsDisplayTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** The edited navigation stays with this test: later tests fetch the station's own. */
    @After
    public void freshBackend() {
        AppTestSupport.freshBackend();
    }

    @Test
    public void aTapOnAStreamBannerWhoseStreamLeftTheNavigationGoesToTheFrontPage() throws Exception {
        // The front page is opened through its deep link, and the banners are read from the
        // fragment container.
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        ViewGroup banners = activity.getFragmentContainer().findViewById(R.id.breaking_news_container);
        AppTestSupport.waitFor(() -> AppTestSupport.findText(banners, "NewsDesk 7 Live") != null);
        // The banner view is captured before the navigation changes, so the tap later lands on a
        // banner built from the old navigation.
        View stream = AppTestSupport.findText(banners, "NewsDesk 7 Live");

        // The stream is off the station's navigation by the time of the tap (the app's navigation
        // refresh is played by a fresh backend with no cached copy).
        StationStub.edit("navigation.json", nav -> nav.replaceFirst("\\{[^}]*\"category_id\": \"3430\"[^}]*\\},", ""));
        AppTestSupport.freshBackend();
        Destinations destinations = new Destinations();
        // Destinations is registered before the tap so the navigation event posted on the bus is
        // not missed.
        LinMediaApplication.getBus().register(destinations);
        AppTestSupport.tapText(stream, "NewsDesk 7 Live");
        AppTestSupport.waitFor(() -> !destinations.locations.isEmpty());
        // singletonList requires exactly one navigation, to HOME, and no other destination.
        assertEquals(Collections.singletonList(Screen.HOME), destinations.locations);
    }
}
