/*
 * Opens a story by navigating straight to its location, finds that story's page in the pager by
 * its title, and checks the player intent that a tap on the story's image starts.
 */
package com.cyrarex.linmedia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.video.exoplayer.ExoPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubTestRunner;

/** A story's video: a tap on the story's image opens the player with the video and the story's link. */
@RunWith(StubTestRunner.class)
public class StoryVideoTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** The page (of those the story pager holds) of the story titled title, or null. */
    private static View storyPage(View view, String title) {
        // Depth-first search over the view tree; a match is a story_title view whose text equals
        // title, and its parent is returned as the page. contentEquals compares against the
        // CharSequence without converting it to a String first.
        if (view.getId() == R.id.story_title && title.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        // Children are searched in order and the first match wins; a leaf that does not match
        // gives null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = storyPage(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTapOnAStorysVideoOpensThePlayerWithTheStory() {
        MainActivity main = AppTestSupport.startAtDeepLink(null).get();
        // As a tap on the headline does.
        LinMediaApplication.navigateTo(Screen.STORY("3421", "council_budget_vote"));
        // A one-element array lets the lambda keep the page it found, because a local variable
        // captured by a lambda must be effectively final.
        View[] page = new View[1];
        // The visible play button shows the story's video data has arrived, so the image tap opens
        // the player and not something else.
        AppTestSupport.waitFor(() -> (page[0] = storyPage(main.getFragmentContainer(), "Council passes the city budget")) != null
                && page[0].findViewById(R.id.story_play_button).getVisibility() == View.VISIBLE);

        page[0].findViewById(R.id.story_image).performClick();
        // Robolectric records the intent instead of starting the activity; this takes the most
        // recent one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://api.newsdesk.example/media/council-vote/master.m3u8", intent.getDataString());
        assertEquals("Council passes the city budget", intent.getStringExtra("video_title"));
        // Unlike a video from the landing page, a story's video carries the story's link as
        // source_article.
        assertEquals("http://api.newsdesk.example/story/3421/council_budget_vote", intent.getStringExtra("source_article"));
    }
}
