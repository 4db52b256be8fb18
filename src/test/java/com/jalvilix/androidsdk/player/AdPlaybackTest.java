/*
 * Plays videos by id through TestPlayer with app configs that add ad plugins. It checks the player
 * events, their extras, and the tracking pings the stub platform receives. startSdk merges the
 * given plugin JSON and copies the player's SDK, UI, event list and extras map into fields the
 * tests share. trackingPings turns each /track/ request into name?query for ordered comparison.
 * The tests cover a VAST preroll with quartile pings, a preroll without a click-through, a VPAID
 * ad driven through its JavaScript bridge, a break cued in the stream, and an empty ad document.
 */
package com.jalvilix.androidsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.TestPlayer;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

/** Ads around a video played by id: VAST prerolls from the configured ad tag, VPAID, stream cues. */
@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class AdPlaybackTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    private TestPlayer player;
    private JalvilixSDK sdk;
    private JalvilixPlayerUI ui;
    private List<Object> events;
    private Map<Object, Bundle> extras;

    /** Starts the SDK with the app's config (plugins merged over the platform's) and a player. */
    private void startSdk(String appConfig) throws Exception {
        player = new TestPlayer(new JSONObject(appConfig));
        // These fields alias the player's own collections, so events recorded later show up
        // through them.
        sdk = player.sdk;
        ui = player.ui;
        events = player.events;
        extras = player.extras;
    }

    @After
    public void closeSdk() {
        // player stays null if startSdk never ran, so only an opened player is closed.
        if (player != null) {
            player.close();
        }
    }

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        player.await(what, condition);
    }

    private long count(Object event) {
        return player.count(event);
    }

    private List<String> trackingPings() {
        // Only requests under /track/ count; /track/start?ad=preroll-1 becomes start?ad=preroll-1.
        // The list keeps the received order, which the exact list comparisons depend on.
        return StubServers.received("videoplatform.example").stream()
                .filter(r -> r.uri.getPath().startsWith("/track/"))
                .map(r -> r.uri.getPath().substring("/track/".length()) + "?" + r.uri.getRawQuery())
                .collect(Collectors.toList());
    }

    @Test
    public void aVastPrerollFromTheAdTagPlaysBeforeTheContentAndIsTracked() throws Exception {
        startSdk("{\"plugins\":{\"dfp\":{\"prerollAdTag\":\"http://videoplatform.example/vast/preroll-quartiles.xml\"}}}");
        sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        // Two VIDEO_STARTED events are expected, first the ad's and then the content's.
        await("content starts after the ad", () -> count(VideoEvent.VIDEO_STARTED) >= 2);

        // indexOf gives the first occurrence, so the pod must start before the first
        // VIDEO_STARTED.
        int podStart = events.indexOf(VideoEvent.STREAMINFO_ADPOD_STARTED);
        assertTrue(events.toString(), podStart >= 0 && podStart < events.indexOf(VideoEvent.VIDEO_STARTED));
        // extras maps each event to a single Bundle, read here for the pod and ad start events.
        assertEquals("preroll", extras.get(VideoEvent.STREAMINFO_ADPOD_STARTED).getString("type"));
        assertEquals(1, extras.get(VideoEvent.STREAMINFO_ADPOD_STARTED).getInt("numOfAds"));
        assertEquals("preroll-1", extras.get(VideoEvent.STREAMINFO_AD_STARTED).getString("adID"));
        assertEquals("http://videoplatform.example/landing", extras.get(VideoEvent.STREAMINFO_AD_STARTED).getString("clickThroughURL"));
        // the content follows the ad: its start event is no longer flagged as an ad
        assertFalse(extras.get(VideoEvent.VIDEO_STARTED).getBoolean("curIsAd"));

        // The pings can arrive after the content starts, so the test waits for all six before
        // comparing the exact list.
        await("all tracking pings sent", () -> trackingPings().size() >= 6);
        List<String> pings = trackingPings();
        assertEquals(List.of("impression?ad=preroll-1", "start?ad=preroll-1", "firstQuartile?ad=preroll-1",
                "midpoint?ad=preroll-1", "thirdQuartile?ad=preroll-1", "complete?ad=preroll-1"), pings);
    }

    @Test
    public void aPrerollWithoutClickThroughPlaysBeforeTheContent() throws Exception {
        startSdk("{\"plugins\":{\"dfp\":{\"prerollAdTag\":\"http://videoplatform.example/vast/preroll-noclick.xml\"}}}");
        sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        await("content starts after the ad", () -> count(VideoEvent.VIDEO_STARTED) >= 2);

        assertEquals("preroll-2", extras.get(VideoEvent.STREAMINFO_AD_STARTED).getString("adID"));
        assertFalse(extras.get(VideoEvent.STREAMINFO_AD_STARTED).containsKey("clickThroughURL"));
        // Only the impression ping is expected, so this ad document yields no start or quartile
        // pings.
        assertEquals(List.of("impression?ad=preroll-2"), trackingPings());
    }

    @Test
    public void aVpaidAdRunsInTheVpaidViewAndItsEndReturnsToTheContent() throws Exception {
        startSdk("{\"plugins\":{\"vpaid\":{\"adUrl\":\"http://videoplatform.example/vast/vpaid.xml\","
                + "\"player_url\":\"http://videoplatform.example/vpaid/player.html\"}}}");
        sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        // The view is captured once; the lambda below reads its visibility on each poll.
        JalvilixVpaidView view = ui.vpaidView;
        await("the VPAID player page opens", () -> view.getVisibility() == View.VISIBLE);
        // device=android is appended to the configured player_url.
        assertEquals("http://videoplatform.example/vpaid/player.html?device=android", shadowOf(view).getLastLoadedUrl());

        // What the page's script does through the bridge: read the ad, then report start and end.
        JalvilixVpaidView.JalvilixVpaidInterface bridge =
                (JalvilixVpaidView.JalvilixVpaidInterface) shadowOf(view).getJavascriptInterface("anvvpaidinterface");
        JSONObject config = new JSONObject(bridge.getConfig());
        assertEquals("http://videoplatform.example/vpaid/unit.js", config.getString("adUnit"));
        // adParams comes back as a JSON string, not a nested object, so it is compared as text.
        assertEquals("{\"theme\":\"news\"}", config.getString("adParams"));
        assertEquals(15000, config.getInt("adDuration"));
        assertEquals("http://videoplatform.example/track/complete?ad=vpaid-1",
                config.getJSONObject("trackingUrls").getJSONArray("complete").getString(0));

        bridge.dispatchEvent("{\"eventName\":\"AD_START\"}");
        bridge.dispatchEvent("{\"eventName\":\"AD_IMPRESSION\"}"); // an event the view has no handler for
        // AD_START alone raises VIDEO_STARTED flagged curIsAd, while no content playhead has been
        // reported yet.
        assertTrue(events.contains(VideoEvent.VIDEO_STARTED));
        assertTrue(extras.get(VideoEvent.VIDEO_STARTED).getBoolean("curIsAd"));
        assertFalse(events.contains(VideoEvent.VIDEO_PLAYHEAD));

        // the viewer is spared the rest of the pod; the ad ends and the content follows
        bridge.dispatchEvent("{\"eventName\":\"AD_FREE_POD\"}");
        // AD_COMPLETE ends the ad, after which the view is hidden and content playheads arrive
        // with curIsAd false.
        bridge.dispatchEvent("{\"eventName\":\"AD_COMPLETE\"}");
        await("content plays", () -> events.contains(VideoEvent.VIDEO_PLAYHEAD));
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertFalse(extras.get(VideoEvent.VIDEO_PLAYHEAD).getBoolean("curIsAd"));
        // Exactly one VIDEO_ENDED is expected from the AD_FREE_POD and AD_COMPLETE pair.
        assertEquals(1, count(VideoEvent.VIDEO_ENDED));
    }

    @Test
    public void theBreakCuedInTheStreamIsTrackedAndHidesTheSeekBarWhileItPlays() throws Exception {
        startSdk("{}");
        // Looked up before load, so the same view is checked both while the break plays and after
        // it.
        View seekBar = ui.findViewById(R.id.seekBar);
        sdk.video.load("vod-3001", VideoType.VIDEO_TYPE_MCP);
        await("the cued break starts", () -> events.contains(VideoEvent.STREAMINFO_AD_STARTED));
        // Runs queued main-thread work so the UI changes for the break are applied before
        // visibility is read.
        ShadowLooper.idleMainLooper();
        // content, then the break (pod and ad start); during it the VOD seek bar is gone (an ad cannot be seeked)
        assertEquals(events.toString(), 1, count(VideoEvent.STREAMINFO_CONTENT_STARTED));
        int podStart = events.indexOf(VideoEvent.STREAMINFO_ADPOD_STARTED);
        assertTrue(events.toString(), events.indexOf(VideoEvent.STREAMINFO_CONTENT_STARTED) < podStart
                && podStart < events.indexOf(VideoEvent.STREAMINFO_AD_STARTED));
        // The cued break's extras use the lower-case key adid, unlike adID in the VAST ad events.
        assertEquals("spot-77", extras.get(VideoEvent.STREAMINFO_AD_STARTED).getString("adid"));
        assertEquals(View.GONE, seekBar.getVisibility());

        // The second STREAMINFO_CONTENT_STARTED marks the content after the break.
        await("content after the break", () -> count(VideoEvent.STREAMINFO_CONTENT_STARTED) == 2);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // the watched break is no longer marked, and its break-start ping reached the platform
        await("the video ends", () -> events.contains(VideoEvent.VIDEO_PLAYLIST_COMPLETED));
        // The ad pod list's adlist is empty once the break has been watched.
        assertEquals(0, extras.get(VideoEvent.STREAMINFO_ADPOD_LIST).getDoubleArray("adlist").length);
        // Here the whole URI string is compared, path and query together.
        assertTrue(StubServers.received("videoplatform.example").stream()
                .anyMatch(r -> r.uri.toString().equals("/track/breakStart?ad=spot-77")));
    }

    @Test
    public void anEmptyAdDocumentPlaysTheContentWithoutAnAd() throws Exception {
        startSdk("{\"plugins\":{\"dfp\":{\"prerollAdTag\":\"http://videoplatform.example/vast/empty.xml\"}}}");
        sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        await("content starts", () -> events.contains(VideoEvent.VIDEO_PLAYHEAD));

        // The ad tag was fetched, so the missing ad comes from the empty document, not from a
        // skipped request.
        assertTrue(StubServers.received("videoplatform.example").stream()
                .anyMatch(r -> r.uri.getPath().equals("/vast/empty.xml")));
        assertFalse(events.contains(VideoEvent.STREAMINFO_ADPOD_STARTED));
        // With no ad, the only VIDEO_STARTED is the content's, hence curIsAd is false, and no
        // tracking ping is sent.
        assertFalse(extras.get(VideoEvent.VIDEO_STARTED).getBoolean("curIsAd"));
        assertTrue(trackingPings().isEmpty());
    }
}
