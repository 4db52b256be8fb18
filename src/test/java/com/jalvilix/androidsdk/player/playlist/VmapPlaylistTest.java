/*
 * Loads a VMAP schedule from the stub host with VmapPlaylist.loadAds and checks that each break
 * becomes an ad Playable in schedule order, and that the three-argument form keeps only the
 * preroll.
 */
package com.jalvilix.androidsdk.player.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class VmapPlaylistTest {
    private static final String VMAP = "http://videoplatform.example/vast/schedule-vmap.xml";

    @Rule
    public StubServerRule servers = new StubServerRule();

    /**
     * Ad ids of the loaded Playables in list order, for comparing against the schedule.
     */
    private static List<String> adIds(ArrayList ads) {
        return ((List<Playable>) ads).stream().map(p -> p.getVast().getAdID()).collect(Collectors.toList());
    }

    @Test
    public void theBreaksOfAVmapBecomeAdPlayablesInScheduleOrderAndStartOnlyKeepsThePreroll() {
        ArrayList ads = VmapPlaylist.loadAds(VMAP, true);
        assertEquals(List.of("vmap-pre", "vmap-mid"), adIds(ads));
        Playable preroll = (Playable) ads.get(0);
        assertTrue(preroll.isAd());
        assertEquals(Playable.Format.M3U8, preroll.getFormat());
        // Duration in milliseconds, so 3000 is a 3 s preroll.
        assertEquals(3000, preroll.getAdDuration());
        assertEquals(List.of("http://videoplatform.example/track/impression?ad=vmap-pre"),
                preroll.getVast().getTrackers().get("impression"));

        // The extra true argument drops the midroll from the same schedule.
        assertEquals(List.of("vmap-pre"), adIds(VmapPlaylist.loadAds(VMAP, true, true)));
    }
}
