/*
 * Runs the front page against the stub station server and checks the header stories, the headline
 * list between ad rows, the breaking lead and stream banner, the closings and alerts banners, and
 * the tablet split. Each test edits the stub JSON through StationStub.edit and then forces a
 * reload, either by a pull on the list or by calling a presenter's SyncHandle with a future time.
 * It then waits for the views to follow. The helpers reach the list adapter, the presenter and the
 * refresh listener by reflection where the views give no public way.
 */
package com.cyrarex.linmedia.app.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.adapter.AdListAdapter;
import com.cyrarex.linmedia.app.model.storyblog.MultiStoryModel;
import com.cyrarex.linmedia.app.navigation.PresenterLocation;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.net.SyncHandle;
import com.cyrarex.linmedia.app.presenter.FrontPagePresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StationStub;
import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class FrontPageViewTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void theFrontPageShowsTheFirstCategorysHeadlinesAndRefreshesThem() throws Exception {
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        AppTestSupport.waitFor(() -> rows(activity) != null && headlines(rows(activity)).contains("River bridge closes nights for inspection"));
        FrontPageView page = AppTestSupport.findView(activity.getFragmentContainer(), FrontPageView.class);
        // The first three stories of Local News fill the header, the others the list between ad rows.
        assertNotNull(AppTestSupport.findText(page, "Water main break closes Fifth Street"));
        assertNotNull(AppTestSupport.findText(page, "Lights festival opens downtown"));
        // With two list stories there are three ad rows, at positions 0, 2 and 4, which headlines
        // reports as null.
        assertEquals(Arrays.asList(null, "Main library reopens after repairs", null, "River bridge closes nights for inspection", null),
                headlines(rows(activity)));

        publish("snow_plows", "Snow plows ready for Wednesday");
        // publish gives the new story the earliest time, so after the refresh it lands at the end
        // of the list and not in the header.
        pullToRefresh(page);
        AppTestSupport.waitFor(() -> headlines(rows(activity)).contains("Snow plows ready for Wednesday"));

        // The headlines load again 300 s after the last load (SyncManager checks its handles every 10 s).
        publish("salt_supply", "City salt supply is full");
        SyncHandle refresh = presenter().getSyncHandle();
        // 290 s ahead is short of the 300 s interval, so nothing may reload; runLooperFor lets any
        // load that did start land before the check.
        refresh.callConditionally(System.currentTimeMillis() + 290_000);
        AppTestSupport.runLooperFor(1);
        assertFalse(headlines(rows(activity)).contains("City salt supply is full"));
        // 301 s ahead is past the interval, so the headlines load again and pick up the new story.
        refresh.callConditionally(System.currentTimeMillis() + 301_000);
        AppTestSupport.waitFor(() -> headlines(rows(activity)).contains("City salt supply is full"));
    }

    @Test
    public void theBreakingStoryIsTheFramedLeadAndTheStreamABannerAndATapOpensThem() throws Exception {
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        AppTestSupport.waitFor(() -> banners(activity).getChildCount() == 1);
        View lead = activity.getFragmentContainer().findViewById(R.id.headlines_header_hero_image);
        assertNotNull(AppTestSupport.findText(lead, "Water main break closes Fifth Street"));
        assertEquals(View.VISIBLE, AppTestSupport.findText(lead, "BREAKING NEWS").getVisibility());
        // Found before the refresh; the same view is tapped after its banner is removed, to check
        // that its listener still navigates.
        View stream = AppTestSupport.findText(banners(activity), "NewsDesk 7 Live");

        // Breaking news is asked for again on each refresh: the story is no longer breaking, no stream is on.
        StationStub.edit("stories.json", stories -> stories.replace("\"breaking\": true", "\"breaking\": false"));
        StationStub.edit("streams.json", streams -> streams.replace("\"now_streaming\": true", "\"now_streaming\": false"));
        pullToRefresh(AppTestSupport.findView(activity.getFragmentContainer(), FrontPageView.class));
        AppTestSupport.waitFor(() -> banners(activity).getChildCount() == 0);
        assertEquals(View.GONE, AppTestSupport.findText(lead, "BREAKING NEWS").getVisibility());

        lead.performClick();
        // The check uses ==, so it passes only when Screen.STORY returns the same instance for the
        // same category and guid that the navigator holds.
        AppTestSupport.waitFor(() -> activity.getNavigator().getLocation() == Screen.STORY("3421", "water_main_break"));
        AppTestSupport.tapText(stream, "NewsDesk 7 Live");
        AppTestSupport.waitFor(() -> activity.getNavigator().getLocation() == Screen.LIVE_STREAM("3430", null));
    }

    @Test
    public void closingsAndAlertsBannersFollowTheCountsAndOpenTheirLists() throws Exception {
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        ViewGroup alerts = activity.getFragmentContainer().findViewById(R.id.alert_container);
        AppTestSupport.waitFor(() -> alerts.getChildCount() == 2);
        View closings = AppTestSupport.findText(alerts.getChildAt(1), "School closings");
        assertNotNull(AppTestSupport.findText(alerts.getChildAt(0), "Weather alert"));
        assertNotNull(closings);

        // Every closing is lifted: the next count check, 300 s on (when the cached count has
        // expired too), takes the closings banner away.
        StationStub.edit("closings.json", data -> data.replaceFirst("\"closings\": \\[[^\\]]*\\]", "\"closings\": []"));
        LinMediaApplication.clearCache(LinMediaApplication.getApiUrl() + "closings_alerts_count/");
        // The events handle is called 301 s ahead, past its interval, so the count check runs now.
        presenter().getEventHandle().callConditionally(System.currentTimeMillis() + 301_000);
        AppTestSupport.waitFor(() -> alerts.getChildCount() == 1);
        assertNotNull(AppTestSupport.findText(alerts, "Weather alert"));

        AppTestSupport.tapText(alerts, "Weather alert");
        AppTestSupport.waitFor(() -> activity.getNavigator().getLocation() == Screen.WEATHER_ALERTS);
        // closings was found before its banner was taken away, and the detached view still has to
        // open the list.
        AppTestSupport.tapText(closings, "School closings");
        AppTestSupport.waitFor(() -> activity.getNavigator().getLocation() == Screen.SCHOOL_CLOSINGS);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletElevenStoriesFillTheHeaderAndTheRestSplitIntoTwoLists() throws Exception {
        // 13 Local News stories: the 5 of the data set, then these, the last published first.
        for (int i = 1; i <= 8; i++) {
            publish("extra_" + i, "Extra story " + i);
        }
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        ListView secondList = activity.getFragmentContainer().findViewById(R.id.fragment_front_page_headlines_list1);
        // 13 stories minus 11 in the header leaves 2, one for each list, so the second list ends
        // with a count of 1.
        AppTestSupport.waitFor(() -> secondList.getAdapter() != null && secondList.getAdapter().getCount() == 1);

        View page = activity.getFragmentContainer();
        assertNotNull(AppTestSupport.findText(page.findViewById(R.id.headlines_header_hero_image), "Water main break closes Fifth Street"));
        // The header takes the 5 data-set stories, then Extra story 8 down to 3, so its last slot
        // shows Extra story 3; Extra story 2 goes to the first list and Extra story 1 to the
        // second.
        assertNotNull(AppTestSupport.findText(page.findViewById(R.id.headlines_header_image_10), "Extra story 3"));
        assertTrue(headlines(rows(activity)).contains("Extra story 2"));
        assertEquals("Extra story 1", ((MultiStoryModel) secondList.getAdapter().getItem(0)).getHeadline());
    }

    private static ViewGroup banners(MainActivity activity) {
        return activity.getFragmentContainer().findViewById(R.id.breaking_news_container);
    }

    private static FrontPagePresenter presenter() throws ReflectiveOperationException {
        // internalPresenter is a private instance field of PresenterLocation, read here from
        // Screen.HOME; renaming the field breaks every test that uses this.
        Field presenter = PresenterLocation.class.getDeclaredField("internalPresenter");
        presenter.setAccessible(true);
        return (FrontPagePresenter) presenter.get(Screen.HOME);
    }

    /**
     * What a pull on the list does: the refresh listener FrontPageView gave its SwipeRefreshLayout, once it has one
     * (a headlines poll may fill the list before the page's own first load gives the listener).
     */
    private static void pullToRefresh(FrontPageView page) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeContainer);
        // mListener is the private listener field of SwipeRefreshLayout; waiting for it avoids
        // calling onRefresh on null.
        AppTestSupport.waitFor(() -> ReflectionHelpers.getField(swipe, "mListener") != null);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** The station publishes an older Local News story, which lands at the end of the list. */
    private static void publish(String guid, String headline) {
        // Inserts the object right after the first [ in stories.json, so that bracket must open
        // the story array, and the trailing comma needs a story already there. pubepoch is
        // 1797100000 minus the guid's length: snow_plows has 10 characters and gets 1797099990.
        StationStub.edit("stories.json", stories -> stories.replaceFirst("\\[", "[{\"category_id\": \"3421\", \"guid\": \"" + guid
                + "\", \"headline\": \"" + headline + "\", \"storyAbstract\": \"\", \"story\": \"<p>" + headline
                + "</p>\", \"byline\": \"Dana Reyes\", \"pubepoch\": " + (1797100000 - guid.length())
                + ", \"editepoch\": 1797100000, \"image\": \"plows\", \"caption\": \"\"},"));
    }

    private static AdListAdapter rows(MainActivity activity) {
        ListView list = activity.getFragmentContainer().findViewById(R.id.fragment_front_page_headlines_list);
        // Returns null until the list and its adapter exist, which the waits rely on. ListView
        // wraps an adapter in HeaderViewListAdapter when it has header views, so the AdListAdapter
        // is unwrapped.
        return list == null || list.getAdapter() == null ? null
                : (AdListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The list's rows: a story row by its headline, an ad row as null. */
    private static List<String> headlines(AdListAdapter rows) {
        List<String> out = new ArrayList<>();
        // The ad check comes first because only story rows hold a MultiStoryModel to cast.
        for (int i = 0; i < rows.getCount(); i++) {
            out.add(rows.isAdIndex(i) ? null : ((MultiStoryModel) rows.getItem(i)).getHeadline());
        }
        return out;
    }
}
