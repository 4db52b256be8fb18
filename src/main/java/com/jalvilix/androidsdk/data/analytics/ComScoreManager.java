/*
 * Translates the SDK's data, internal and video events into comScore streaming-tag calls. It
 * tracks whether playback is active, whether an ad is showing, and whether the loaded item is
 * on-demand or live. A video load resets that state and builds the label map, either from a
 * configured mapping applied to derived_metadata or from fixed VOD fields, then overlays any
 * user-supplied comScore keys. Video events then go through dispatchAdEvent to the one
 * StreamingTag. For live items the first start waits until program metadata arrives and refills
 * the map.
 */
package com.jalvilix.androidsdk.data.analytics;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.data.api.MacroManager;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.comscore.analytics.comScore;
import com.comscore.streaming.AdType;
import com.comscore.streaming.ContentType;
import com.comscore.streaming.StreamingTag;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports content and ad playback to comScore streaming analytics, using the
 * customer C2, publisher secret and metadata mapping from the comScore configuration.
 */

public class ComScoreManager extends JalvilixEventHandler {
    private static final String LOG_TAG = "ComScoreManager";

    /**
     * Latest derived_metadata from a video load or program-metadata event; buildMappedMetadata
     * looks mapped values up in it, and it is only ever replaced by a non-null object.
     */
    private JSONObject derivedMetadata;
    /**
     * The "comscore" object from the last user-data event; mergeUserData copies its keys over
     * same-named labels after each load and each program-metadata update.
     */
    private JSONObject userComscoreData;

    private static final String APP_NAME = "JalvilixAndroidApp";

    /**
     * Labels passed to every streaming-tag play call; with a mapping configured the whole map is
     * replaced, otherwise fields are put into it in place.
     */
    private HashMap metadata;

    /**
     * onDemand is true unless video_type is "2"; startPending marks a live item whose first start
     * waits for program metadata; shortForm (video_type "1") selects ShortFormOnDemand.
     */
    private boolean onDemand;
    private boolean startPending;
    private boolean shortForm;

    private StreamingTag streamingTag;

    /**
     * playing means a content part or ad has been started and not yet stopped; inAd means the
     * current or next started part is an ad.
     */
    private boolean playing = false;
    private boolean inAd = false;

    /**
     * Last ad start sent, so a resume during an ad restarts the same ad type; defaults to
     * pre-roll.
     */
    private AdEvent currentAdEvent = AdEvent.PREROLL_START;

    /**
     * Written as c5: "02" for short-form on-demand, "03" for other on-demand, "00" for live;
     * c9Value is written unchanged as c9.
     */
    private String contentTypeCode ="00";
    private String c9Value = "*null";

    private enum AdEvent{
        PREROLL_START,
        MIDROLL_START,
        POST_ROLL_START,
        AD_STOP,
        CONTENT_START,
        CONTENT_STOP
    }

    /**
     * The comScore singleton gets its context, C2, publisher secret and app name before any
     * tagging, then is put in the foreground with auto-update every 10 seconds.
     */
    public ComScoreManager(Context context) {
        comScore.setAppContext(context);
        comScore.setCustomerC2(JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.c2.toString()));
        comScore.setPublisherSecret(JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.publisher_secret.toString()));
        comScore.setAppName(APP_NAME);
        streamingTag = new StreamingTag();
        // set some initial content metadata
        metadata = new HashMap();

        // set flag playing to false
        playing = false;

        // start foreground tracking
        notifyEnterForeground();
        // Enable ComScore automatic update
        setAutoUpdate(10, true);

        AnvtLog.d(LOG_TAG, "ComScore Analytics Manager is initialized.");
    }

    /**
     * adEvent matches one branch. Ad starts record currentAdEvent and use the on-demand linear ad
     * types, also for live items; AD_STOP and CONTENT_STOP both just stop the tag.
     */
    private void dispatchAdEvent(AdEvent adEvent) {
        AnvtLog.d(LOG_TAG, "ComScore streaming tag event: " + adEvent.toString() + " fired.");

        if (adEvent == AdEvent.PREROLL_START) {
            currentAdEvent = adEvent;
            fireAdStart(AdType.LinearOnDemandPreRoll);
        }
        if (adEvent == AdEvent.MIDROLL_START) {
            currentAdEvent = adEvent;
            fireAdStart(AdType.LinearOnDemandMidRoll);
        }
        if (adEvent == AdEvent.POST_ROLL_START) {
            currentAdEvent = adEvent;
            fireAdStart(AdType.LinearOnDemandPostRoll);
        }
        if (adEvent == AdEvent.AD_STOP) {
            fireVideoStop();
        }
        if (adEvent == AdEvent.CONTENT_START) {
            fireVideoStart();
        }
        if (adEvent == AdEvent.CONTENT_STOP) {
            fireVideoStop();
        }
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent dataEvent, String message, Bundle dataBundle) {
        if (dataEvent == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            try {
                onVideoLoaded(new JSONObject(dataBundle.getString("videoJson")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (dataEvent == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
            handleProgramMetadata(dataBundle.getString("metaDataString"));
        }

        return false;
    }

    @Override
    public boolean onInternalEvent(SdkConstants.InternalEvent internalEvent, Bundle extras) {
        // Broadcast ads only matter for live items: if content is running it is stopped and a
        // mid-roll started. inAd is set even when nothing plays, so a pending live start in
        // handleProgramMetadata begins as a mid-roll.
        if (internalEvent == SdkConstants.InternalEvent.EVENT_NEW_BROADCAST_AD) {
            if (onDemand)
                return false;
            if(playing)
            {
                dispatchAdEvent(AdEvent.CONTENT_STOP);
                dispatchAdEvent(AdEvent.MIDROLL_START);
            }
            inAd = true;
        } else if (internalEvent == SdkConstants.InternalEvent.EVENT_USER_DATA) {
            // Only the "comscore" sub-object is kept; optJSONObject returns null when it is
            // absent, which drops earlier user data. It takes effect at the next load or
            // program-metadata update.
            String userData = extras.getString("userData");
            if (userData != null) {
                try {
                    userComscoreData = new JSONObject(userData).optJSONObject("comscore");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return super.onInternalEvent(internalEvent, extras);
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent videoEvent, Bundle extras) {
        // A repeated start while playing is ignored. Live items do nothing here; their start comes
        // from handleProgramMetadata.
        if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_STARTED) {
            if (playing) {
                return super.onVideoEvent(videoEvent, extras);
            }
            if (onDemand) {
                if (inAd)
                {
                    dispatchAdEvent(AdEvent.PREROLL_START);
                    inAd = true;
                }
                else
                    dispatchAdEvent(AdEvent.CONTENT_START);
                playing = true;
            }
        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PREPARED) {
            comScore.onUxActive();
        } else if (videoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED) {
            // A running ad is stopped first; live then starts content here, while on-demand
            // reaches the check below and starts content even if no ad was running.
            if (inAd && playing) {
                inAd = false;
                dispatchAdEvent(AdEvent.AD_STOP);
                if (!onDemand)
                    dispatchAdEvent(AdEvent.CONTENT_START);
            }
            if (onDemand) {
                dispatchAdEvent(AdEvent.CONTENT_START);
            }
        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_ENDED) {
            // Stops the ad or content part, clears inAd after an ad, and marks the UX inactive.
            playing = false;
            if (inAd) {
                dispatchAdEvent(AdEvent.AD_STOP);
                // the ad is over; the item that starts next is content unless its ad is announced
                inAd = false;
            }
            else {
                dispatchAdEvent(AdEvent.CONTENT_STOP);
            }
            comScore.onUxInactive();
        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR) {
            // Stops only if something is playing, then always marks the UX inactive.
            if (inAd && playing) {
                dispatchAdEvent(AdEvent.AD_STOP);
            }
            else if(playing) {
                dispatchAdEvent(AdEvent.CONTENT_STOP);
            }
            playing = false;
            comScore.onUxInactive();
        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PAUSED) {
            // Unlike errors, a pause stops the tag without checking playing.
            if (inAd) {
                dispatchAdEvent(AdEvent.AD_STOP);
            }
            else
                dispatchAdEvent(AdEvent.CONTENT_STOP);
            playing = false;
        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_RESUMED) {
            // Example: paused during a mid-roll, so inAd is true and currentAdEvent is
            // MIDROLL_START; resuming fires a new mid-roll start.
            if (!inAd)
                dispatchAdEvent(AdEvent.CONTENT_START);
            else
                dispatchAdEvent(currentAdEvent);
            playing = true;
        } else if (videoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED) {
            // The type extra is compared case-insensitively with "midroll", "postroll" and
            // "preroll"; any other value or null starts nothing. A running ad is stopped before
            // the new one starts.
            if (playing && !inAd) {
                String adtype = extras.getString("type");
                if ( adtype != null ) {
                    if ( adtype.equalsIgnoreCase("midroll") ) {
                        dispatchAdEvent(AdEvent.MIDROLL_START);
                    }
                    if ( adtype.equalsIgnoreCase("postroll") ) {
                        dispatchAdEvent(AdEvent.POST_ROLL_START);
                    }
                    if ( adtype.equalsIgnoreCase("preroll") ) {
                        dispatchAdEvent(AdEvent.PREROLL_START);
                    }
                }
            }
            else if (inAd && playing) {
                dispatchAdEvent(AdEvent.AD_STOP);
                String adtype = extras.getString("type");
                if ( adtype != null ) {
                    if ( adtype.equalsIgnoreCase("midroll") ) {
                        dispatchAdEvent(AdEvent.MIDROLL_START);
                    }
                    if ( adtype.equalsIgnoreCase("postroll") ) {
                        dispatchAdEvent(AdEvent.POST_ROLL_START);
                    }
                    if ( adtype.equalsIgnoreCase("preroll") ) {
                        dispatchAdEvent(AdEvent.PREROLL_START);
                    }
                }
            }
            // Set even when nothing is playing, so a later on-demand VIDEO_STARTED begins as a
            // pre-roll.
            inAd = true;
        }
        return super.onVideoEvent(videoEvent, extras);
    }

    @Override
    public void onAppBackgrounded() {
        notifyExitForeground();
    }

    @Override
    public void onAppForegrounded() {
        notifyEnterForeground();
    }

    private void notifyEnterForeground() {
        comScore.onEnterForeground();
    }

    private void notifyExitForeground() {
        comScore.onExitForeground();
    }

    /**
     * Missing program_name or upload_id become ""; def_title supplies both c8 and ns_st_pr, and
     * c3, c4 and ns_st_pu come from the comScore config.
     */
    private void fillVodMetadata(JSONObject videoObj) {
        String pr = "";
        String c6 = "";
        try {
            pr = videoObj.has("program_name") ? videoObj.getString("program_name") : "";
            c6 = videoObj.has("upload_id") ? videoObj.getString("upload_id") : "";
        } catch (JSONException e) {
            AnvtLog.e(LOG_TAG, "Can't get metadata for VOD");
            e.printStackTrace();
        }
        metadata.put("ns_st_ci", c6);
        metadata.put("c3", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.c3.toString()));
        metadata.put("c4", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.c4.toString()));
        metadata.put("c5", contentTypeCode);
        metadata.put("c6", pr);
        metadata.put("c8", videoObj.optString("def_title", "*null"));
        metadata.put("c9", c9Value);
        metadata.put("ns_st_pu", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.brandname.toString()));
        metadata.put("ns_st_pr", videoObj.optString("def_title", "*null"));
        metadata.put("ns_st_ep", videoObj.optString("episode_no", "*null"));
    }

    /**
     * Resets per-item state before classifying. Example: video_type "1" gives on-demand short form
     * with c5 "02", "2" gives live with "00" and startPending, and any other value, or none, gives
     * "03".
     */
    private  void onVideoLoaded(JSONObject videoObj)
    {
        metadata.clear();
        playing = false;
        inAd = false;
        String videoType = videoObj.optString("video_type");
        onDemand = true;
        shortForm = false;
        if(videoType.equalsIgnoreCase("2")) {
            onDemand = false;
            contentTypeCode = "00";
        }
        if(onDemand) {
            if(videoType.equalsIgnoreCase("1")) {
                shortForm = true;
                contentTypeCode = "02";
            }
            else {
                shortForm = false;
                contentTypeCode = "03";
            }
        }
        else {
            // live playback starts once program metadata arrives
            startPending = true;
        }

        // With a mapping configured but no derived_metadata, the map stays cleared apart from
        // merged user data.
        if (JalvilixConfig.getInstance().comscore.mapping != null) {
            JSONObject derivedMetadata = null;
            if (videoObj.optJSONObject("derived_metadata") != null)
                derivedMetadata = videoObj.optJSONObject("derived_metadata");
            if(derivedMetadata != null)
            {
                synchronized (this) {
                    this.derivedMetadata = derivedMetadata;
                }
                metadata = buildMappedMetadata(JalvilixConfig.getInstance().comscore.mapping);
            }
        } else
            fillVodMetadata(videoObj);
        mergeUserData();
    }

    /**
     * Values are read with optString, so they are stored as strings and overwrite any label with
     * the same key.
     */
    private void mergeUserData() {
        if (userComscoreData != null) {
            Iterator keyIter = userComscoreData.keys();
            while (keyIter.hasNext()) {
                String key = (String) keyIter.next();
                metadata.put(key, userComscoreData.optString(key));
            }
        }
    }

    /**
     * Each mapping entry names a label and a source key. Example: mapping {"c6":"show"} with
     * derived {"show":"News"} stores expandMacros("News"); if "show" is absent,
     * expandMacros("show") is stored. Without a MacroManager the result is empty.
     */
    private HashMap buildMappedMetadata(JSONObject mapping) {
        HashMap mappedMetadata = new HashMap();
        MacroManager m = MacroManager.getInstance();
        if(m == null) AnvtLog.e(LOG_TAG, "MacroManager is null");
        else {
            Iterator keyIter = mapping.keys();
            while (keyIter.hasNext()) {
                String key = (String) keyIter.next();
                String value = mapping.optString(key);
                if (derivedMetadata.optString(value, null) != null)
                    value = derivedMetadata.optString(value, null);
                mappedMetadata.put(key, m.expandMacros(value));
            }
        }

        return mappedMetadata;
    }

    /**
     * The payload may wrap its fields in an "event" object, which is unwrapped before
     * derived_metadata is read; a parse error skips the map update but user data is still merged
     * and the pending start still runs.
     */
    private void handleProgramMetadata(String metaDataString) {
        try {
            JSONObject metaDataJson = new JSONObject(metaDataString);
            if (JalvilixConfig.getInstance().comscore.mapping != null) {
                JSONObject derivedMetadata = null;

                if (metaDataJson.optJSONObject("event") != null)
                    metaDataJson = metaDataJson.optJSONObject("event");

                if (metaDataJson.optJSONObject("derived_metadata") != null)
                    derivedMetadata = metaDataJson.optJSONObject("derived_metadata");
                if(derivedMetadata != null)
                {
                    synchronized (this) {
                        this.derivedMetadata = derivedMetadata;
                    }
                }
                // The map is rebuilt even when no new derived_metadata arrived, reusing the
                // previous derivedMetadata when there is one.
                if (this.derivedMetadata != null)
                    metadata = buildMappedMetadata(JalvilixConfig.getInstance().comscore.mapping);
            }
            else {
                populateLiveMetadata(metaDataString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mergeUserData();
        // Only live loads set startPending, so this starts live tagging once per load: a mid-roll
        // if a broadcast ad was announced, otherwise content.
        if(startPending)
        {
            if(inAd) {
                dispatchAdEvent(AdEvent.MIDROLL_START);
            }
            else{
                dispatchAdEvent(AdEvent.CONTENT_START);
            }
            startPending = false;
            playing = true;
        }

    }

    private void setAutoUpdate(int intervalSeconds, boolean autoClose){
        comScore.enableAutoUpdate(intervalSeconds, autoClose);
    }

    private void fireVideoStop() {
        AnvtLog.d(LOG_TAG, "Firing video stop event");
        streamingTag.stop();
    }

    /**
     * The content type comes from the flags set in onVideoLoaded; live ignores shortForm.
     */
    private void fireVideoStart() {
        AnvtLog.d(LOG_TAG, "Firing video start event with metadata: " + metadata);
        if(onDemand) {
            if(shortForm)
                streamingTag.playVideoContentPart(metadata, ContentType.ShortFormOnDemand);
            else
                streamingTag.playVideoContentPart(metadata, ContentType.LongFormOnDemand);
        }
        else {
            streamingTag.playVideoContentPart(metadata, ContentType.Live);
        }
        playing = true;
    }


    private void fireAdStart(AdType adType){
        AnvtLog.d(LOG_TAG, "Firing ad start event: " + metadata);
        streamingTag.playVideoAdvertisement(metadata, adType);
        playing = true;
    }

    /**
     * Reads event.custom_metadata_map; absent fields keep "*null", and values read before an
     * exception are still used. rovi_id fills ns_st_ci, while c3 comes from config.
     * rovi_episode_title fills both ns_st_pr and c8.
     */
    private void populateLiveMetadata(String event_meta_data) {
        String c6 = "*null";
        String c3 = "*null";
        String ep = "*null";
        String pr = "*null";
        try {
            JSONObject metaData = new JSONObject(event_meta_data);

            if ( metaData.has("event") && metaData.getJSONObject("event").has("custom_metadata_map") )
            {
                JSONObject metaDataObj = metaData.getJSONObject("event").getJSONObject("custom_metadata_map");
                if(metaDataObj.has("rovi_id"))
                    c3 = metaDataObj.getString("rovi_id");
                if(metaDataObj.has("rovi_long_title"))
                    c6 = metaDataObj.getString("rovi_long_title");
                ep = metaDataObj.optString("rovi_episode_number", "*null");
                pr = metaDataObj.optString("rovi_episode_title", "*null");
            }
        } catch (JSONException | NullPointerException e) {
            AnvtLog.e(LOG_TAG, "Can't get metadata for Live");
            e.printStackTrace();
        }
        metadata.put("ns_st_ci", c3);
        metadata.put("ns_st_pu", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.brandname.toString()));
        metadata.put("ns_st_ep", ep);
        metadata.put("ns_st_pr", pr);
        metadata.put("c3", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.c3.toString()));
        metadata.put("c4", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.c4.toString()));
        metadata.put("c5", contentTypeCode);
        metadata.put("c6", c6);
        metadata.put("c8", pr);
        metadata.put("c9", c9Value);
    }

}
