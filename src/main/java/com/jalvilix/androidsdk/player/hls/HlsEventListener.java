/*
 * Declares the callbacks a listener implements to hear about HLS playback and ad breaks:
 * readiness, seeks, loaded segments, block changes and timing, tracking events, played ads, ad
 * state and ad details, and updated start times and durations. Only the signatures are fixed here;
 * when and in what order each one fires is up to the code that calls it.
 */
package com.jalvilix.androidsdk.player.hls;

import java.util.Map;

import org.json.JSONObject;

public interface HlsEventListener {
    public void onReady();
    public void onSeek(double position);
    public void onAdBreakStart(double startTime, double contentTime, double contentRemainingDuration, int index, int discCount);
    public void onSegmentLoaded(double duration, int segmentCount, int startTime);
    public void onBlockChanged(int blockIndex);
    public void onBlockTiming(int blockTimeInt, double currentTime, double adDuration);
    public void onTrackingEvent(int trackingEventCount, double time, JSONObject treeInfoJsonObject);
    public void onAdPlayed(int adIdIndex, int adIdCount, double currentTime,double[] adblockDurationInt, String adIdString);
    public void onAdStateChanged(int beaconIndex, boolean beaconBool);
    public void onAdDetails(Map attributes, int adBlockCount, int timeCount, double detailsInt, double currentTimeDouble, String adIdString, double[] adblockDurationDouble, int position, double remainingTimeDouble);
    public void onTimesUpdated(double[] discStartTimes, double[] blockDurations);
}
