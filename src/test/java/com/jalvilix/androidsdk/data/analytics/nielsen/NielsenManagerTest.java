/*
 * Plays a VOD video through the test player backed by stub servers, pauses and resumes it, then
 * inspects two Nielsen AppSdk instances. The first is the one held in the NielsenManager plugin's
 * appSdk field. The second is the static one inside the Adobe heartbeat Nielsen plugin, read by
 * reflection. The test checks the channel name, content metadata and playhead on the first and the
 * program metadata on the second. It also checks that the opt-out URL setter changes the opted-out
 * state of both.
 */
package com.jalvilix.androidsdk.data.analytics.nielsen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.primetime.va.plugins.nielsen.AdobeNielsenAPI;
import com.jalvilix.androidsdk.TestPlayer;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;
import com.nielsen.app.sdk.AppSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class NielsenManagerTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    private TestPlayer player;

    @After
    public void close() {
        // Every test must assign player, because this runs after each test, passed or failed, and
        // dereferences it.
        player.close();
    }

    /** The Nielsen SDK the heartbeat's Nielsen plugin reports to. */
    private static AppSdk heartbeatAppSdk() throws Exception {
        // _appSdk is static, so get is passed null as the receiver; setAccessible is needed
        // because the field is not public.
        Field f = AdobeNielsenAPI.class.getDeclaredField("_appSdk");
        f.setAccessible(true);
        return (AppSdk) f.get(null);
    }

    @Test
    public void resumedPlaybackLoadsTheVideosMetadataAndPlayheadIntoNielsen() throws Exception {
        player = new TestPlayer();
        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYHEAD);
        player.sdk.video.pause();
        player.await(VideoEvent.VIDEO_PAUSED);
        // Clearing the recorded events means the awaits below count only events raised after the
        // resume.
        player.events.clear();
        player.sdk.video.resume();
        // the first playhead after the resume has reached every listener once the second comes
        player.await(VideoEvent.VIDEO_PLAYHEAD, 2);

        // The plugin's own appSdk field is read reflectively, so this is the SDK NielsenManager
        // reports to, separate from the heartbeat's instance.
        AppSdk appSdk = (AppSdk) TestPlayer.field(player.plugin(NielsenManager.class), "appSdk");
        assertEquals("vod-1001", new JSONObject(appSdk.getLastChannelInfo()).getString("channelName"));
        JSONObject metadata = new JSONObject(appSdk.getLastMetadata());
        assertEquals("vod-1001", metadata.getString("assetid"));
        assertEquals("Evening news recap", metadata.getString("title"));
        assertEquals("content", metadata.getString("type"));
        // Only a positive playhead is required, since the exact position depends on playback
        // timing.
        assertTrue(appSdk.getPlayheadPosition() > 0);

        // NielsenMetadataHandler's content metadata, through the heartbeat's Nielsen plugin
        JSONObject content = new JSONObject(heartbeatAppSdk().getLastMetadata());
        assertEquals("vod-1001", content.getString("assetid"));
        assertEquals("Evening News", content.getString("program"));

        // offline the Nielsen SDK has no opt-out page to offer
        assertNull(player.sdk.analytics.getNielsenUserOptOutUrl());
        // The URL ending in 1 opts out and the one ending in 0 opts back in; each true result
        // shows the setter accepted the URL, and the opt-out reaches both SDK instances.
        assertTrue(player.sdk.analytics.setNielsenUserOptOutUrl("nielsenappsdk://1"));
        assertTrue(appSdk.isOptedOut());
        assertTrue(heartbeatAppSdk().isOptedOut());
        assertTrue(player.sdk.analytics.setNielsenUserOptOutUrl("nielsenappsdk://0"));
        assertFalse(appSdk.isOptedOut());
    }
}
