/*
 * Drives the More screen end to end: it starts the app at the frontpage deep link, opens More from
 * the navigation bar, and checks the menu's rows, the thumbnails they fetch and where each tapped
 * item leads. A Destinations listener registered on the application's Otto bus records every
 * LocationNavigationEvent. The test compares that record, in tap order, with the expected
 * locations. Each tap waits for exactly one more recorded event before the next tap, so the taps
 * never overlap.
 */
package com.cyrarex.linmedia.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.event.LocationNavigationEvent;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.StationStub;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class PrimaryNavigationFragmentTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** The screens the app is sent to, in order. */
    public static class Destinations {
        /**
         * Appended once per event, in posting order; the test reads only its size until the final
         * comparison.
         */
        public final List<Location> locations = new ArrayList<>();

        @Subscribe
        public void on(LocationNavigationEvent event) {
            locations.add(event.getLocation());
        }
    }

    @Test
    public void moreListsTheWholeNavigationAndEachTapGoesWhereTheDispatcherSendsIt() throws Exception {
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        RadioGroup footer = activity.findViewById(R.id.navigation_bar_items);
        AppTestSupport.waitFor(() -> footer.getChildCount() == 4); // the toolbar's three buttons and the bar's own More
        // Index 3 is the fourth child counted by the wait above, which is the bar's own More
        // button.
        footer.getChildAt(3).performClick();
        ViewGroup menu = activity.getFragmentContainer();
        AppTestSupport.waitFor(() -> AppTestSupport.findText(menu, "Station Website") != null);
        // Checked only after the menu's last item text has appeared, so the screen has already
        // been built.
        assertEquals(Screen.MORE, activity.getNavigator().getLocation());

        // The top-level items (the local About and Settings last) share the first row; each heading heads a row of its items.
        assertEquals(Arrays.asList("Local News", "Sports", "Report It", "About", "Settings"),
                names(AppTestSupport.findView(menu, MenuRowLinearLayout.class)));
        assertNotNull(AppTestSupport.findText(menu, "Weather Center"));
        // The Photos item view sits inside its row, so two getParent calls reach the heading's
        // row, and names lists every item of that row.
        assertEquals(Arrays.asList("NewsDesk 7 Live", "City Council Live", "Holiday Parade", "Video", "Photos", "Station Website"),
                names((ViewGroup) AppTestSupport.findText(menu, "Photos").getParent().getParent()));
        // Row thumbnails: a category's first story, a gallery's first image, a blog's first post.
        AppTestSupport.waitFor(() -> fetched("/images/hawks/large.png") && fetched("/images/snow-park/max.png")
                && fetched("/images/blog-snow/large.png"));

        // Insertion order is tap order: the loop taps the keys in this order, and the final
        // assertion compares values() position by position with the recorded events using equals.
        Map<String, Location> expected = new LinkedHashMap<>();
        expected.put("Local News", Screen.HOME);
        expected.put("Report It", Screen.REPORT_IT);
        expected.put("About", Screen.ABOUT);
        expected.put("Settings", Screen.SETTINGS);
        expected.put("Weather", Screen.WEATHER);
        expected.put("Radar", Screen.RADAR("3503", "Radar"));
        expected.put("Weather Alerts", Screen.WEATHER_ALERTS);
        expected.put("School Closings", Screen.SCHOOL_CLOSINGS);
        expected.put("Traffic", Screen.TRAFFIC("3460"));
        expected.put("City Council Live", Screen.LIVE_STREAM("3431", null));
        expected.put("Video", Screen.VIDEO_LANDING("3450", "Video", null));
        expected.put("Photos", Screen.GALLERY("3440", "Photos", null));
        // Captured once before the loop; every tap below searches for its name within this same
        // view.
        View moreScreen = menu.getChildAt(0);
        Destinations destinations = new Destinations();
        // Registered only after the menu is shown, so the earlier navigation to More is not
        // recorded.
        LinMediaApplication.getBus().register(destinations);
        for (String name : expected.keySet()) {
            // Size before the tap; waiting for it to grow keeps one tap per event. A tap that
            // posts two events makes the final list longer and fails the comparison.
            int before = destinations.locations.size();
            AppTestSupport.tapText(moreScreen, name);
            AppTestSupport.waitFor(() -> destinations.locations.size() > before);
        }
        assertEquals(new ArrayList<>(expected.values()), destinations.locations);
    }

    /**
     * Reads the menu_item_name text of each direct child in order; a child without that view fails
     * with a NullPointerException.
     */
    private static List<String> names(ViewGroup row) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            out.add(((TextView) row.getChildAt(i).findViewById(R.id.menu_item_name)).getText().toString());
        }
        return out;
    }

    /**
     * Matches only the URI path, so a request with any query string counts; requests to other
     * hosts never do.
     */
    private static boolean fetched(String path) {
        return StubServers.received(StationStub.HOST).stream().anyMatch(r -> r.uri.getPath().equals(path));
    }
}
