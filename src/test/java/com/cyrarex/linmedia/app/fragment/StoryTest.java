package com.cyrarex.linmedia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyrarex.linmedia.app.DeepLinkLauncher;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.ViewsByText;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.navigation.location.CategoryLocation;
import com.cyrarex.linmedia.app.views.CustomViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        MainActivity activity = DeepLinkLauncher.open("frontpage");
        User.setReadingSize("READING_SIZE_LARGE");
        ListView list = activity.getFragmentContainer().findViewById(R.id.fragment_front_page_headlines_list);
        assertTrue(ViewsByText.idleUntil(() -> list.getAdapter() != null && list.getCount() == 6));
        // The list holds the header, then the top ad row, then the first story after the header's three.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));

        assertTrue(ViewsByText.idleUntil(() -> ViewsByText.find(activity.getFragmentContainer(), "Main library reopens after repairs") != null));
        assertEquals(Screen.STORY("3421", "library-reopens"), activity.getNavigator().getLocation());
        CustomViewPager pager = DeepLinkLauncher.find(activity.getFragmentContainer(), CustomViewPager.class);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(120, ((WebView) activity.findViewById(R.id.story_body)).getSettings().getTextZoom());
        assertTrue(seen().contains("library-reopens"));
        assertFalse(seen().contains("bridge-inspection"));

        pager.setCurrentItem(4);
        assertTrue(ViewsByText.idleUntil(() -> ViewsByText.find(pager, "River bridge closes nights for inspection") != null));
        assertTrue(seen().contains("bridge-inspection"));

        // Back on the front page, the same headline opens its own story again.
        LinMediaApplication.navigateBack();
        assertTrue(ViewsByText.idleUntil(() -> frontPageList(activity) != null && frontPageList(activity).getCount() == 6));
        frontPageList(activity).performItemClick(null, 2, frontPageList(activity).getItemIdAtPosition(2));
        assertTrue(ViewsByText.idleUntil(() -> {
            CustomViewPager again = DeepLinkLauncher.find(activity.getFragmentContainer(), CustomViewPager.class);
            return again != null && again.getAdapter().getCount() > 0;
        }));
        assertEquals(3, DeepLinkLauncher.find(activity.getFragmentContainer(), CustomViewPager.class).getCurrentItem());
    }

    @Test
    public void aCategoryFromTheMenuListsItsStoriesAndATapOpensTheStory() throws Exception {
        MainActivity activity = DeepLinkLauncher.open("frontpage");
        LinMediaApplication.navigateTo(Screen.MORE);
        assertTrue(ViewsByText.idleUntil(() -> ViewsByText.find(activity.getFragmentContainer(), "Sports") != null));
        ViewsByText.tap(activity.getFragmentContainer(), "Sports");

        assertTrue(ViewsByText.idleUntil(() -> ViewsByText.find(activity.getFragmentContainer(), "New route for the spring marathon") != null));
        assertTrue(activity.getNavigator().getLocation() instanceof CategoryLocation);
        assertNotNull(ViewsByText.find(activity.getFragmentContainer(), "Hawks win their opener"));
        ViewsByText.tap(activity.getFragmentContainer(), "New route for the spring marathon");

        assertTrue(ViewsByText.idleUntil(() -> activity.getNavigator().getLocation() == Screen.STORY("3422", "marathon-route")));
        assertTrue(ViewsByText.idleUntil(() -> {
            CustomViewPager pager = DeepLinkLauncher.find(activity.getFragmentContainer(), CustomViewPager.class);
            return pager != null && ViewsByText.find(pager, "Chris Vale") != null;
        }));
    }

    @Test
    public void aLinkToAStoryTheStationNoLongerHasGoesHomeAndSaysSo() throws Exception {
        MainActivity activity = DeepLinkLauncher.open("3421/withdrawn");
        assertTrue(ViewsByText.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("This article is no longer available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Screen.HOME, activity.getNavigator().getLocation());
        assertTrue(StubServers.received(StationStub.HOST).stream().anyMatch(r -> r.uri.getPath().equals("/get/3421")));
    }

    private static ListView frontPageList(MainActivity activity) {
        ListView list = activity.getFragmentContainer().findViewById(R.id.fragment_front_page_headlines_list);
        return list == null || list.getAdapter() == null ? null : list;
    }

    private static Set<String> seen() {
        return LinMediaApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getStringSet("seen_stories", Collections.emptySet());
    }
}
