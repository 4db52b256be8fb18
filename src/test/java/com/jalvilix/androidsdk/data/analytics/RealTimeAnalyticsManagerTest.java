/*
 * Each test starts a TestPlayer with the stub servers running, loads the same video-on-demand id,
 * waits for it to start, then polls the URLs the stub hosts received to check what the SDK sent.
 * The first test gives the config a pre-roll ad tag, so it can check both the ad's tracker pings
 * and the analytics report on the report host. The second publishes a playback error itself and
 * looks for the matching report. Each test sets player, and close shuts it after the test.
 */
package com.jalvilix.androidsdk.data.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.jalvilix.androidsdk.TestPlayer;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;

import com.jalvilix.androidsdk.util.UtilityFunctions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class RealTimeAnalyticsManagerTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    private TestPlayer player;

    @After
    public void close() {
        player.close();
    }

    /** The URLs a host has received, once one starts with the prefix (at most 15 s). */
    private static List<String> received(String host, String prefix) throws InterruptedException {
        List<String> urls = null;
        // It polls up to 150 times, 100 ms apart, for about 15 s in all. If the prefix never shows
        // up, the last snapshot is still returned, so the callers' assertions print what did
        // arrive.
        for (int i = 0; i < 150; i++) {
            // Only each request's URI is kept, and the checks below compare it as a path and query
            // beginning with a slash.
            urls = StubServers.received(host).stream().map(r -> r.uri.toString()).collect(Collectors.toList());
            if (urls.stream().anyMatch(u -> u.startsWith(prefix))) {
                break;
            }
            Thread.sleep(100);
        }
        return urls;
    }

    @Test
    public void reportsAndAdPingsReachTheirCollectors() throws Exception {
        // The dfp plugin's pre-roll tag points at a stub host, so an ad plays before the video and
        // its VAST trackers are requested there.
        player = new TestPlayer(new JSONObject(
                "{\"plugins\":{\"dfp\":{\"prerollAdTag\":\"http://videoplatform.example/vast/preroll.xml\"}}}"));
        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_STARTED);

        // the pre-roll's VAST trackers, through HttpPinger
        List<String> pings = received("videoplatform.example", "/track/start");
        // Only the start tracker is waited for; the impression is checked in the same snapshot.
        assertTrue(pings.toString(), pings.contains("/track/impression?ad=ad-3001"));
        assertTrue(pings.toString(), pings.contains("/track/start?ad=ad-3001"));

        // the interval's real-time report, to the config's service URL, once ReportLoop sends it
        String report = received("realtime-reports.example", "/?act=start-tryad").stream()
                .filter(u -> u.startsWith("/?act=start-tryad")).findFirst().orElse("none");
        // The host's list holds every request, so the filter keeps the first report; with none,
        // the assertion message reads none.
        assertTrue(report, report.startsWith("/?act=start-tryad&"));
        assertTrue(report, report.contains("&start-trycontent&"));
        assertTrue(report, report.contains("&start-ok:"));
        // the pre-roll's end is not a failed start of the video after it
        assertFalse(report, report.contains("start-fail"));
        assertTrue(report, report.contains("&ad:ad-3001&"));
        assertTrue(report, report.contains("&playing:"));
        // The report must end with these fixed fields and this device's own UUID as sid.
        assertTrue(report, report.endsWith("&dma=1&dev=mobile&aid=vod-1001~station~upload-1001&sid="
                + UtilityFunctions.getUUID(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void aPlaybackErrorAfterTheStartIsReported() throws Exception {
        player = new TestPlayer();
        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_STARTED);

        // the media engine's failure, as HlsPlayer reports it
        Bundle error = new Bundle();
        error.putString("message", "decoder failed");
        error.putBoolean("canRetry", true);
        JalvilixSDK.publishVideoEvent(VideoEvent.VIDEO_PLAYBACK_ERROR, error);

        List<String> reports = received("realtime-reports.example", "/?act=event:play-fail");
        assertTrue(reports.toString(), reports.stream().anyMatch(u -> u.startsWith("/?act=event:play-fail&")));
    }
}
