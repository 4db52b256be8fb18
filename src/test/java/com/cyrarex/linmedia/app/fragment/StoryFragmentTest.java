/*
 * Navigates straight to a lone story screen, one opened without its category's pager, and checks
 * that the story loads itself from the stub server. Its headline must show, and the body web view
 * must receive HTML through loadDataWithBaseURL.
 */
package com.cyrarex.linmedia.app.fragment;

import static com.cyrarex.linmedia.app.AppTestSupport.showsText;
import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.navigation.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class StoryFragmentTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void aLoneStoryLoadsItselfWithoutThePager() throws Exception {
        MainActivity activity = startMainActivity(new Intent());

        LinMediaApplication.navigateTo(Screen.LONE_STORY("3501", "forecast_cold_front", true, R.drawable.category_weather_icn));

        waitFor(() -> showsText(activity.getFragmentContainer(), "Cold front brings snow by Wednesday"));
        WebView body = activity.findViewById(R.id.story_body);
        // The paragraph end tag shows that the story's HTML reached the web view as data, not as
        // an address to load.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("</p>"));
    }
}
