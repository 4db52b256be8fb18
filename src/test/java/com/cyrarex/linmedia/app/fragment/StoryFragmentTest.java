package com.cyrarex.linmedia.app.fragment;

import static com.cyrarex.linmedia.app.AppTestSupport.showsText;
import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.navigation.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class StoryFragmentTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void aStoryOpenedFromItsCategoryShowsItsTitleBylineAndBody() throws Exception {
        MainActivity activity = startMainActivity(new Intent());

        LinMediaApplication.navigateTo(Screen.STORY("3421", "council-budget-vote"));

        View container = activity.getFragmentContainer();
        waitFor(() -> showsText(container, "Council passes the city budget"));
        assertTrue(showsText(container, "Sam Porter"));
        assertTrue(showsText(container, "Local News"));
        assertTrue(StubServers.received("api.newsdesk.example").stream()
                .anyMatch(r -> r.uri.getPath().equals("/story_detail/3421/council-budget-vote")));
    }

    @Test
    public void aLoneStoryLoadsItselfWithoutThePager() throws Exception {
        MainActivity activity = startMainActivity(new Intent());

        LinMediaApplication.navigateTo(Screen.LONE_STORY("3501", "forecast-cold-front", true, R.drawable.category_weather_icn));

        waitFor(() -> showsText(activity.getFragmentContainer(), "Cold front brings snow by Wednesday"));
        WebView body = activity.findViewById(R.id.story_body);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("</p>"));
    }
}
