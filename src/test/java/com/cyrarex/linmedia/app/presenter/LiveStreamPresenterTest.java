package com.cyrarex.linmedia.app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.video.JalvilixVideoPlayer;
import com.cyrarex.linmedia.app.video.exoplayer.ExoPlayerActivity;
import com.jalvilix.androidsdk.player.ShadowDisplaySurfaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

/** The live stream screen (deep link stream/<id>): the SDK's channel, a livestream event, no URL. */
@RunWith(StubTestRunner.class)
public class LiveStreamPresenterTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** Opens the stream's screen and taps play until the tap does something (the stream data has come). */
    private static MainActivity openStreamAndTapPlay(String id) {
        MainActivity main = AppTestSupport.startAtDeepLink("stream/" + id).get();
        AppTestSupport.waitFor(() -> {
            View play = main.findViewById(R.id.stream_play_button);
            if (play != null) {
                play.performClick();
                ShadowLooper.idleMainLooper();
            }
            return shadowOf(main).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        return main;
    }

    private static boolean received(String host, String path) {
        return StubServers.received(host).stream().anyMatch(r -> r.uri.getPath().equals(path));
    }

    @Test
    public void aLivestreamEventPlaysItsHlsUrl() {
        MainActivity main = openStreamAndTapPlay("3431");
        assertTrue(received("api.new.livestream.com", "/accounts/5120000/events/7300001/viewing_info"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://api.new.livestream.com/accounts/5120000/events/7300001/live/master.m3u8", intent.getDataString());
        assertEquals("City Council Live", intent.getStringExtra("video_title"));
    }

    @Test
    public void anEventThatIsNotLiveShowsTheStreamError() {
        MainActivity main = openStreamAndTapPlay("3432");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.stream_view_error_message), shadowOf(dialog).getMessage().toString());
        assertEquals(main.getString(R.string.stream_view_error_title), shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
