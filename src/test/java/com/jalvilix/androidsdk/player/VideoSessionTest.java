/*
 * Drives whole playback sessions through a TestPlayer and checks them by what it records: the
 * order of events, the Bundle kept in extras for an event, and the state string from the SDK
 * status. Each test loads an id, blocks on await() for a milestone event, then calls a control
 * method and checks the reported state, views or extras. The ids decide what the stub platform
 * answers: vod-1001 is a 30 s video, live-2001 does not report the vod type, live-5001 fails over
 * to vod-1001, and no-such-video ends in a 404.
 */
package com.jalvilix.androidsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.TestPlayer;

import com.jalvilix.androidsdk.integration.JalvilixGlobals.DataEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;
import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

/** Plays videos by id through the SDK: config, signed video request, session, HLS player, engine. */
@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class VideoSessionTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * Created fresh for each test; the fields below are aliases of its members, so they see the
     * events it records.
     */
    private TestPlayer player;
    private JalvilixSDK sdk;
    private JalvilixPlayerUI ui;
    private List<Object> events;
    private Map<Object, Bundle> extras;

    @Before
    public void startSdk() {
        player = new TestPlayer();
        sdk = player.sdk;
        ui = player.ui;
        events = player.events;
        extras = player.extras;
    }

    @After
    public void closeSdk() {
        // Closes the player after every test, pass or fail, so one session does not carry over
        // into the next.
        player.close();
    }

    /**
     * Blocks until the player has recorded the given event; the assertions after each call rely on
     * that event having happened.
     */
    private void await(Object event) throws InterruptedException {
        player.await(event);
    }

    /**
     * Status value as text, such as STARTED, PAUSED or STOPPED, as the tests below expect.
     */
    private String state() throws Exception {
        return sdk.video.getStatus().get("state").toString();
    }

    @Test
    public void playsAVideoByIdAndFollowsPauseResumeAndSeek() throws Exception {
        assertTrue(sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP));
        // Waiting for the first playhead update means load, start and playback have all been
        // reported before the ordering checks run.
        await(VideoEvent.VIDEO_PLAYHEAD);
        // The video request was signed (the platform answers unsigned ones with an exception).
        assertTrue(StubServers.received("videoplatform.example").stream()
                .anyMatch(r -> r.method.equals("POST") && r.uri.getPath().equals("/api/video/vod-1001")));
        assertEquals("upload-1001", new JSONObject(extras.get(DataEvent.VIDEO_LOAD_SUCCESS).getString("videoJson")).getString("upload_id"));
        // Together with the next line this needs all three events present: a missing one gives
        // indexOf -1 and breaks one of the two comparisons.
        assertTrue(events.indexOf(DataEvent.VIDEO_LOAD_SUCCESS) < events.indexOf(VideoEvent.VIDEO_STARTED));
        assertTrue(events.indexOf(VideoEvent.VIDEO_STARTED) < events.indexOf(VideoEvent.VIDEO_PLAYHEAD));
        assertEquals("STARTED", state());

        assertTrue(sdk.video.pause());
        assertTrue(events.contains(VideoEvent.VIDEO_PAUSED));
        assertEquals("PAUSED", state());

        assertTrue(sdk.video.resume());
        assertTrue(events.contains(VideoEvent.VIDEO_RESUMED));
        assertEquals("STARTED", state());

        // Seeking near the end of the 30 s video lets it finish within a few seconds.
        assertTrue(sdk.video.seek(28f));
        // A natural end reports VIDEO_ENDED with isStopped false, unlike the explicit stop() in
        // the next test.
        await(VideoEvent.VIDEO_PLAYLIST_COMPLETED);
        assertTrue(events.indexOf(VideoEvent.VIDEO_ENDED) >= 0);
        assertFalse(extras.get(VideoEvent.VIDEO_ENDED).getBoolean("isStopped"));
    }

    @Test
    public void stopEndsALiveVideo() throws Exception {
        sdk.video.load("live-2001", VideoType.VIDEO_TYPE_MCP);
        await(VideoEvent.VIDEO_STARTED);
        // The live id must not report the vod type, so stop() is exercised on live playback.
        assertFalse(sdk.video.getStatus().getString("videoType").equals("vod"));

        assertTrue(sdk.video.stop());
        await(VideoEvent.VIDEO_ENDED);
        assertTrue(extras.get(VideoEvent.VIDEO_ENDED).getBoolean("isStopped"));
        assertEquals("STOPPED", state());
        // An explicit stop ends the video without completing the playlist.
        assertFalse(events.contains(VideoEvent.VIDEO_PLAYLIST_COMPLETED));
    }

    @Test
    public void anUnknownIdEndsInALoadFailure() throws Exception {
        sdk.video.load("no-such-video", VideoType.VIDEO_TYPE_MCP);
        await(DataEvent.VIDEO_LOAD_FAILURE);
        // The failure bundle carries the HTTP status for the unknown id in errorCode.
        assertEquals(404, extras.get(DataEvent.VIDEO_LOAD_FAILURE).getInt("errorCode"));
        assertFalse(events.contains(VideoEvent.VIDEO_STARTED));
    }

    @Test
    public void thePlayerUiFollowsTheSession() throws Exception {
        sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        await(VideoEvent.VIDEO_PLAYHEAD);
        // Runs the queued main-looper tasks so view updates posted by the session are applied
        // before the views are read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, ui.findViewById(R.id.spinningWheel).getVisibility());
        // The time label ends with the 0:30 duration of vod-1001.
        assertTrue(((TextView) ui.findViewById(R.id.videoTime)).getText().toString().endsWith("/0:30"));

        // the fullscreen button toggles: two taps ask the app for both states
        ui.findViewById(R.id.fullscreenButton).performClick();
        ShadowLooper.idleMainLooper();
        ui.findViewById(R.id.fullscreenButton).performClick();
        ShadowLooper.idleMainLooper();
        // Each request bundle carries the state being asked for: true with the ON request and
        // false with the OFF request.
        assertTrue(extras.get(VideoEvent.VIDEOVIEW_FULLSCREEN_ON_REQUESTED).getBoolean("isFullScreenOn"));
        assertFalse(extras.get(VideoEvent.VIDEOVIEW_FULLSCREEN_OFF_REQUESTED).getBoolean("isFullScreenOn"));

        // An empty Bundle is passed as extra data; the dialog must show, then close once its
        // positive button is pressed, with the looper idled after each step.
        ui.player.showMessageDialog("This video is not available.", "OK", new Bundle());
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBrokenStreamFailsOverToItsChannelAtTheRequestedStart() throws Exception {
        JalvilixPlaybackOptions options = JalvilixPlaybackOptions.getInstance();
        // Start offset in seconds; the failover channel is expected to begin playback there rather
        // than at 0.
        options.videoInfo.startFromInSec = 20;
        sdk.video.load("live-5001", VideoType.VIDEO_TYPE_MCP, options);
        await(DataEvent.VIDEO_FAILOVER_SUCCESS);
        assertEquals("vod-1001", extras.get(DataEvent.VIDEO_FAILOVER_SUCCESS).getString("failoverchannel"));

        await(VideoEvent.VIDEO_PLAYHEAD);
        long ts = extras.get(VideoEvent.VIDEO_PLAYHEAD).getLong("ts");
        // ts is in milliseconds: at or after the 20 s start and before the 30 s end of vod-1001,
        // so 20000 <= ts < 30000.
        assertTrue("failover playback starts at " + ts, ts >= 20000 && ts < 30000);
    }
}
