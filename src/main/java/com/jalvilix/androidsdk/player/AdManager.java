/*
 * Tracks one VAST ad at a time and turns player events into tracking pings. An ad arrives as JSON
 * through onInternalEvent, is parsed and handed to loadAd, which sets the progress state to NEW.
 * onVideoEvent then moves the state through STARTED and the three quartiles as playhead events
 * cross thresholds it computes per ad. It finishes the ad when an ad boundary, content start or
 * video end is seen. Each milestone goes through sendPing, which publishes one ping request per
 * tracker URL, and the quartile and complete milestones also publish an internal progress event. A
 * single ReentrantLock serializes the event handlers, the click-through lookup and changes to the
 * ad reference.
 */
package com.jalvilix.androidsdk.player;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.VastAd;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager extends BaseComponent implements SdkConstants.InternalEventListener,JalvilixGlobals.JalvilixVideoEventListener {
    private final String tag = AdManager.class.getSimpleName();
    /**
     * The lock must be reentrant because onInternalEvent holds it while calling loadAd, which
     * locks it again on the same thread.
     */
    private ReentrantLock lock = null;
    private VastAd vastAd;
    /**
     * -1 means no playhead has been seen since the ad was loaded; the first VIDEO_PLAYHEAD event
     * after start fills it in.
     */
    private long startTime = -1;
    private long playhead;
    /**
     * COMPLETE is the idle value: loadAd moves it to NEW, and completion or reset returns it to
     * COMPLETE.
     */
    private AdState adState = AdState.COMPLETE;

    /**
     * Declared in playback order; within one ad the state only moves forward until loadAd sets NEW
     * again.
     */
    private enum AdState {
        NEW,STARTED,FIRST_QUARTILE,MIDPOINT,THIRD_QUARTILE,COMPLETE
    }

    /**
     * Playhead values past which the first quartile, midpoint and third quartile count as reached,
     * filled once per ad from startTime and the ad duration.
     */
    private long quartileTimes[] = new long[3];

    protected AdManager() {
        lock = new ReentrantLock();
    }

    /**
     * Replaces the current ad and rearms tracking, or returns false and changes nothing if the
     * component is closed. The previous ad is dropped without pings, so a caller that wants its
     * remaining events sent must do that first, as onInternalEvent does.
     */
    protected boolean loadAd(VastAd vastAd) {
        boolean success;
        if (isClosed()) {
            AnvtLog.e(tag, getClass() + " is called after being closed.");
            success = false;
        } else {
            lock.lock();

            try {
                this.vastAd = vastAd; } finally {
                lock.unlock();
            }
            // Clearing startTime makes the next playhead event recompute the quartile thresholds
            // for this ad.
            startTime = -1;
            adState = AdState.NEW;
            success = true;
        }
        return success;
    }

    /**
     * Maps player events to VAST milestones while holding the lock. Pause and resume ping whenever
     * they occur. Start pings are sent only on an ad boundary while the ad is NEW. A later ad
     * boundary, content start or video end finishes the ad, and playhead events advance the
     * quartiles. Always returns false.
     */
    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent videoEvent, Bundle extras) {
        boolean swallowed = false;
        if (!isClosed()) {
            lock.lock();
            try {
                if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PAUSED) {
                    sendPing("pause");
                } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_RESUMED) {
                    sendPing("resume");
                } else if (videoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED && vastAd != null && adState == AdState.NEW) {
                    sendPing("creativeView");
                    sendPing("impression");
                    sendPing("start");
                    adState = AdState.STARTED;
                } else if ((videoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED || videoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED
                        || videoEvent == JalvilixGlobals.VideoEvent.VIDEO_ENDED) && vastAd != null) {
                    // After a full third quartile only complete is left; from any earlier state
                    // fireRemainingEvents sends the skipped milestones in one burst.
                    if (adState == AdState.THIRD_QUARTILE) {
                        sendPing("complete");
                        adState = AdState.COMPLETE;
                        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_AD_COMPLETE, null);
                    } else {
                        fireRemainingEvents();
                    }
                    // Dropping the ad makes later boundary events fall through, so completion is
                    // reported once per ad.
                    vastAd = null;
                } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) {
                    // Extras must be non-null here, and ots takes precedence over ts when both are
                    // present.
                    if (extras.containsKey("ots")) {
                        playhead = extras.getLong("ots");
                    } else {
                        playhead = extras.getLong("ts");
                    }

                    if (adState == AdState.STARTED && vastAd != null) {
                        // The first playhead event after start only records the baseline, so no
                        // quartile can fire on it. Example: startTime 1000 and duration 30 give
                        // interval 7 by integer division and thresholds 1007, 1014 and 1021.
                        if (startTime == -1) {
                            startTime = playhead;
                            int interval = vastAd.getDuration() / 4;
                            for (int i = 0; i < 3; i++) {
                               quartileTimes[i] = startTime + ((i + 1) * interval);
                            }
                            AnvtLog.d("VAST_TS","SET TS \t"+playhead+" "+quartileTimes[0]+" | "+quartileTimes[1]+" | "+quartileTimes[2]+"\t"+vastAd.getDuration());
                        } else if (playhead > (quartileTimes[0])) {
                            adState = AdState.FIRST_QUARTILE;
                            sendPing("firstQuartile");
                            AnvtLog.d("VAST_TS","1/4\t"+playhead+" "+quartileTimes[0]+" | "+quartileTimes[1]+" | "+quartileTimes[2]+"\t"+vastAd.getDuration());
                            JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_AD_25_PERCENT,null);
                        }
                    } else if (playhead > (quartileTimes[1]) && vastAd != null && adState == AdState.FIRST_QUARTILE) {
                        adState = AdState.MIDPOINT;
                        sendPing("midpoint");
                        AnvtLog.d("VAST_TS","2/4\t"+playhead+" "+quartileTimes[0]+" | "+quartileTimes[1]+" | "+quartileTimes[2]+"\t"+vastAd.getDuration());
                        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_AD_50_PERCENT,null);
                    } else if (playhead > (quartileTimes[2]) && vastAd != null && adState == AdState.MIDPOINT) {
                        adState = AdState.THIRD_QUARTILE;
                        sendPing("thirdQuartile");
                        AnvtLog.d("VAST_TS","3/4\t"+playhead+" "+quartileTimes[0]+" | "+quartileTimes[1]+" | "+quartileTimes[2]+"\t"+vastAd.getDuration());
                        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_AD_75_PERCENT,null);
                    }
                }
            } finally {
                lock.unlock();
            }
        }
        return swallowed;
    }

    /**
     * Sends, in order, every milestone not yet sent for the current ad and then complete, leaving
     * the state COMPLETE. Each if tests the state left by the one above, so the chain falls
     * through from wherever the ad stopped; from MIDPOINT it sends thirdQuartile and goes straight
     * to COMPLETE. The caller must hold the lock and have a non-null vastAd.
     */
    private void fireRemainingEvents() {
        AnvtLog.d(tag, "Hurry Vast mediaTS:" + (playhead-startTime) + " dur" + vastAd.getDuration()+" state"+adState);
        if(adState == AdState.NEW){
            sendPing("creativeView");
            sendPing("impression");
            sendPing("start");
            adState = AdState.STARTED;
            AnvtLog.d(tag,"Vast push started.");
        }

        if(adState == AdState.STARTED){
            sendPing("firstQuartile");
            adState = AdState.FIRST_QUARTILE;
            AnvtLog.d(tag,"Vast push firstQuartile.");
            JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_AD_25_PERCENT,null);
        }

        if(adState == AdState.FIRST_QUARTILE){
            sendPing("midpoint");
            adState = AdState.MIDPOINT;
            AnvtLog.d(tag,"Vast push midpoint.");
            JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_AD_50_PERCENT,null);
        }

        if(adState == AdState.MIDPOINT){
            sendPing("thirdQuartile");
            adState = AdState.COMPLETE;
            AnvtLog.d(tag,"Vast push thirdQuartile.");
            JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_AD_75_PERCENT,null);
        }

        sendPing("complete");
        AnvtLog.d(tag,"Vast push complete.");
        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_AD_COMPLETE,null);
        adState = AdState.COMPLETE;
    }

    /**
     * Handles ads arriving as JSON under the vast key, and click reports. An ad that is still
     * loaded first gets its remaining milestones, so its trackers see a full sequence. A parse
     * failure is logged and no new ad is loaded. Always returns false.
     */
    @Override
    public boolean onInternalEvent(SdkConstants.InternalEvent event, Bundle  extras) {
        boolean consumed = false;
        if (!isClosed()) {
            lock.lock();
            try {
                if (event == SdkConstants.InternalEvent.EVENT_INCOMING_VAST_AD) {
                    if (vastAd != null){ //If there was already a VAST Ad in process
                        fireRemainingEvents();
                    }
                    String rawJson = extras.getString("vast");
                    try {
                        JSONObject jsonVast = new JSONObject(rawJson);
                        VastAd vastAd = new VastAd(jsonVast);
                        // loadAd locks again; this works because this thread already holds the
                        // reentrant lock.
                        loadAd(vastAd);
                    } catch (JSONException e) {
                        AnvtLog.e(tag, "Unable to parse vast json: " + e.getLocalizedMessage() + "\t\t" + rawJson);
                    }
                }else if(event == SdkConstants.InternalEvent.EVENT_VAST_CLICKED){
                    // sendPing lowercases the name, so this looks up the clicktracking tracker
                    // list.
                    sendPing("ClickTracking");
                }
            } finally {
                lock.unlock();
            }
        }
        return consumed;
    }

    /**
     * Publishes one EVENT_PING_REQUEST per URL listed under the lowercased event name, each bundle
     * carrying reason and url. It does nothing without an ad and only logs when no tracker list
     * exists. Locale.US keeps the key the same on devices whose default locale lowercases letters
     * differently.
     */
    private void sendPing(String event) {
        if (vastAd != null && event != null) {
            String lcEvent = event.toLowerCase(Locale.US);
            if (vastAd.getTrackers() ==null || vastAd.getTrackers().get(lcEvent) == null){
                AnvtLog.i(tag,"Cannot ping "+lcEvent+"Event tracker not found.");
            }else{
                for(String url : (ArrayList<String>) vastAd.getTrackers().get(lcEvent)){
                    Bundle bundle = new Bundle();
                    bundle.putString("reason",lcEvent);
                    bundle.putString("url",url);
                    AnvtLog.d(tag,"Ping for "+lcEvent);
                    JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_PING_REQUEST,bundle);
                }
            }

        }

    }

    /**
     * Returns the first URL listed under clickthrough for the loaded ad. It returns null when the
     * component is closed, no ad is loaded, or the list is missing or empty.
     */
    protected String getClickThroughUrl() {
        String clickThroughUrl = null;
        if (isClosed()) {
            AnvtLog.e(tag, getClass() + " is called after being closed.");
        } else {
            lock.lock();
            String event = "ClickThrough".toLowerCase(Locale.US);
            try {
                ArrayList<String> clickThroughs = vastAd == null ? null : (ArrayList<String>) vastAd.getTrackers().get(event);
                if (clickThroughs != null && clickThroughs.size() > 0){
                    clickThroughUrl = clickThroughs.get(0);
                }
            } finally {
                lock.unlock();
            }
        }
        return clickThroughUrl;
    }

    @Override
    public void close() {
        reset();
        super.close();
    }

    /**
     * Drops the ad without sending its pending pings and returns the state to the idle value
     * COMPLETE.
     */
    @Override
    public void reset() {
        lock.lock();
        try {
            vastAd = null;
        }
        finally {
            lock.unlock();
        }
        adState = AdState.COMPLETE;
    }

}
