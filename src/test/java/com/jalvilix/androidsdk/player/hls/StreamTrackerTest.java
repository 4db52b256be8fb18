/*
 * Checks how StreamTracker handles seeks over the VOD playlist from M3u8ParserTest: 10 s of
 * content, a 15 s ad, a 5 s slate, then 20 s of content. Seek targets are content-timeline seconds
 * that the tracker maps to media positions. The Recorder logs each position passed to
 * onSegmentLoaded, which is how the tests see where the tracker moves playback, while
 * updatePosition feeds it the current media position.
 */
package com.jalvilix.androidsdk.player.hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvilix.androidsdk.integration.JalvilixConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class StreamTrackerTest {
    @Rule
    public StubServerRule servers = new StubServerRule();

    /**
     * Media positions in the order onSegmentLoaded reported them.
     */
    private final List<Double> seeks = new ArrayList<>();
    private StreamTracker tracker;

    @Before
    public void setUp() {
        // the tracker reads the grace period rules from the SDK config (30 s)
        JalvilixConfig.createNew(RuntimeEnvironment.getApplication(), "stationkey", "stationsecret", null);
        // Needs the config created just above, and each test gets a new tracker.
        tracker = new StreamTracker(new M3u8Parser().parse(M3u8ParserTest.VOD_PLAYLIST), new Recorder());
    }

    @Test
    public void forwardSeekPastAnUnwatchedAdPlaysTheAdFirstOnceTheGracePeriodIsOver() {
        // Playback starts inside the first content block, before the ad at media 10 s.
        tracker.updatePosition(1.0);

        // timeline 20 s lies 10 s into the last content block, which starts at media 30 s;
        // within the grace period the seek goes straight there
        assertFalse(tracker.seek(20.0));
        assertEquals(Arrays.asList(40.0), seeks);

        seeks.clear();
        // graceElapsed is set directly past the 30 s grace period instead of waiting it out.
        tracker.graceElapsed = 31;
        assertTrue(tracker.seek(20.0));
        // Playback is sent to the start of the ad block at media 10 s instead of to the target.
        assertEquals(Arrays.asList(10.0), seeks);

        // the target is reached once the ad block has played
        tracker.updatePosition(11.0);
        // 11 s is inside the ad; 26 s is past its end at 25 s, so the tracker then moves on to the
        // saved target at media 40 s.
        tracker.updatePosition(26.0);
        assertEquals(Arrays.asList(10.0, 40.0), seeks);
    }

    @Test
    public void aSeekDuringThePostrollIsRefused() {
        tracker = new StreamTracker(new M3u8Parser().parse("#EXTM3U\n"
                + "#JALVILIX-SEGMENT-INFO:type=master\n#EXTINF:10.0,\nc0.ts\n#EXT-X-DISCONTINUITY\n"
                + "#JALVILIX-SEGMENT-INFO:type=ad\n#EXTINF:10.0,\na0.ts\n#EXT-X-ENDLIST\n"), new Recorder());
        // Media 12 s lies inside the final ad block, 10 s to 20 s, which is the postroll.
        tracker.updatePosition(12.0);

        // A seek back to content 5 s is refused while the postroll plays.
        assertFalse(tracker.seek(5.0));
    }

    /**
     * Implements every listener callback but records only the onSegmentLoaded positions into
     * seeks; all the others do nothing.
     */
    private class Recorder implements HlsEventListener {
        public void onSegmentLoaded(double position, int fromBlock, int toBlock) { seeks.add(position); }
        public void onReady() { }
        public void onSeek(double position) { }
        public void onAdBreakStart(double startTime, double contentTime, double contentRemainingDuration, int index, int discCount) { }
        public void onBlockChanged(int blockIndex) { }
        public void onBlockTiming(int blockTimeInt, double currentTime, double adDuration) { }
        public void onTrackingEvent(int trackingEventCount, double time, JSONObject treeInfoJsonObject) { }
        public void onAdPlayed(int adIdIndex, int adIdCount, double currentTime, double[] durations, String type) { }
        public void onAdStateChanged(int beaconIndex, boolean beaconBool) { }
        public void onAdDetails(Map attributes, int adBlockCount, int timeCount, double detailsInt, double currentTimeDouble, String adIdString, double[] durations, int position, double remainingTimeDouble) { }
        public void onTimesUpdated(double[] discStartTimes, double[] blockDurations) { }
    }
}
