/*
 * Goes from the More screen to the weather blog, checks its list of posts mixed with ad rows, and
 * checks that a tap on a post opens the post's page in a web view. The stub data gives two posts,
 * so the list ends with five rows.
 */
package com.cyrarex.linmedia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.model.storyblog.BlogModel;
import com.cyrarex.linmedia.app.navigation.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StationStub;
import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class BlogListFragmentTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void aBlogItemListsItsPostsAndATapOpensThePostInTheWebView() throws Exception {
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        LinMediaApplication.navigateTo(Screen.MORE);
        AppTestSupport.waitFor(() -> AppTestSupport.findText(activity.getFragmentContainer(), "Weather Blog") != null);
        AppTestSupport.tapText(activity.getFragmentContainer(), "Weather Blog");

        AppTestSupport.waitFor(() -> {
            ListView posts = activity.getFragmentContainer().findViewById(R.id.blogs_list);
            return posts != null && posts.getAdapter() != null && posts.getCount() == 5;
        });
        assertEquals(Screen.BLOG("3502", "Weather Blog"), activity.getNavigator().getLocation());
        // The first post, the top and middle ad rows, the second post, the bottom ad row.
        ListView posts = activity.getFragmentContainer().findViewById(R.id.blogs_list);
        assertEquals("How much snow will we get?", ((BlogModel) posts.getItemAtPosition(0)).getHeadline());
        // Ad rows hold no item, so a middle ad position gives null.
        assertNull(posts.getItemAtPosition(2));
        assertEquals("December outlook: colder than normal", ((BlogModel) posts.getItemAtPosition(3)).getHeadline());

        // performItemClick with a null view still runs the list's item listener, and the id comes
        // from the list so the listener gets the id a real tap would.
        posts.performItemClick(null, 3, posts.getItemIdAtPosition(3));
        AppTestSupport.waitFor(() -> activity.getFragmentContainer().findViewById(R.id.webview) != null);
        // The expected link is the stub server's base address plus story/, the category id and the
        // post's guid; the web view screen carries the same category id.
        String link = StationStub.BASE + "story/3502/december_outlook";
        assertEquals(Screen.WEB_VIEW(link, "3502"), activity.getNavigator().getLocation());
        assertEquals(link, shadowOf((WebView) activity.getFragmentContainer().findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
