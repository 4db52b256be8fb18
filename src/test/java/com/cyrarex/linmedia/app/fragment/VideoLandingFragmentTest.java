/*
 * Opens the station's video menu item and checks the landing list by asking its adapter for rows
 * directly. The second test checks the player intent that a tap on a row starts. The third test
 * reaches the landing through the More menu and then puts the activity through save-state, which
 * passes only if every saved value can be written to a Parcel.
 */
package com.cyrarex.linmedia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.video.exoplayer.ExoPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServerRule;
import stubs.StubTestRunner;

/** The video landing (menu type video): its categories' videos, and a tap that plays one. */
@RunWith(StubTestRunner.class)
public class VideoLandingFragmentTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * Assigned inside the waitFor lambdas, which cannot assign locals, and read afterwards by
     * row().
     */
    private ListView list;

    /** Opens the station's video menu item and waits for both categories' videos. */
    private MainActivity openVideos() {
        MainActivity main = AppTestSupport.startAtDeepLink(null).get();
        AppTestSupport.openMenuItem("3450");
        // Five rows: News Video has a header, a hero and a pair row (3), and Weather Video has a
        // header and a hero (2).
        AppTestSupport.waitFor(() -> (list = main.findViewById(R.id.videos_list_view)) != null
                && list.getAdapter().getCount() == 5);
        return main;
    }

    private View row(int position) {
        // With no recycled view passed in, each call builds and binds a new row that is not
        // attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachCategoryWithItsVideos() {
        openVideos();
        // News Video: header, hero, a row with the second video alone; Weather Video: header, hero.
        assertEquals("News Video", ((TextView) row(0)).getText().toString());
        assertEquals("Council passes the city budget", text(row(1), R.id.video_headline_text_left));
        View pair = row(2);
        assertEquals("Water main break closes Fifth Street", text(pair, R.id.video_headline_text_left));
        // The pair row holds a single video, so its right half is set INVISIBLE.
        assertEquals(View.INVISIBLE, pair.findViewById(R.id.video_right_layout).getVisibility());
        assertEquals("Weather Video", ((TextView) row(3)).getText().toString());
        assertEquals("Cold front brings snow", text(row(4), R.id.video_headline_text_left));
    }

    @Test
    public void aTapOpensThePlayerWithTheVideo() {
        MainActivity main = openVideos();
        // Row 4 is the hero of Weather Video; its video is in the left half.
        row(4).findViewById(R.id.video_left_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://api.newsdesk.example/media/forecast-video/master.m3u8", intent.getDataString());
        assertEquals("Your 5-day forecast", intent.getStringExtra("video_title"));
        // A landing video has content_type 2 and an empty provider, and unlike a story's video it
        // has no source_article.
        assertEquals(2, intent.getIntExtra("content_type", 0));
        assertEquals("", intent.getStringExtra("provider"));
        assertNull(intent.getStringExtra("source_article"));
    }

    @Test
    public void theVideoLandingOpenedFromTheMoreMenuKeepsTheSavedStateParcelable() {
        ActivityController<MainActivity> app = AppTestSupport.startAtDeepLink(null);
        LinMediaApplication.navigateTo(Screen.MORE);
        // The More menu loads the video item's category list and the item carries it to the landing.
        MenuItemModel video = AppTestSupport.menuItem("3450");
        // Waits until the More menu has loaded the item's media item, so the landing opens with
        // the list the item carries.
        AppTestSupport.waitFor(() -> video.getMediaItem() != null);
        AppTestSupport.openMenuItem("3450");
        AppTestSupport.waitFor(() -> (list = app.get().findViewById(R.id.videos_list_view)) != null
                && list.getAdapter().getCount() == 5);

        // Put away, the app's state (its screens and their arguments) is parcelled by the system.
        Bundle state = new Bundle();
        // The activity is paused before its state is saved, in the same order the system uses.
        app.pause().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // writeToParcel throws on any value a Parcel cannot write, so this line is the test's
        // whole check.
        state.writeToParcel(parcel, 0);
        // Returns the parcel to the pool; the written bytes are not read back.
        parcel.recycle();
    }
}
