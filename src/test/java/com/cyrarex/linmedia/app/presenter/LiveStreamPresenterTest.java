/*
 * Opens live stream screens by deep link and checks each kind of stream. A channel goes to the
 * video SDK player, which plays a preroll ad before the channel's HLS stream. A livestream event's
 * HLS URL goes to ExoPlayerActivity. An event that is not live shows an error dialog and starts
 * nothing. Each test goes through openStreamAndTapPlay and then reads the started intent or the
 * dialog. The SDK test also drives the player activity's lifecycle, its fullscreen toggle and
 * pause, and destroys the player at the end.
 */
package com.cyrarex.linmedia.app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.video.JalvilixVideoPlayer;
import com.cyrarex.linmedia.app.video.exoplayer.ExoPlayerActivity;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;
import stubs.VideoPlatformStub;

/** The live stream screen (deep link stream/<id>): the SDK's channel, a livestream event, no URL. */
@RunWith(StubTestRunner.class)
public class LiveStreamPresenterTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** Opens the stream's screen and taps play until the tap does something (the stream data has come). */
    private static MainActivity openStreamAndTapPlay(String id) {
        MainActivity main = AppTestSupport.startAtDeepLink("stream/" + id).get();
        // Each time the wait checks this condition, it taps play again if the button exists and
        // idles the main looper, so the tap that finds the stream data loaded is the one that
        // acts. The wait ends once an activity has been started or an alert dialog shown. peek
        // leaves the started intent in place for the test to take.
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

    /**
     * Compares only the URI path of requests received by the given host.
     */
    private static boolean received(String host, String path) {
        return StubServers.received(host).stream().anyMatch(r -> r.uri.getPath().equals(path));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as on the start command's device
    @Config(shadows = ShadowDisplaySurfaceView.class)
    public void aChannelStreamPlaysInTheVideoSdkAfterItsPrerollUntilTheScreenIsLeft() {
        // The platform's config for the app's key gives a preroll ad tag.
        VideoPlatformStub platform = new VideoPlatformStub();
        // Every request except the config file goes to the platform handler. The config reply is
        // the data file with a dfp entry inserted at the start of its plugins object. replaceFirst
        // needs the file's exact text (the quoted plugins key, a colon, one space and a brace);
        // otherwise the reply is sent unchanged and there is no preroll.
        StubServers.register(VideoPlatformStub.HOST, request -> !request.uri.getPath().equals("/config/stationkey.json") ? platform.handle(request)
                : StubServers.Reply.json(StubServers.data("videoplatform/config/stationkey.json").replaceFirst("\"plugins\": \\{",
                        "\"plugins\": {\"dfp\": {\"prerollAdTag\": \"http://videoplatform.example/vast/preroll-quartiles.xml\"},")));
        MainActivity main = openStreamAndTapPlay("3430");
        ListView events = main.findViewById(R.id.events_list);
        // The adapter holds one event for this stream.
        assertEquals(1, events.getAdapter().getCount());
        // A ListView creates its child views only during layout, so it is measured and laid out
        // before getChildAt(0) is read; a spec of 0 means unspecified mode.
        events.measure(0, 0);
        events.layout(0, 0, 480, 800);
        assertEquals("NewsDesk 7 at Noon", ((TextView) events.getChildAt(0).findViewById(R.id.events_title)).getText().toString());
        // getNextStartedActivity removes the intent that the helper only peeked at, so it can be
        // taken just once, here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(JalvilixVideoPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("3430001", intent.getStringExtra(JalvilixVideoPlayer.CHANNEL));
        assertEquals("NewsDesk 7 Live", intent.getStringExtra(JalvilixVideoPlayer.TITLE));

        ActivityController<JalvilixVideoPlayer> player = Robolectric.buildActivity(JalvilixVideoPlayer.class, intent).setup();
        try {
            // The SDK's config came for the app's key and the channel was asked for by a signed request.
            AppTestSupport.waitFor(() -> received("videoplatform.example", "/api/video/3430001"));
            assertTrue(received("videoplatform.example", "/config/stationkey.json"));
            // The preroll plays through, then the channel.
            AppTestSupport.waitFor(() -> received("videoplatform.example", "/track/complete"));
            assertTrue(received("videoplatform.example", "/track/midpoint"));
            AppTestSupport.waitFor(() -> received("videoplatform.example", "/hls/3430001/master.m3u8"));
            Button pauseResume = player.get().findViewById(R.id.btn_pauseResume);
            AppTestSupport.waitFor(() -> pauseResume.isEnabled() && pauseResume.getText().toString().equals("Pause"));
            // "Pause" shows once the SDK starts the stream; its player pauses once the first samples play.
            AppTestSupport.waitFor(() -> "STARTED".equals(playerState(player.get())));

            // The control bar's fullscreen button lets the player fill the screen; a second tap puts it back.
            View fullscreen = player.get().findViewById(com.jalvilix.androidsdk.R.id.fullscreenButton);
            View playerView = player.get().findViewById(R.id.jalvilixPlayer);
            fullscreen.performClick();
            AppTestSupport.waitFor(() -> isFullscreen(player.get()));
            // In fullscreen the player fills the whole 800-pixel height of the laid-out screen;
            // after the second tap it is shorter.
            assertEquals(800, layOut(player.get(), playerView));
            fullscreen.performClick();
            AppTestSupport.waitFor(() -> !isFullscreen(player.get()));
            assertTrue(layOut(player.get(), playerView) < 800);

            // Pausing the activity pauses playback, and the button shows this by switching to
            // Play.
            player.pause();
            AppTestSupport.waitFor(() -> pauseResume.getText().toString().equals("Play"));
            player.get().onBackPressed();
            // Back finishes the player activity.
            assertTrue(player.get().isFinishing());
        } finally {
            // Runs even when an assertion above fails, so a failed run does not leave the player
            // activity alive.
            player.destroy(); // the SDK and its threads end with the screen
        }
    }

    private static boolean isFullscreen(JalvilixVideoPlayer player) {
        // Tests the FLAG_FULLSCREEN bit in the window's current attribute flags.
        return (player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Lays the screen out on a 480x800 display and gives the player's height. */
    private static int layOut(JalvilixVideoPlayer player, View playerView) {
        // Measures the content view at exactly 480 by 800 and lays it out at the origin, so
        // getHeight reflects that size.
        View content = player.findViewById(android.R.id.content);
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        return playerView.getHeight();
    }

    /** The state the SDK's status reports for the player's stream. */
    private static String playerState(JalvilixVideoPlayer player) {
        // Reads the private field by its name as it stands; renaming that field fails this test at
        // run time, not at compile time.
        JalvilixSDK sdk = ReflectionHelpers.getField(player, "anvPlayerSDK");
        return sdk.video.getStatus().optString("state");
    }

    @Test
    public void aLivestreamEventPlaysItsHlsUrl() {
        MainActivity main = openStreamAndTapPlay("3431");
        // Asserted right after the helper returns: the event's viewing info has been fetched by
        // the time the player intent exists.
        assertTrue(received("api.new.livestream.com", "/accounts/5120000/events/7300001/viewing_info"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The HLS URL travels as the intent's data, and the title as an extra.
        assertEquals("http://api.new.livestream.com/accounts/5120000/events/7300001/live/master.m3u8", intent.getDataString());
        assertEquals("City Council Live", intent.getStringExtra("video_title"));
    }

    @Test
    public void anEventThatIsNotLiveShowsTheStreamError() {
        MainActivity main = openStreamAndTapPlay("3432");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both texts are compared with the app's own string resources.
        assertEquals(main.getString(R.string.stream_view_error_message), shadowOf(dialog).getMessage().toString());
        assertEquals(main.getString(R.string.stream_view_error_title), shadowOf(dialog).getTitle().toString());
        // A non-live event starts no player activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
