/*
 * Runs the video heartbeat tracking library against a stub collector host and checks the query
 * strings of the calls it sends. Each test fills the shared VideoInfo through
 * serveCollectorAndVideo and makes a run of track calls. It then polls the stub with callsUntil
 * until a marker event has arrived, and picks single calls out with call. The first test builds a
 * Heartbeat from player, analytics and heartbeat plugins. The other two use VideoHeartbeat with
 * the anonymous PlayerDelegate, whose onError passes the error through playerError to
 * awaitPlayerError.
 */
package com.adobe.primetime.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.adobe.primetime.core.plugin.IPlugin;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginConfig;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginDelegate;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPlugin;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginConfig;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginDelegate;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPlugin;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubServers.Reply;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class VideoHeartbeatTest {

    /**
     * Serves both as the tracking server given to the heartbeat configuration and as the key for
     * reading back what the stub received.
     */
    private static final String COLLECTOR = "test.heartbeat.com";

    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * The one VideoInfo both delegates return, so changing a field between track calls, such as
     * the playhead before a pause, changes what later calls report.
     */
    private final VideoInfo video = new VideoInfo();
    /**
     * Written from the heartbeat's onError callback and polled by the test thread, so an
     * AtomicReference makes the write visible to the poller.
     */
    private final AtomicReference<ErrorInfo> playerError = new AtomicReference<>();

    /**
     * Answers only with the video; ad break, ad, chapter and QoS info are always null, which the
     * ad-start test relies on.
     */
    private final PlayerDelegate player = new PlayerDelegate() {
        @Override public VideoInfo getVideoInfo() { return video; }
        @Override public AdBreakInfo getAdBreakInfo() { return null; }
        @Override public AdInfo getAdInfo() { return null; }
        @Override public ChapterInfo getChapterInfo() { return null; }
        @Override public QoSInfo getQoSInfo() { return null; }
        @Override public void onError(ErrorInfo errorInfo) { playerError.set(errorInfo); }
        @Override public void onVideoUnloaded() { }
    };

    private void serveCollectorAndVideo(String streamType) {
        // Every request to the collector, the settings fetch and each heartbeat call alike, gets
        // an empty text/plain reply.
        StubServers.register(COLLECTOR, r -> Reply.text("text/plain", ""));
        // These are the values the tests assert on: the name comes back URL-encoded as
        // Evening%20News, the length as d:asset:duration=120.0, and the start call carries
        // playhead 0.0.
        video.id = "vid-42";
        video.name = "Evening News";
        video.length = 120.0;
        video.streamType = streamType;
        video.playerName = "test-player";
        video.playhead = 0.0;
    }

    /** The query strings of the heartbeat calls (not the settings fetch) the collector has, once one holds the mark. */
    private static List<String> callsUntil(String mark) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        // Up to 100 passes with 50 ms sleeps, about five seconds, before failing with the calls
        // seen on the last pass; each pass rebuilds the list from everything received, so earlier
        // calls are returned too.
        for (int i = 0; i < 100; i++) {
            calls.clear();
            for (StubServers.Received r : StubServers.received(COLLECTOR)) {
                if (r.uri.getPath().equals("/")) {
                    calls.add(r.uri.getRawQuery());
                }
            }
            if (calls.stream().anyMatch(q -> q.contains(mark))) {
                return calls;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no call with " + mark + " in " + calls);
    }

    /** The error the heartbeat gave the player, once it has come. */
    private ErrorInfo awaitPlayerError() throws InterruptedException {
        // Up to 100 polls of 50 ms; with no error after about five seconds it returns null, and
        // the caller's getDetails then throws.
        for (int i = 0; i < 100 && playerError.get() == null; i++) {
            Thread.sleep(50);
        }
        return playerError.get();
    }

    /**
     * Returns the first query that holds every part as a plain substring, e.g.
     * "s:event:type=pause" with "d:event:playhead=12.5" picks the pause sent after the playhead
     * moved; if no query holds them all, the test fails.
     */
    private static String call(List<String> calls, String... parts) {
        for (String q : calls) {
            boolean all = true;
            for (String p : parts) {
                all &= q.contains(p);
            }
            if (all) {
                return q;
            }
        }
        throw new AssertionError("no call with all of " + String.join(", ", parts) + " in " + calls);
    }

    @Test
    public void sessionSendsHeartbeatCallsToTheTrackingServer() throws Exception {
        // Built as the SDK builds it: the host's player, analytics and heartbeat plugins.
        serveCollectorAndVideo("vod");
        VideoPlayerPlugin playerPlugin = new VideoPlayerPlugin(new VideoPlayerPluginDelegate() {
            @Override public VideoInfo getVideoInfo() { return video; }
            @Override public AdBreakInfo getAdBreakInfo() { return null; }
            @Override public AdInfo getAdInfo() { return null; }
            @Override public ChapterInfo getChapterInfo() { return null; }
            @Override public QoSInfo getQoSInfo() { return null; }
        });
        AdobeAnalyticsPlugin analyticsPlugin = new AdobeAnalyticsPlugin(new AdobeAnalyticsPluginDelegate());
        AdobeAnalyticsPluginConfig analyticsConfig = new AdobeAnalyticsPluginConfig();
        analyticsConfig.channel = "news";
        analyticsPlugin.configure(analyticsConfig);
        AdobeHeartbeatPlugin heartbeatPlugin = new AdobeHeartbeatPlugin(new AdobeHeartbeatPluginDelegate());
        // The publisher comes back on the load call as s:asset:publisher=publisher-1, and the ovp
        // set next as s:sp:ovp=test-ovp.
        AdobeHeartbeatPluginConfig heartbeatConfig = new AdobeHeartbeatPluginConfig(COLLECTOR, "publisher-1");
        heartbeatConfig.ovp = "test-ovp";
        heartbeatPlugin.configure(heartbeatConfig);
        Heartbeat heartbeat = new Heartbeat(new HeartbeatDelegate(), Arrays.<IPlugin>asList(playerPlugin, analyticsPlugin, heartbeatPlugin));
        heartbeat.configure(new HeartbeatConfig());
        AtomicBoolean completed = new AtomicBoolean();

        // The playhead moves to 12.5 only after play, so start reports 0.0 and pause reports 12.5.
        playerPlugin.trackVideoLoad();
        playerPlugin.trackSessionStart();
        playerPlugin.trackPlay();
        video.playhead = 12.5;
        playerPlugin.trackPause();
        playerPlugin.trackComplete(o -> { completed.set(true); return null; });

        List<String> calls = callsUntil("s:event:type=complete");
        String load = call(calls, "s:event:type=load");
        assertTrue(load, load.contains("s:asset:video_id=vid-42"));
        assertTrue(load, load.contains("s:stream:name=Evening%20News"));
        assertTrue(load, load.contains("d:asset:duration=120.0"));
        assertTrue(load, load.contains("s:asset:publisher=publisher-1"));
        assertTrue(load, load.contains("s:sp:channel=news") && load.contains("s:sp:ovp=test-ovp"));
        call(calls, "s:event:type=start", "d:event:playhead=0.0");
        call(calls, "s:event:type=pause", "d:event:playhead=12.5", "s:asset:video_id=vid-42");
        // Complete reports the video's length, 120.0, as its playhead, not the 12.5 last set.
        call(calls, "s:event:type=complete", "d:event:playhead=120.0");
        assertTrue(completed.get());
        heartbeat.destroy();
    }

    @Test
    public void invalidVideoInfoPutsTheHeartbeatInErrorState() throws Exception {
        // Stream types are matched case-sensitively, so "VOD" breaks the video info.
        serveCollectorAndVideo("VOD");
        VideoHeartbeat heartbeat = new VideoHeartbeat(player);
        heartbeat.configure(new ConfigData(COLLECTOR, "job-7", "publisher-1"));

        heartbeat.trackVideoLoad();
        heartbeat.trackPlay();

        // The error call is identified by its source; its id is the URL-encoded message "Invalid
        // input data|Video streamType must be one of vod, live, linear".
        String error = call(callsUntil("s:event:type=error"), "s:event:source=sourceErrorHeartbeat");
        assertTrue(error, error.contains("s:event:id=Invalid%20input%20data%7CVideo%20streamType%20must%20be%20one%20of%20vod%2C%20live%2C%20linear"));
        assertEquals("Video streamType must be one of vod, live, linear", awaitPlayerError().getDetails());
        // Checks every received request for a play event, since the play tracked after the invalid
        // load must not be sent.
        assertTrue(StubServers.received(COLLECTOR).stream().noneMatch(r -> r.uri.toString().contains("type=play")));
        heartbeat.destroy();
    }

    @Test
    public void anAdStartWithNoAdBreakInfoPutsTheHeartbeatInErrorState() throws Exception {
        serveCollectorAndVideo("vod");
        VideoHeartbeat heartbeat = new VideoHeartbeat(player);
        heartbeat.configure(new ConfigData(COLLECTOR, "job-7", "publisher-1"));

        heartbeat.trackVideoLoad();
        heartbeat.trackPlay();
        // The delegate always returns null ad break info, so this ad start is what raises the
        // error.
        heartbeat.trackAdStart();

        assertEquals("AdBreakInfo cannot be null", awaitPlayerError().getDetails());
        heartbeat.destroy();
    }
}
