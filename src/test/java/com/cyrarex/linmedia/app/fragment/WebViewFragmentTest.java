/*
 * Appends an external item with a tel: link to the station's navigation and loads it through a
 * fresh backend. It then checks that tapping that item only sets the current item and leaves the
 * app on More, while tapping an external item with an http link opens the web view at that link.
 */
package com.cyrarex.linmedia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.navigation.NavigationDispatcher;
import com.cyrarex.linmedia.app.navigation.Screen;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StationStub;
import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class WebViewFragmentTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** The edited navigation stays with this test: later tests fetch the station's own. */
    @After
    public void freshBackend() {
        AppTestSupport.freshBackend();
    }

    @Test
    public void anExternalItemOpensItsHttpLinkInTheWebViewAndANonHttpLinkIsNotOpened() throws Exception {
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        // The front page's headlines come from the navigation's first category, so that navigation is in.
        AppTestSupport.waitFor(() -> AppTestSupport.findText(activity.getFragmentContainer(), "Lights festival opens downtown") != null);
        // The station then lists a phone number under Watch; a fresh backend and cache (as a new process has) fetch that navigation.
        StationStub.edit("navigation.json", nav -> nav.replaceFirst("\\]\\s*$", ", {\"category_id\": \"3481\", \"category_name\": \"Call Us\","
                + " \"category_parent\": \"3600\", \"level\": \"sub\", \"type\": \"external\", \"link\": \"tel:2175550107\"}]"));
        // The navigation was already loaded and cached, so the edit is seen only after this reset.
        AppTestSupport.freshBackend();
        LinMediaApplication.navigateTo(Screen.MORE);
        AppTestSupport.waitFor(() -> AppTestSupport.findText(activity.getFragmentContainer(), "Call Us") != null);
        // The More screen's view is kept so that both taps search the same view.
        View more = activity.getFragmentContainer().getChildAt(0);

        AppTestSupport.tapText(more, "Call Us");
        // Nothing new is expected to appear, so the looper is run for a fixed time instead of
        // waiting for a view.
        AppTestSupport.runLooperFor(1);
        assertEquals("Call Us", NavigationDispatcher.getCurrentItem().getCategoryName());
        // The tel: item becomes the current item, but the location stays on More: no web view
        // opens for it.
        assertEquals(Screen.MORE, activity.getNavigator().getLocation());

        AppTestSupport.tapText(more, "Station Website");
        AppTestSupport.waitFor(() -> activity.getFragmentContainer().findViewById(R.id.webview) != null);
        // The web view's location carries the link and the id of the category it came from.
        assertEquals(Screen.WEB_VIEW("http://api.newsdesk.example/about", "3480"), activity.getNavigator().getLocation());
        WebView page = activity.getFragmentContainer().findViewById(R.id.webview);
        // Robolectric's WebView shadow records the last URL it was asked to load.
        assertEquals("http://api.newsdesk.example/about", shadowOf(page).getLastLoadedUrl());
    }
}
