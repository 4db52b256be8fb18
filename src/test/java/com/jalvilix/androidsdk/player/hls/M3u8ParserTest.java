/*
 * Parses a hand-built VOD playlist with M3u8Parser and checks how segments are grouped into
 * content, ad and slate blocks, each holding discs. Media start times count every block, while the
 * content timeline counts only CONTENT blocks. The second test strips the VOD type and the end tag
 * to make a live playlist and expects the same blocks, including the last one.
 */
package com.jalvilix.androidsdk.player.hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M3u8ParserTest {

    /** 10 s content, a 15 s ad in two discs, 5 s slate, 20 s content. */
    static final String VOD_PLAYLIST = "#EXTM3U\n"
            + "#EXT-X-PLAYLIST-TYPE:VOD\n"
            + "#JALVILIX-SEGMENT-INFO:type=master\n"
            + "#EXTINF:10.0,\n"
            + "c0.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#JALVILIX-SEGMENT-INFO:type=ad\n"
            + "#JALVILIX-STREAM-CUE:json=e30,adid=42\n"
            + "#EXTINF:10.0,\n"
            + "a0.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#JALVILIX-SEGMENT-INFO:type=ad\n"
            + "#JALVILIX-STREAM-CUE:adid=43\n"
            + "#EXTINF:5.0,\n"
            + "a1.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#JALVILIX-SEGMENT-INFO:type=slate\n"
            + "#EXTINF:5.0,\n"
            + "s0.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#JALVILIX-SEGMENT-INFO:type=master\n"
            + "#EXTINF:12.0,\n"
            + "c1.ts\n"
            + "#JALVILIX-SEGMENT-INFO:type=master\n"
            + "#EXTINF:8.0,\n"
            + "c2.ts\n"
            + "#EXT-X-ENDLIST\n";

    @Test
    public void groupsSegmentsIntoContentAdAndSlateBlocks() {
        M3u8Parser.Playlist playlist = new M3u8Parser().parse(VOD_PLAYLIST);

        assertTrue(playlist.isComplete());
        // Six segments give four blocks: the two ad segments join one AD block although a
        // discontinuity separates them, and c1 and c2 join one CONTENT block.
        assertEquals(4, playlist.getBlockCount());
        M3u8Parser.SegmentType[] types = {M3u8Parser.SegmentType.CONTENT, M3u8Parser.SegmentType.AD,
                M3u8Parser.SegmentType.SLATE, M3u8Parser.SegmentType.CONTENT};
        // Media starts add up every segment before the block: c0 is 10 s, then the ads add 10 + 5
        // and the slate 5, giving 0, 10, 25 and 30.
        double[] starts = {0, 10, 25, 30};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], playlist.getBlock(i).getType());
            assertEquals(starts[i], playlist.getBlock(i).getStartTime(), 0.001);
        }

        // the ad block keeps one disc per ad, each with its cue attributes
        M3u8Parser.Block ad = playlist.getBlock(1);
        // One disc per ad segment, and 10 s + 5 s gives the 15 s block duration.
        assertEquals(2, ad.getDiscCount());
        assertEquals(15.0, ad.getDuration(), 0.001);
        // Cue attributes come from the JALVILIX-STREAM-CUE line as key=value pairs and are
        // compared as strings.
        Map cue = ad.getDisc(0).getAttributes();
        assertEquals("e30", cue.get("json"));
        assertEquals("43", ad.getDisc(1).getAttributes().get("adid"));

        // only content counts on the timeline: the second content block starts at 10 s
        assertEquals(30.0, playlist.totalContentDuration(), 0.001);
        // Content time skips the ad and the slate, so only the first block's 10 s precedes the
        // last block, and 10 + 12 + 8 gives the 30 s total.
        assertEquals(10.0, playlist.getBlock(3).getContentStartTime(), 0.001);
    }

    @Test
    public void keepsTheLastBlockOfALivePlaylist() {
        M3u8Parser.Playlist playlist = new M3u8Parser().parse(VOD_PLAYLIST
                .replace("#EXT-X-PLAYLIST-TYPE:VOD\n", "").replace("#EXT-X-ENDLIST\n", ""));

        // Without EXT-X-ENDLIST the last block, c1 and c2, is still counted, so the total stays at
        // 30 s.
        assertEquals(4, playlist.getBlockCount());
        assertEquals(30.0, playlist.totalContentDuration(), 0.001);
    }
}
