/*
 * Both tests run the SDK with Chromecast turned on in the config and no cast device present. The
 * first checks that playback stays local, the cast button is hidden and disabled, and custom
 * messages fail. It then wraps a JalvilixCastManager in a CastSession, captures the MediaInfo the
 * session sends, and decrypts its custom data to check the video's ids. The second publishes a
 * cast disconnect mid-playback and checks that the local player starts again at or after the
 * position it had reached.
 */
package com.jalvilix.androidsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.jalvilix.androidsdk.TestPlayer;
import com.jalvilix.androidsdk.data.PlaybackLoader;
import com.jalvilix.androidsdk.integration.JalvilixAndroidApplication;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;
import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.player.playlist.Playable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubTestRunner;

/** Chromecast on, with no cast device around (the cast library stand-in finds none). */
@RunWith(StubTestRunner.class)
@Config(application = JalvilixAndroidApplication.class, shadows = ShadowDisplaySurfaceView.class)
public class CastSessionTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    private TestPlayer player;

    @After
    public void closeSdk() {
        player.close();
    }

    @Test
    public void withoutADevicePlaybackStaysLocalAndTheCastPayloadCarriesTheVideo() throws Exception {
        // The key given here is the one that must come back as anvack in the decrypted payload
        // below.
        player = new TestPlayer("stationkey", "stationsecret", null, config -> config.ui.isChromecastActive = true);
        JalvilixSDK sdk = player.sdk;
        JalvilixPlayerUI ui = player.ui;
        List<Object> events = player.events;
        assertTrue(sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP));
        player.await(VideoEvent.VIDEO_PLAYHEAD);

        View castButton = ui.controlBar.getMediaRouteButton();
        assertNotEquals(View.VISIBLE, castButton.getVisibility());
        assertFalse(castButton.isEnabled());
        assertFalse(events.contains(VideoEvent.CHROMECAST_CONNECTED));
        assertFalse(sdk.ccast.sendCustomMessage("hello"));
        assertEquals("STARTED", sdk.video.getStatus().get("state").toString());

        // What a cast session would send for this video: its upload id, encrypted with the
        // session key; the device refuses the load, as there is none.
        Playable video = (Playable) PlaybackLoader.loadByMcpId("vod-1001", JalvilixPlaybackOptions.getInstance()).f2;
        // A one-element array lets the anonymous subclass hand the captured MediaInfo back to the
        // test.
        MediaInfo[] sent = new MediaInfo[1];
        CastSession session = new CastSession(new JalvilixCastManager(null) {
            @Override
            public synchronized boolean load(MediaInfo mediaInfo) {
                sent[0] = mediaInfo;
                // Calling super keeps the manager's own answer, which with no device is a refusal,
                // so session.load returns false.
                return super.load(mediaInfo);
            }
        });
        // Sixteen ASCII characters make a 16-byte key, so the session and the test both use
        // AES-128.
        session.setEncryptionKey("0123456789abcdef");
        assertFalse(session.load(video));
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, sent[0].getStreamType());
        // The cipher settings must match the session's encryption, or doFinal fails on the padding
        // or the JSON cannot be parsed.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        JSONObject payload = new JSONObject(new String(aes.doFinal(
                Base64.decode(sent[0].getCustomData().getString("encrypted"), Base64.DEFAULT))));
        assertEquals("stationkey", payload.getString("anvack"));
        assertEquals("upload-1001", payload.getString("upload_id"));
    }

    @Test
    public void aVideoBackFromTheCastDeviceGoesOnWhereItWas() throws Exception {
        player = new TestPlayer("stationkey", "stationsecret", null, config -> config.ui.isChromecastActive = true);
        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        // Waiting for a playhead of at least 3000 ms gives a position that a restart from zero
        // would fall below.
        player.await("3 s played", () -> player.extras.containsKey(VideoEvent.VIDEO_PLAYHEAD)
                && player.extras.get(VideoEvent.VIDEO_PLAYHEAD).getLong("ts") >= 3000);
        long at = player.extras.get(VideoEvent.VIDEO_PLAYHEAD).getLong("ts");

        // the session with the device ends: the video goes back to a player on the phone
        JalvilixSDK.publishVideoEvent(VideoEvent.CHROMECAST_DISCONNECTED, new Bundle());
        player.await(VideoEvent.VIDEO_STARTED, 2);
        int playheads = player.count(VideoEvent.VIDEO_PLAYHEAD);
        // Counting first and then waiting for one more playhead makes ts come from the player
        // after the disconnect, not from the one seen before it.
        player.await(VideoEvent.VIDEO_PLAYHEAD, playheads + 1);
        long ts = player.extras.get(VideoEvent.VIDEO_PLAYHEAD).getLong("ts");
        assertTrue("went on at " + ts + ", was at " + at, ts >= at);
    }
}
