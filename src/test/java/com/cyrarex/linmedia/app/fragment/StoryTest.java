/*
 * Drives the story reader from the front page, the More menu, a category menu item and a deep
 * link, with the station's answers served by the stub server rule. Each test starts MainActivity
 * at a deep link. It then polls with AppTestSupport.waitFor until the views it needs exist,
 * because loading and layout finish later than the calls that start them. Stories marked as seen
 * are read back from the "user" shared preferences, which gain a story's slug once that story is
 * shown in the pager.
 */
package com.cyrarex.linmedia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.navigation.location.CategoryLocation;
import com.cyrarex.linmedia.app.views.CustomViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Set;

import stubs.StationStub;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class StoryTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void aHeadlineTapOpensItsStoryAndASwipeTheNextMarkingEachSeen() throws Exception {
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        // Set before any story opens, so the story page built later uses it; the story body's
        // WebView then reports a text zoom of 120.
        User.setReadingSize("READING_SIZE_LARGE");
        ListView list = activity.getFragmentContainer().findViewById(R.id.fragment_front_page_headlines_list);
        // Six rows means the headlines have arrived; the adapter check keeps the poll false while
        // the list is still empty.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getCount() == 6);
        // The list holds the header, then the top ad row, then the first story after the header's three.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));

        AppTestSupport.waitFor(() -> AppTestSupport.findText(activity.getFragmentContainer(), "Main library reopens after repairs") != null);
        // The story's location is keyed by its category id and its slug.
        assertEquals(Screen.STORY("3421", "library_reopens"), activity.getNavigator().getLocation());
        assertTrue(AppTestSupport.showsText(activity.getFragmentContainer(), "Dana Reyes"));
        CustomViewPager pager = AppTestSupport.findView(activity.getFragmentContainer(), CustomViewPager.class);
        // The pager holds the category's stories in list order, so the story after the header's
        // three sits at index 3.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(120, ((WebView) activity.findViewById(R.id.story_body)).getSettings().getTextZoom());
        // Only the story on screen is marked; the next story becomes seen only after it is paged
        // to.
        assertTrue(seen().contains("library_reopens"));
        assertFalse(seen().contains("bridge_inspection"));

        pager.setCurrentItem(4);
        // Waiting for the next story's title makes sure its page is built before the seen set is
        // checked.
        AppTestSupport.waitFor(() -> AppTestSupport.findText(pager, "River bridge closes nights for inspection") != null);
        assertTrue(seen().contains("bridge_inspection"));

        // Back on the front page, the same headline opens its own story again.
        LinMediaApplication.navigateBack();
        // The front page is rebuilt after going back, so the list is looked up again on each poll
        // instead of reusing the earlier ListView.
        AppTestSupport.waitFor(() -> frontPageList(activity) != null && frontPageList(activity).getCount() == 6);
        frontPageList(activity).performItemClick(null, 2, frontPageList(activity).getItemIdAtPosition(2));
        // A new pager with pages must exist before its position can be read; index 3 shows it does
        // not reopen on page 4 from the last visit.
        AppTestSupport.waitFor(() -> {
            CustomViewPager again = AppTestSupport.findView(activity.getFragmentContainer(), CustomViewPager.class);
            return again != null && again.getAdapter().getCount() > 0;
        });
        assertEquals(3, AppTestSupport.findView(activity.getFragmentContainer(), CustomViewPager.class).getCurrentItem());
    }

    @Test
    public void aCategoryFromTheMenuListsItsStoriesAndATapOpensTheStory() throws Exception {
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        LinMediaApplication.navigateTo(Screen.MORE);
        // The More screen lists the station's categories by name.
        AppTestSupport.waitFor(() -> AppTestSupport.findText(activity.getFragmentContainer(), "Sports") != null);
        AppTestSupport.tapText(activity.getFragmentContainer(), "Sports");

        AppTestSupport.waitFor(() -> AppTestSupport.findText(activity.getFragmentContainer(), "New route for the spring marathon") != null);
        // Tapping a category name leads to a CategoryLocation, not to a story.
        assertTrue(activity.getNavigator().getLocation() instanceof CategoryLocation);
        assertNotNull(AppTestSupport.findText(activity.getFragmentContainer(), "Hawks win their opener"));
        AppTestSupport.tapText(activity.getFragmentContainer(), "New route for the spring marathon");

        AppTestSupport.waitFor(() -> activity.getNavigator().getLocation() == Screen.STORY("3422", "marathon_route"));
        // The story's byline appears only once the pager has built the story's page.
        AppTestSupport.waitFor(() -> {
            CustomViewPager pager = AppTestSupport.findView(activity.getFragmentContainer(), CustomViewPager.class);
            return pager != null && AppTestSupport.findText(pager, "Chris Vale") != null;
        });
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletACategorysTopStoriesAreTheFirstThree() throws Exception {
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        AppTestSupport.openMenuItem("3421");
        AppTestSupport.waitFor(() -> activity.getNavigator().getLocation() instanceof CategoryLocation
                && AppTestSupport.findText(activity.getFragmentContainer(), "Lights festival opens downtown") != null);
        // Stories 3 and 4 fill the two mid slots; the top list holds only stories 0 to 2.
        ViewGroup top = activity.getFragmentContainer().findViewById(R.id.top_stories);
        // Three children: stories 3 and 4 are laid out in the mid slots, not in the top list.
        assertEquals(3, top.getChildCount());
    }

    @Test
    public void aLinkToAStoryTheStationNoLongerHasGoesHomeAndSaysSo() throws Exception {
        // The slug names a story that the category's feed does not list.
        MainActivity activity = AppTestSupport.startAtDeepLink("3421/withdrawn").get();
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This article is no longer available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Screen.HOME, activity.getNavigator().getLocation());
        // StubServers records each request; this shows the category was fetched before the app
        // gave up on the story.
        assertTrue(StubServers.received(StationStub.HOST).stream().anyMatch(r -> r.uri.getPath().equals("/get/3421")));
    }

    /**
     * Returns null until both the list and its adapter exist, so the waitFor lambdas can check for
     * null before calling getCount.
     */
    private static ListView frontPageList(MainActivity activity) {
        ListView list = activity.getFragmentContainer().findViewById(R.id.fragment_front_page_headlines_list);
        return list == null || list.getAdapter() == null ? null : list;
    }

    /**
     * Falls back to an empty set when nothing has been seen yet, so contains is false rather than
     * throwing.
     */
    private static Set<String> seen() {
        return LinMediaApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getStringSet("seen_stories", Collections.emptySet());
    }
}
