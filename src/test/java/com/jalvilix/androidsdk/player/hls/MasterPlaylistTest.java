/*
 * Checks that MasterPlaylist picks the variant whose bandwidth is nearest a target and resolves
 * that variant's relative URI against the directory of the master playlist URL.
 */
package com.jalvilix.androidsdk.player.hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterPlaylistTest {

    @Test
    public void picksTheVariantNearestTheTargetBandwidthResolvedAgainstTheMasterUrl() {
        String master = "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=3000000,RESOLUTION=1280x720\n"
                + "hi/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=416x234\n"
                + "low/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=960x540\n"
                + "mid/index.m3u8\n";

        MasterPlaylist playlist = new MasterPlaylist();
        // The 3 Mb/s variant is 1.76 Mb/s from the target, the furthest of the three; mid wins
        // although it is listed last.
        assertTrue(playlist.parse("http://videoplatform.example/live/master.m3u8", master));

        // 1.5 Mb/s is 260 kb/s from the 1.24 Mb/s target, 400 kb/s is 840 kb/s away
        assertEquals("http://videoplatform.example/live/mid/index.m3u8", playlist.getBestVariantUrl());
    }
}
