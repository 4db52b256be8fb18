/*
 * Sends video-view pings to a URL handed over by an internal event, spaced at growing amounts of
 * real content playback measured from playhead updates. onInternalEvent stores the URL.
 * onVideoEvent turns small playhead steps into accumulated time and fires a ping each time the
 * next threshold is reached. reset clears the URL and all counters.
 */
package com.jalvilix.androidsdk.data.analytics;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;

public class SmartXmlTracker extends JalvilixEventHandler {
    private static final String tag = SmartXmlTracker.class.getSimpleName();

    private String videoViewUrl;
    private long lastPlayheadMs;        //the most recent position value passed by the player
    private long accumulatedMs;         //count of time accumulated
    private int pingCount;              //the number of pings made so far
    /**
     * Seconds of counted content playback needed before each ping; after the last entry, every
     * further ping waits 300 s.
     */
    private int[] pingThresholds = { 0, 5, 10, 15, 30, 60, 120, 180, 300 };

    public SmartXmlTracker() {
        reset();
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle args) {
        if (event == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) {
            if (!args.getBoolean("curIsAd") && videoViewUrl != null) {
                long ts = args.getLong("ts");

                // A step over 500 ms in either direction is taken as a seek and only moves the
                // reference point; the first update after reset, with lastPlayheadMs at -1, is
                // dropped this way for any ts above 499.
                if (Math.abs(ts - lastPlayheadMs) > 500) {
                    // the player is seeking or glitching
                    lastPlayheadMs = ts;
                } else {
                    // add delta to our accumulator
                    accumulatedMs += ts - lastPlayheadMs;
                    lastPlayheadMs = ts;

                    // when accumulated time threshold expires, do the ping
                    int ndx = Math.min(pingCount, (pingThresholds.length - 1));
                    long thold = pingThresholds[ndx];
                    // Integer division floors, so 4 999 ms counts as 4 s and does not reach the 5
                    // s threshold.
                    if ((accumulatedMs / 1000)  >= thold) {
                        String init = (pingCount == 0) ? "1" : "0";
                        String cumulative = pingThresholds[ndx] + "";
                        String reportUrl = videoViewUrl + "&init=" + init + "&ct=" + cumulative;

                        // reset the counter
                        accumulatedMs = 0;
                        pingCount++;
                        // send the ping
                        JalvilixNetwork.wgetText(reportUrl, 1);
                        AnvtLog.i(tag,"SmartXML ping: video view "+ reportUrl);
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onInternalEvent(SdkConstants.InternalEvent event, Bundle data) {
        if (event == SdkConstants.InternalEvent.EVENT_SMART_XML) {
            String type = data.getString("type", "");

            // Only the videoView type sets the URL; a missing url clears it and stops the pings
            // without resetting the counters.
            if (type.equalsIgnoreCase("videoView")) videoViewUrl = data.getString("url", null);

            AnvtLog.d(tag, "SS Param " + type + "\turl" + data.getString("url", null));
        }

        return false;
    }

    public void reset() {
        lastPlayheadMs = -1;
        videoViewUrl = null;
        accumulatedMs = 0;
        pingCount = 0;
    }
}
