/*
 * Plays vod-3001, whose midroll cue names an ad info document with tracking URLs, and checks that
 * the platform host received both the view ping and the break-start ping for spot-77. The test
 * waits for VIDEO_PLAYLIST_COMPLETED rather than for a ping, so the whole stream has played and
 * both pings have been sent before the single read of received requests.
 */
package com.jalvilix.androidsdk.data.analytics;

import static org.junit.Assert.assertTrue;

import com.jalvilix.androidsdk.TestPlayer;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class SmartXmlTrackerTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    private TestPlayer player;

    @After
    public void close() {
        player.close();
    }

    @Test
    public void theStreamsAdInfoLeadsToTheViewAndBreakPings() throws Exception {
        player = new TestPlayer();
        // a platform VOD stream whose midroll cue names the ad info with its tracking URLs
        player.sdk.video.load("vod-3001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYLIST_COMPLETED);

        // Each entry is the path and query as the host received them; the asserts compare whole
        // strings, so the order of the query parameters matters.
        List<String> pings = StubServers.received("videoplatform.example").stream()
                .map(r -> r.uri.toString()).collect(Collectors.toList());
        // SmartXmlTracker's first view ping, once content plays
        assertTrue(pings.toString(), pings.contains("/track/videoView?ad=spot-77&init=1&ct=0"));
        // the break's ping, through HttpPinger
        assertTrue(pings.toString(), pings.contains("/track/breakStart?ad=spot-77"));
    }
}
