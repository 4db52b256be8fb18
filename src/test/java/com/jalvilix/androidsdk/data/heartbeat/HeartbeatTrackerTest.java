/*
 * Drives VOD playback through TestPlayer and checks the Adobe heartbeat calls that reach the stub
 * server for test.heartbeat.com, by reading each call's raw query string. callsUntil polls the
 * received list until a call of the wanted event type holding the given fragments appears. find
 * selects such a call by substring match, call asserts that one exists, and playhead extracts its
 * d:event:playhead number. The tests cover start, play, pause and complete calls, a failing
 * tracking server, the Adobe Mobile context and video context data, an ad break with chapters, and
 * a preroll that must not end the video session.
 */
package com.jalvilix.androidsdk.data.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalvilix.androidsdk.TestPlayer;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class HeartbeatTrackerTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    private TestPlayer player;

    @Before
    public void start() {
        // Each test gets a fresh player; aPrerollDoesNotEndTheVideosSession closes this one and
        // replaces it with a configured player.
        player = new TestPlayer();
    }

    @After
    public void close() {
        player.close();
    }

    /** The heartbeat calls the tracking server has, once one of the type holds all the parts. */
    private static List<String> callsUntil(String type, String... parts) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        // Polls up to 100 times at 50 ms, about five seconds, and rebuilds the list from scratch
        // on each pass so no call is counted twice.
        for (int i = 0; i < 100; i++) {
            calls.clear();
            for (StubServers.Received r : StubServers.received("test.heartbeat.com")) {
                // Requests without a query string are skipped, since every check matches on query
                // fragments.
                if (r.uri.getRawQuery() != null) {
                    calls.add(r.uri.getRawQuery());
                }
            }
            if (find(calls, type, parts) != null) {
                return calls;
            }
            Thread.sleep(50);
        }
        // Reports the last snapshot of calls, so a timeout shows what did arrive.
        throw new AssertionError("no " + type + " call with " + String.join(", ", parts) + " in " + calls);
    }

    private static String find(List<String> calls, String type, String... parts) {
        // The type is matched together with its & delimiters, so start does not also match
        // chapter_start. Each extra part may appear anywhere in the same query.
        return calls.stream().filter(q -> q.contains("&s:event:type=" + type + "&")
                && Arrays.stream(parts).allMatch(q::contains)).findFirst().orElse(null);
    }

    private static String call(List<String> calls, String type, String... parts) {
        String call = find(calls, type, parts);
        assertTrue("no " + type + " call with " + String.join(", ", parts) + " in " + calls, call != null);
        return call;
    }

    private static double playhead(String call) {
        // Captures the digits and dots between &d:event:playhead= and the next &; for
        // ...&d:event:playhead=30.0&... this yields 30.0. If the field is absent the string comes
        // back unchanged and parseDouble throws NumberFormatException.
        return Double.parseDouble(call.replaceFirst(".*&d:event:playhead=([0-9.]+)&.*", "$1"));
    }

    @Test
    public void playingAVideoSendsItsHeartbeatCalls() throws Exception {
        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYHEAD);
        player.sdk.video.pause();
        player.await(VideoEvent.VIDEO_PAUSED);
        player.sdk.video.resume();
        // near the end of the 30 s video, so that it finishes soon
        player.sdk.video.seek(28f);
        player.await(VideoEvent.VIDEO_ENDED);

        // All lookups below search the single snapshot returned once a complete call is present.
        List<String> calls = callsUntil("complete");
        String start = call(calls, "start");
        // the video's id, name and length, from its derived metadata as the config maps it
        assertTrue(start, start.contains("&s:asset:video_id=vod-1001&"));
        assertTrue(start, start.contains("&s:stream:name=Evening%20news%20recap&"));
        assertTrue(start, start.contains("&d:asset:duration=30.0&"));
        assertTrue(start, start.contains("&s:asset:publisher=station&"));
        // Play starts at the beginning, so the play call carries a playhead of exactly 0.0.
        assertEquals(0.0, playhead(call(calls, "play")), 0.0);
        double paused = playhead(call(calls, "pause"));
        // The pause came after the first playhead and before the seek to 28 s, so its playhead
        // lies strictly between 0 and 28.
        assertTrue(calls.toString(), paused > 0 && paused < 28);
        // Complete reports the full 30 s length, not the seek target.
        assertEquals(30.0, playhead(call(calls, "complete")), 0.0);
    }

    @Test
    public void aFailingTrackingServerDoesNotStopPlayback() throws Exception {
        // Every request to the tracking host now throws IOException; the test passes only if
        // playback still reaches the playlist end.
        StubServers.register("test.heartbeat.com", r -> { throw new IOException("tracking server down"); });

        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYHEAD);
        player.sdk.video.seek(28f);
        player.await(VideoEvent.VIDEO_PLAYLIST_COMPLETED);
        // The test expects the complete call to be recorded as received even though the handler
        // throws for it.
        callsUntil("complete");
    }

    @Test
    public void adobeMobileHasTheAppsContextAndAnalyticsTheVideosContextData() throws Exception {
        // Adobe Mobile keeps the context it is given in StaticMethods; nothing public reads it back
        Method sharedContext = Class.forName("com.adobe.mobile.StaticMethods").getDeclaredMethod("getSharedContext");
        // getSharedContext is not public, hence setAccessible; invoke is given null because the
        // method is static.
        sharedContext.setAccessible(true);
        // assertSame requires the very same application instance, not an equal one.
        assertSame(RuntimeEnvironment.getApplication(), sharedContext.invoke(null));

        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYHEAD);
        // the config's video context data, with the video's derived metadata, for Adobe Analytics
        Object analytics = TestPlayer.field(player.plugin(HeartbeatTracker.class), "analyticsPlugin");
        assertEquals(Collections.singletonMap("a.media.show", "Evening News"),
                TestPlayer.field(analytics, "_videoMetadata"));
    }

    @Test
    public void aStreamsAdBreakAndChaptersAreTracked() throws Exception {
        // a platform VOD stream whose playlist marks a midroll ad block between two content blocks
        player.sdk.video.load("vod-3001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYLIST_COMPLETED);

        // The extra fragment limits the wait to the content's complete, not the ad's, which
        // carries s:asset:type=ad.
        List<String> calls = callsUntil("complete", "&s:asset:type=vod&");
        // the break's first ad, with the ad's id as the platform's ad info names it
        call(calls, "start", "&s:asset:type=ad&", "&s:asset:ad_id=spot-77&", "&s:asset:pod_position=1&",
                "&d:asset:length=2.0&", "&s:asset:video_id=vod-3001&");
        call(calls, "complete", "&s:asset:type=ad&", "&s:asset:ad_id=spot-77&");
        call(calls, "chapter_start", "&s:asset:video_id=vod-3001&");
        call(calls, "chapter_complete", "&s:asset:video_id=vod-3001&");
    }

    @Test
    public void aPrerollDoesNotEndTheVideosSession() throws Exception {
        // The player created in start is closed before it is replaced, so only one player is open
        // at a time.
        player.close();
        // the app's config adds a DFP pre-roll to the station's
        player = new TestPlayer(new JSONObject(
                "{\"plugins\":{\"dfp\":{\"prerollAdTag\":\"http://videoplatform.example/vast/preroll.xml\"}}}"));
        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        // Two VIDEO_STARTED events are awaited, the preroll's and the content's.
        player.await(VideoEvent.VIDEO_STARTED, 2);
        player.sdk.video.seek(28f);
        player.await(VideoEvent.VIDEO_PLAYLIST_COMPLETED);

        // A complete at playhead 30.0 targets the content's complete rather than the preroll's.
        List<String> calls = callsUntil("complete", "&d:event:playhead=30.0&");
        // Exactly one complete and one load in the whole capture show that the preroll did not
        // close the video session and open another.
        assertEquals(calls.toString(), 1, calls.stream().filter(q -> q.contains("&s:event:type=complete&")).count());
        assertEquals(calls.toString(), 1, calls.stream().filter(q -> q.contains("&s:event:type=load&")).count());
    }
}
