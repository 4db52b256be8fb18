/*
 * Runs ExoPlayerActivity under Robolectric in two ways. In the first, the player is opened from
 * the videos list, and the test checks the title, the surface given to the renderer, seekability
 * and duration, the pause on leaving and the finish at the end. In the second, Utilities.openVideo
 * opens a Uri that the stubs do not serve, and the test checks the error toast and the finish. In
 * both cases the player is built from the intent that the launching activity started, read through
 * its shadow.
 */
package com.cyrarex.linmedia.app.video.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.utils.Utilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubTestRunner;

/** The player plays the HLS video at its Uri: a VOD to its end, a Uri that answers nothing an error. */
@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class ExoPlayerActivityTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void aVideoFromTheListPlaysSeekablyAndClosesThePlayerAtItsEnd() {
        // Starts without a deep link, then opens the videos menu item by its id.
        MainActivity main = AppTestSupport.startAtDeepLink(null).get();
        AppTestSupport.openMenuItem("3450");
        ListView[] list = new ListView[1];
        // The array lets the lambda keep the list it found; five adapter rows are expected before
        // going on.
        AppTestSupport.waitFor(() -> (list[0] = main.findViewById(R.id.videos_list_view)) != null
                && list[0].getAdapter().getCount() == 5);
        // A tap on the first news video (the list's hero, under its category header).
        list[0].getAdapter().getView(1, null, list[0]).findViewById(R.id.video_left_layout).performClick();
        ActivityController<ExoPlayerActivity> player =
                Robolectric.buildActivity(ExoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        LinPlayerControl control = player.get().playerControl;
        assertEquals("Council budget vote", ((TextView) player.get().findViewById(R.id.video_title)).getText().toString());
        // The video renderer draws on the screen's surface.
        Object[] renderers = ReflectionHelpers.getField(ReflectionHelpers.getField(player.get(), "player"), "renderers");
        assertSame(((SurfaceView) player.get().findViewById(R.id.video_surface)).getHolder().getSurface(),
                ReflectionHelpers.getField(renderers[0], "surface"));

        // The station's VOD: three 4-second segments and an end tag.
        AppTestSupport.waitFor(control::canSeekForward);
        // Three 4-second segments give 3 × 4000 = 12000 ms.
        assertEquals(12000, control.getDuration());
        assertTrue(control.isPlaying());
        // Playing stops while its screen is left.
        player.pause();
        assertFalse(control.isPlaying());
        player.resume();
        // Advances 12 s of looper time, the video's full length, so STATE_ENDED arrives and the
        // activity finishes.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void aVideoThatIsNotThereShowsTheErrorAndClosesThePlayer() {
        Activity story = Robolectric.buildActivity(Activity.class).setup().get();
        Utilities.openVideo(story, "http://api.newsdesk.example/media/no-such-video/master.m3u8", "Gone", null);
        ExoPlayerActivity player =
                Robolectric.buildActivity(ExoPlayerActivity.class, shadowOf(story).getNextStartedActivity()).setup().get();

        // onPlayerError finishes the activity once the data source fails to read the Uri.
        AppTestSupport.waitFor(player::isFinishing);
        assertEquals(player.getString(R.string.video_playback_error), ShadowToast.getTextOfLatestToast());
    }
}
