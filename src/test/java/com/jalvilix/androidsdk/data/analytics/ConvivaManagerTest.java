/*
 * Checks the Conviva sessions the SDK opens and cleans up. A played video gets one session
 * carrying its metadata, the video after a pre-roll gets a session of its own, and each live
 * program gets a new one. Closing the player, or an error that cannot be retried, cleans the
 * session up. Each step reads ConvivaManager's private sessionId through TestPlayer.field and asks
 * LivePass about that id, so each read sees the session current at that moment. Events published
 * through JalvilixSDK's static methods reach the manager as if the player had raised them.
 */
package com.jalvilix.androidsdk.data.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.conviva.ConvivaContentInfo;
import com.conviva.LivePass;
import com.jalvilix.androidsdk.TestPlayer;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.DataEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Collections;

import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class ConvivaManagerTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    private TestPlayer player;

    @After
    public void close() {
        player.close();
    }

    @Test
    public void aPlayedVideoHasASessionWithItsMetadataThatClosingCleansUp() throws Exception {
        player = new TestPlayer();
        // The customer key is set while the SDK starts, before any load.
        assertEquals("station-conviva-key", LivePass.getCustomerKey());
        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYHEAD);

        int session = (Integer) TestPlayer.field(player.plugin(ConvivaManager.class), "sessionId");
        ConvivaContentInfo content = LivePass.getContentInfo(session);
        // The asset name joins the bracketed content id and the title with " - " and two spaces
        // before it, as the expected string shows.
        assertEquals("[upload-1001]  - Evening news recap", content.assetName);
        assertEquals("upload-1001", content.tags.get("contentId"));
        assertEquals("Evening news recap", content.tags.get("episodeName"));
        assertEquals("http://videoplatform.example/hls/vod-1001/master.m3u8", content.streamUrl);
        assertFalse(content.isLive);
        assertFalse(LivePass.isCleanedUp(session));

        // Closed here so the cleanup can be asserted; until this close the session stayed open.
        player.close();
        assertTrue(LivePass.isCleanedUp(session));
    }

    @Test
    public void aPlaybackErrorThatCannotBeRetriedIsReportedOnTheSession() throws Exception {
        player = new TestPlayer();
        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYHEAD);
        int session = (Integer) TestPlayer.field(player.plugin(ConvivaManager.class), "sessionId");

        // the error the session raises once every backup URL has failed
        Bundle error = new Bundle();
        error.putString("message", "Failover: All backup URLs has failed.");
        JalvilixSDK.publishVideoEvent(VideoEvent.VIDEO_PLAYBACK_ERROR, error);

        // The recorded error joins the session id, 1 and the message with colons; for session 5 it
        // would read "5:1:Failover: All backup URLs has failed.".
        assertEquals(session + ":1:Failover: All backup URLs has failed.", LivePass.getLastError());
        // The error alone cleans the session up, with no close.
        assertTrue(LivePass.isCleanedUp(session));
    }

    @Test
    public void theVideoAfterAPrerollGetsASessionOfItsOwn() throws Exception {
        // the app's config adds a DFP pre-roll to the station's
        player = new TestPlayer(new JSONObject(
                "{\"plugins\":{\"dfp\":{\"prerollAdTag\":\"http://videoplatform.example/vast/preroll.xml\"}}}"));
        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYHEAD);
        ConvivaManager conviva = player.plugin(ConvivaManager.class);
        // While the pre-roll plays, the current session is the ad's.
        int adSession = (Integer) TestPlayer.field(conviva, "sessionId");

        player.await(VideoEvent.VIDEO_STARTED, 2);
        player.await(VideoEvent.VIDEO_PLAYHEAD, Collections.frequency(player.events, VideoEvent.VIDEO_PLAYHEAD) + 1);
        // Read after a content playhead, so by now the manager has moved to the video's session.
        int videoSession = (Integer) TestPlayer.field(conviva, "sessionId");
        assertTrue(LivePass.isCleanedUp(adSession));
        // The new id must be non-negative and different from the ad's, which is already cleaned
        // up.
        assertTrue(videoSession >= 0 && videoSession != adSession);
        assertEquals("upload-1001", LivePass.getContentInfo(videoSession).tags.get("contentId"));
    }

    @Test
    public void eachProgramOfALiveStreamGetsASessionAndThePreviousOneIsCleanedUp() throws Exception {
        player = new TestPlayer();
        player.sdk.video.load("live-2001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYHEAD);
        ConvivaManager conviva = player.plugin(ConvivaManager.class);
        // a program whose broadcast start is left blank
        Bundle program = new Bundle();
        // The broadcast start is an empty string and the custom map is empty; the manager still
        // opens a session, named by the call sign alone.
        program.putString("metaDataString",
                "{\"event\":{\"def_callsign\":\"WAND\",\"ts_broadcast_start\":\"\",\"custom_metadata_map\":{}}}");
        JalvilixSDK.publishDataEvent(DataEvent.NEW_PROGRAM_METADATA, "", program);
        int first = (Integer) TestPlayer.field(conviva, "sessionId");
        assertEquals("WAND", LivePass.getContentInfo(first).assetName);

        // Publishing the same metadata again still opens a new session and cleans up the first, so
        // a program change is not detected by comparing the metadata.
        JalvilixSDK.publishDataEvent(DataEvent.NEW_PROGRAM_METADATA, "", program);
        assertTrue(LivePass.isCleanedUp(first));
        assertFalse(LivePass.isCleanedUp((Integer) TestPlayer.field(conviva, "sessionId")));
    }
}
