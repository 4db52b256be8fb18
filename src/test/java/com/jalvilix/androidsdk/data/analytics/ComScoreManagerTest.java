/*
 * Checks what the comScore streaming tag last receives as playback moves between ads and content:
 * a pre-roll added by the app's config, a midroll marked in a stream's playlist, and a broadcast
 * ad on a live stream. Each test reads ComScoreManager's private streamingTag through
 * TestPlayer.field and compares its last call, type and metadata once the matching player events
 * have arrived. Waiting for one more VIDEO_PLAYHEAD than counted so far makes sure the tag
 * reflects playback of the new part, not only its start.
 */
package com.jalvilix.androidsdk.data.analytics;

import static org.junit.Assert.assertEquals;

import com.comscore.analytics.comScore;
import com.comscore.streaming.AdType;
import com.comscore.streaming.ContentType;
import com.comscore.streaming.StreamingTag;
import android.os.Bundle;

import com.jalvilix.androidsdk.TestPlayer;
import com.jalvilix.androidsdk.data.SdkConstants.InternalEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.DataEvent;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;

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
public class ComScoreManagerTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    private TestPlayer player;

    @After
    public void close() {
        player.close();
    }

    @Test
    public void tagsThePrerollAndThenTheContentWithTheirTypes() throws Exception {
        // the app's config adds a DFP pre-roll to the station's
        player = new TestPlayer(new JSONObject(
                "{\"plugins\":{\"dfp\":{\"prerollAdTag\":\"http://videoplatform.example/vast/preroll.xml\"}}}"));
        // With the pre-roll merged into the config, the first playhead comes from the ad.
        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYHEAD);
        // The tag is read once and then watched, so later asserts see the calls it received in the
        // meantime.
        StreamingTag tag = (StreamingTag) TestPlayer.field(player.plugin(ComScoreManager.class), "streamingTag");
        assertEquals("playVideoAdvertisement", tag.getLastCall());
        assertEquals(AdType.LinearOnDemandPreRoll, tag.getLastType());

        // the pre-roll ends and the video starts and plays
        player.await(VideoEvent.VIDEO_STARTED, 2);
        // Counts the playheads so far and waits for one more; with 3 so far it waits for the 4th,
        // which comes from the content.
        player.await(VideoEvent.VIDEO_PLAYHEAD, Collections.frequency(player.events, VideoEvent.VIDEO_PLAYHEAD) + 1);
        assertEquals("playVideoContentPart", tag.getLastCall());
        assertEquals(ContentType.LongFormOnDemand, tag.getLastType());
        // The content metadata carries the upload id and title of vod-1001; the customer C2 value
        // is read from the comScore class itself, not from the tag.
        assertEquals("upload-1001", tag.getLastMetadata().get("ns_st_ci"));
        assertEquals("Evening news recap", tag.getLastMetadata().get("ns_st_pr"));
        assertEquals("03", tag.getLastMetadata().get("c5"));
        assertEquals("6035083", comScore.getCustomerC2());
    }

    @Test
    public void tagsAStreamsMidrollAndTheContentAroundIt() throws Exception {
        player = new TestPlayer();
        // a platform VOD stream whose playlist marks a midroll ad block between two content blocks
        player.sdk.video.load("vod-3001", VideoType.VIDEO_TYPE_MCP);
        // Entering the playlist's ad block raises STREAMINFO_AD_STARTED; the extra playhead makes
        // sure the ad block is playing when the tag is checked.
        player.await(VideoEvent.STREAMINFO_AD_STARTED);
        player.await(VideoEvent.VIDEO_PLAYHEAD, Collections.frequency(player.events, VideoEvent.VIDEO_PLAYHEAD) + 1);
        StreamingTag tag = (StreamingTag) TestPlayer.field(player.plugin(ComScoreManager.class), "streamingTag");
        assertEquals("playVideoAdvertisement", tag.getLastCall());
        assertEquals(AdType.LinearOnDemandMidRoll, tag.getLastType());

        // the content after the break

        player.await(VideoEvent.STREAMINFO_CONTENT_STARTED, 2);
        player.await(VideoEvent.VIDEO_PLAYHEAD, Collections.frequency(player.events, VideoEvent.VIDEO_PLAYHEAD) + 1);
        assertEquals("playVideoContentPart", tag.getLastCall());
        assertEquals(ContentType.LongFormOnDemand, tag.getLastType());
    }

    @Test
    public void tagsALiveStreamsContentAgainAfterABroadcastAd() throws Exception {
        player = new TestPlayer();
        player.sdk.video.load("live-2001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYHEAD);
        StreamingTag tag = (StreamingTag) TestPlayer.field(player.plugin(ComScoreManager.class), "streamingTag");
        Bundle program = new Bundle();
        program.putString("metaDataString", "{\"event\":{\"def_title\":\"Evening news\"}}");
        // Program metadata is published directly, before the ad, so the live content has a program
        // when it resumes.
        JalvilixSDK.publishDataEvent(DataEvent.NEW_PROGRAM_METADATA, "", program);

        // a broadcast ad breaks into the stream, then the stream's content comes back
        Bundle ad = new Bundle();
        ad.putString("type", "lad");
        // The tag is checked right after publishing, without waiting, so the broadcast ad of type
        // "lad" has already been handled by the time publishInternalEvent returns.
        JalvilixSDK.publishInternalEvent(InternalEvent.EVENT_NEW_BROADCAST_AD, ad);
        assertEquals("playVideoAdvertisement", tag.getLastCall());
        JalvilixSDK.publishVideoEvent(VideoEvent.STREAMINFO_CONTENT_STARTED, new Bundle());
        assertEquals("playVideoContentPart", tag.getLastCall());
        // Typed Live because the loaded asset live-2001 is a live stream, unlike the on-demand
        // tests above.
        assertEquals(ContentType.Live, tag.getLastType());
    }
}
