package com.jalvilix.androidsdk.data.analytics;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.conviva.ConvivaContentInfo;
import com.conviva.LivePass;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles reporting metrics to Conviva Live Pass feature provider
 */
public class ConvivaManager extends AnalyticsManager {

    private static String TAG = "ConvivaManager";
    private LivePassWrapper passWrapper;
    private int sessionId = -1;
    private JSONObject videoJson, metaDataJson;
    private String playUrl;
    private MediaPlayer mediaPlayer;
    private WeakReference<Context> contextRef;
    private Map metadataMap;
    private String assetName;
    private boolean sessionPending;
    private long duration;
    private int retryCount;
    private boolean seekPending;
    private String cdnName;

    /**
     * Creates a new instance of Live Pass manager
     *
     * @param aCtx application's context
     */
    public ConvivaManager(Context aCtx) {
        contextRef = new WeakReference<>(aCtx);
        passWrapper = new LivePassWrapper();
        seekPending = false;
        // This is the default CDN name that createVodSession reports. resetState clears it to an
        // empty string rather than back to this value.
        cdnName = "AKAMAI";

        // Initialize Live Pass
        passWrapper.setTraces(false); //"true" enables logs
        try {
            // obtain values from config
            String customerKey = JalvilixConfig.getInstance().conviva.getParam(JalvilixConfig.ConvivaParam.customer_key.toString());
            String gatewayUrl = JalvilixConfig.getInstance().conviva.getParam(JalvilixConfig.ConvivaParam.service_url.toString());

            // initialize with appropriate gate way url
            Map<String, String> config = new HashMap<String, String>();
            config.put("gatewayUrl", gatewayUrl);
            passWrapper.initialize(customerKey, config, aCtx);
        } catch (Exception e) {
            e.printStackTrace();
            AnvtLog.e(TAG,"Conviva Analytics Manager couldn't be initialized.");
            // The exception is rethrown after logging, so a failed Live Pass setup also fails
            // construction of this manager.
            throw e;
        }
        AnvtLog.d(TAG,"Conviva Analytics Manager is initialized.");
    }

    /**
     * Format epoch seconds to a date like "Monday , January 5, 2015"
     * @param aTime epoch time in seconds
     * @return the formatted date
     */
    private static String formatBroadcastDate(String aTime) {
        // convert to milliseconds
        long msTime = Long.parseLong(aTime) * 1000;

        // create a calendar
        Calendar cal = Calendar.getInstance();
        // The value is epoch seconds, so it is multiplied by 1000 for Calendar. A non-numeric
        // value throws NumberFormatException, which the call sites catch along with JSONException.
        // Calendar uses the device's default time zone, so the same timestamp can
        // give a different day. For example, 1420416000 is "Monday , January 5, 2015" in UTC but
        // "Sunday , January 4, 2015" in zones west of UTC.
        cal.setTimeInMillis(msTime);

        // obtain time elements
        int date = cal.get(Calendar.DATE);
        int year = cal.get(Calendar.YEAR);

        // Month and weekday names are forced to English through Locale.US, whatever the device
        // language is.
        String tmp = cal.getDisplayName(Calendar.MONTH,Calendar.LONG, Locale.US);
        String day = cal.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG, Locale.US);

        tmp += " " + String.valueOf(date) + ", " + String.valueOf(year);
        // The weekday goes first, followed by a space-comma-space separator, giving "Monday ,
        // January 5, 2015".
        tmp = day + " , " + tmp;
        return tmp;
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent aDataEvent, String aStr, Bundle bundle) {
        if (aDataEvent == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            // Obtain the new video json's information
            JSONObject aJsonObject;
            try {
                aJsonObject = new JSONObject(bundle.getString("videoJson"));
                setVideoData(aJsonObject,bundle.getString("playURL"));
            } catch (JSONException e) {
                // A parse failure leaves the previous video JSON and play URL in place.
                e.printStackTrace();
            }

        } else if (aDataEvent == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
            // obtain the new meta data json's information
            try {
                // The metadata is stored before the live session is created, because
                // createLiveSession reads it from the field.
                setMetadata(new JSONObject(bundle.getString("metaDataString")));
            } catch (JSONException e) {
                AnvtLog.e(TAG, "Can't get Linear MetaData JSON , saving an empty JSON instead");
                e.printStackTrace();
                // An empty JSON object replaces unparsable metadata, so the live session below is
                // still created, using default field values.
                setMetadata(new JSONObject());
            }
            // Given NEW_PROGRAM_METADATA, only valid for linear content, start linear session
            if (playUrl != null)
                createLiveSession(contextRef.get(),mediaPlayer,playUrl,duration);
            else
                createLiveSession(contextRef.get(),mediaPlayer,"",duration);

        }
        return false;
    }

    @Override
    public boolean onInternalEvent(SdkConstants.InternalEvent aInternEvent, Bundle aBundle) {
        // Seek event is sent when video seek was requested,
        // the next VOD session creation is skipped while a seek is pending
        if (aInternEvent == SdkConstants.InternalEvent.REQUEST_SEEK) {
            // This flag is consumed by the next createVodSession call. Repeated seek requests
            // before that call still skip only one creation.
            if (!seekPending) {
                // the seek was only requested but hasn't taken place yet, continue session
                seekPending = true;

            }
        }
        return false;
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent aVideoEvent, Bundle aBundle) {
        if (aVideoEvent == JalvilixGlobals.VideoEvent.VIDEO_PREPARED) {
            // Duration is stored on every prepared event, so a later live or VOD session reuses
            // it.
            duration = aBundle.getLong("duration");

            if (sessionPending) {
                // start session
                if (playUrl != null)
                    createVodSession(contextRef.get(),mediaPlayer,playUrl,duration);
                else
                    createVodSession(contextRef.get(),mediaPlayer,"",duration);
            }
        }

        // A new playback start ends any tracked session before a new one is built.
        if (aVideoEvent == JalvilixGlobals.VideoEvent.VIDEO_STARTED && sessionId != -1) {
            // cleanup the old session; the video data stays for the session the next prepared
            // event builds
            AnvtLog.d(TAG, "clean up upon VIDEO_STARTED");
            passWrapper.cleanupSession(sessionId);

            sessionId = -1;
        }


        if (aVideoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYLIST_COMPLETED && sessionId != -1) {
            // cleanup the old session
            AnvtLog.d(TAG, "clean up upon VIDEO_PLAYLIST_COMPLETED");
            passWrapper.cleanupSession(sessionId);

            resetState();
        }

        if (aVideoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR && sessionId != -1) {
            // issue a simple retry up to 5 times
            if (aBundle.getBoolean("canRetry") && retryCount < 5) {
                retryCount++;
            } else {
                // cleanup the old session
                AnvtLog.d(TAG, "clean up upon VIDEO_PLAYBACK_ERROR");
                // The error is reported before cleanup, while the session id is still the one
                // being reported against.
                passWrapper.reportError(sessionId, aBundle.getString("message","error"), 1);
                passWrapper.cleanupSession(sessionId);
                resetState();
            }
        }

        return false;
    }

    @Override
    public void onStop() {
        // cleanup and reset state so when we resume we can start clean
        if (sessionId >= 0) {
            passWrapper.cleanupSession(sessionId);
            resetState();
        }
    }

    @Override
    public void onPause() {
        // cleanup session so we don't continue tracking and reporting in the background,
        // remember full state
        if (sessionId >= 0) {
            // State is kept, not reset, so onStart can reopen the session with the same URL, flag
            // and duration.
            passWrapper.cleanupSession(sessionId);
        }
    }

    @Override
    public void onStart() {
        if (sessionId >= 0) {
            // start session using retained state
            openSession(playUrl,sessionPending,duration);
        }
    }

    private class LivePassWrapper {

        public void setTraces(boolean toggle) {
            LivePass.toggleTraces(toggle);
        }

        public void initialize(String key, Map confMap, Context ctx) {
            LivePass.initWithSettings(key, confMap, ctx);
        }

        public void cleanupSession(int sessionId) {
            AnvtLog.d(TAG, "Cleaning up session");
            LivePass.cleanupSession(sessionId);
        }

        public void reportError(int sessionId, String msg, int level) {
            LivePass.reportError(sessionId, msg, level);
        }

        public int createSession(Object streamer, ConvivaContentInfo contentInfo) {
            return LivePass.createSession(streamer, contentInfo);
        }

        public void setStreamMetadata(int aSessionId, Map aMetadataMap) {
            LivePass.setCurrentStreamMetadata(aSessionId, aMetadataMap);
        }
    }

    /**
     * Fields are reset to empty values rather than null, so later reads such as the has() calls
     * and string concatenation never see null.
     */
    private void resetState() {
        seekPending = false;
        videoJson = new JSONObject();
        metaDataJson = new JSONObject();
        sessionId = -1;
        // The play URL becomes an empty string, which the callers pass on as the stream URL.
        playUrl = "";
        cdnName = "";
        metadataMap = new HashMap();
        assetName = "";
        sessionPending = false;
        duration = 0;
        retryCount = 0;
    }

    /**
     * Create a new Live Pass session and associated metadata and streaming url
     *
     * @param ctx context
     * @param aMediaPlayer the media player that plays the video
     * @param pStream the content stream URL that live pass will report
     * @param duration length of video in millisecond
     * @return true if succeed, false for otherwise
     */
    protected boolean createLiveSession(Context ctx, MediaPlayer aMediaPlayer, String pStream, long duration) {
        boolean result = false;

        if (ctx != null) {
            if (pStream == null) {
                AnvtLog.e(TAG, "streamURL is null, use empty value");
                pStream = "";
            }

            Map<String, String> metaMap = new HashMap<String, String>();

            // determine carrier
            TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // When no telephony service is available, the carrier entry is simply omitted.
            if (tManager != null) {
                String carrier = tManager.getNetworkOperatorName();
                // An empty operator name is left out of the map rather than sent as a blank value.
                if (carrier != null && !carrier.equalsIgnoreCase("")) {
                    metaMap.put("carrier", carrier);
                }
            }

            metaMap.put("autoplay", "true");
            metaMap.put("connectionType", "WiFi");
            metaMap.put("contentType", "Long Form");
            // These entries are constant for every session, regardless of the actual connection or
            // stream.
            metaMap.put("streamProtocol", "HLS");
            metaMap.put("playerContext", JalvilixSDK.getSDKVersionLong());
            metaMap.put("playerVersion", JalvilixSDK.getSDKVersion());
            metaMap.put("firstRunStrategy", "none");

            // ---- Start obtaining necessary metadata information---- //
            // initialize every metadata entry to an empty string
            String rIf = "";
            String channel = "no_assetname";
            String pubDate = "";
            String showName = "";
            String episodeTitle = "";
            String seasonNumber = "";
            String tmp = "";

            // This local copy hides the field. If the field is null, the has() call throws
            // NullPointerException, and the catch below returns false before any session state
            // changes.
            JSONObject metaDataJson = this.metaDataJson;

            try {
                // Metadata fields are read only when both "event" and its "custom_metadata_map"
                // exist. Otherwise every entry keeps its default, and the channel stays
                // "no_assetname".
                if (metaDataJson.has("event") &&
                        metaDataJson.getJSONObject("event").has("custom_metadata_map")) {

                    JSONObject eventJSON = metaDataJson.getJSONObject("event");
                    JSONObject customMetaObj = eventJSON.getJSONObject("custom_metadata_map");

                    // get broadcase date
                    try {
                        if (eventJSON.has("ts_broadcast_start"))
                            pubDate = formatBroadcastDate(eventJSON.getString("ts_broadcast_start"));
                        else
                            AnvtLog.d(TAG, "Convivamanager: ts_braodcast_start/pubDate not found in meatdata JSON");
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        AnvtLog.d(TAG, "Convivamanager: ts_braodcast_start/pubDate not found in meatdata JSON");
                    }

                    // get channel name
                    try {
                        if (eventJSON.has("def_callsign"))
                            channel = eventJSON.getString("def_callsign");
                        else
                            AnvtLog.d(TAG, "Convivamanager: channel not found in meatdata JSON");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AnvtLog.d(TAG, "Convivamanager: ts_braodcast_start/pubDate not found in meatdata JSON");
                    }

                    // get rovi id as contentId
                    try {
                        if (customMetaObj.has("rovi_id"))
                            rIf = customMetaObj.getString("rovi_id");
                        else
                            AnvtLog.d(TAG, "Convivamanager: contentId/rovi_id not found in meatdata JSON");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AnvtLog.d(TAG, "Convivamanager: contentId/rovi_id not found in meatdata JSON");
                        rIf = "";
                    }

                    // get show
                    try {
                        if (eventJSON.has("def_title"))
                            showName = eventJSON.getString("def_title");
                        else
                            AnvtLog.d(TAG, "Convivamanager: shwo/def_title not found in meatdata JSON");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AnvtLog.d(TAG, "Convivamanager: shwo/def_title not found in meatdata JSON");
                    }

                    // get episodeTitle
                    try {
                        if (customMetaObj.has("rovi_long_title"))
                            episodeTitle = customMetaObj.getString("rovi_long_title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AnvtLog.d(TAG, "Convivamanager: rovi_episode_title not found in meatdata JSON");
                    }

                    // get seasonNumber
                    try {
                        if (customMetaObj.has("rovi_episode_number")) {
                            tmp = customMetaObj.getString("rovi_episode_number");

                            // extract the very first two digits to be season number
                            // if original value string is 1230, then season number would be 12
                            seasonNumber = String.valueOf(Integer.parseInt(tmp) / 100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnvtLog.d(TAG, "Unable to obtain season number");
                    }
                }

            } catch (NullPointerException npe) {    // don't process id information if metadata is null
                npe.printStackTrace();
                AnvtLog.d(TAG, "unable to obtain metadata due to null JSON Object");
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                AnvtLog.d(TAG, "unable to obtain metadata JSON Object");
            }

            metaMap.put("pubDate", pubDate);
            metaMap.put("show", showName);
            metaMap.put("contentId", rIf);
            metaMap.put("episodeName", episodeTitle);
            metaMap.put("season", seasonNumber);

            // For live content, the asset name is the channel call sign.
            String assetName;
            assetName = channel; // provide channel for linear content

            AnvtLog.d(TAG, "Conviva assetName is" + assetName);

            this.mediaPlayer = aMediaPlayer;

            this.assetName = assetName;
            this.metadataMap = metaMap;

            // The id is cleared first and then replaced by whatever openSession returns.
            if (sessionId != -1)
                passWrapper.cleanupSession(sessionId);
            sessionId = -1; // force new session
            sessionId = openSession(pStream,false, duration);

            result = true;
        } else {
            AnvtLog.e(TAG, "Context is null, can't create");
        }

        return result;
    }

    /**
     * Create a new Live Pass session and associated metadata and streaming url
     * @param ctx context
     * @param aMediaPlayer the media player that plays vod video
     * @param pStream the content stream URL that live pass will report
     * @param duration duration of video in millisecond
     * @return true if succeed, false otherwise
     */
    protected boolean createVodSession(Context ctx, MediaPlayer aMediaPlayer, String pStream, long duration) {
        boolean result = false;

        // verify that this is not a seek event
        if (seekPending) {
            // A pending seek skips exactly one session creation and then clears itself, so the
            // next prepared event creates a session normally.
            seekPending = false; // we were just expecting this value, reset
            // this is a seek, return and continue
            result = true;
        } else if (ctx != null){
            // process normally
            if (cdnName == null) {
                AnvtLog.e(TAG, "dftReportingCdnName is null, use empty value");
                cdnName = "";
            } else if (cdnName.equalsIgnoreCase("akamai")) {
                // normalize to upper case
                cdnName = "AKAMAI";
            }

            if (pStream == null) {
                AnvtLog.e(TAG, "streamURL is null, use empty value");
                pStream = "";
            }

            Map<String, String> metaMap = new HashMap<String, String>();

            // determine carrier
            TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Unlike the live path, this call has no null check on the telephony service.
            String carrier = tManager.getNetworkOperatorName();
            if (carrier != null && !carrier.equalsIgnoreCase("")) {
                metaMap.put("carrier", carrier);
            }

            metaMap.put("autoplay", "true");
            metaMap.put("connectionType", "WiFi");
            metaMap.put("contentType", "Long Form");
            metaMap.put("streamProtocol", "HLS");
            metaMap.put("playerContext", JalvilixSDK.getSDKVersionLong());
            metaMap.put("playerVersion", JalvilixSDK.getSDKVersion());
            metaMap.put("firstRunStrategy", "none");

            // ---- Start obtaining necessary metadata information---- //
            // initialize every metadata entry to an empty string
            String uploadId = "";
            String pubDate = "";
            String showName = "";
            String episodeTitle = "";
            String seasonNumber = "";

            // When the video JSON is null, every content field stays an empty string.
            if (videoJson != null) {

                // get upload id as contentId
                try {
                    if (videoJson.has("upload_id"))
                        uploadId = videoJson.getString("upload_id");
                    else
                        AnvtLog.d(TAG, "Convivamanager: contentId/upload_id not found in meatdata JSON");
                } catch (JSONException e) {
                    e.printStackTrace();
                    AnvtLog.d(TAG, "Convivamanager: contentId/upload_id not found in meatdata JSON");
                }

                // get broadcase date
                try {
                    if (videoJson.has("ts_airdate"))
                        pubDate = formatBroadcastDate(videoJson.getString("ts_airdate"));
                    else
                        AnvtLog.d(TAG, "Convivamanager: ts_airdate/pubDate not found in meatdata JSON");
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    AnvtLog.d(TAG, "Convivamanager: ts_airdate/pubDate not found in meatdata JSON");
                }

                // get show
                try {
                    if (videoJson.has("program_name"))
                        showName = videoJson.getString("program_name");
                    else
                        AnvtLog.d(TAG, "Convivamanager: show/program_description not found in meatdata JSON");
                } catch (JSONException e) {
                    e.printStackTrace();
                    AnvtLog.d(TAG, "Convivamanager: show/program_description not found in meatdata JSON");
                }


                // get episode title
                try {
                    if (videoJson.has("def_title"))
                        episodeTitle = videoJson.getString("def_title");
                    else
                        AnvtLog.d(TAG, "Convivamanager: def_title/episode title not found in meatdata JSON");
                } catch (JSONException e) {
                    e.printStackTrace();
                    AnvtLog.d(TAG, "Convivamanager: def_title/episode title not found in meatdata JSON");
                }

                // obtain season number
                try {
                    if (videoJson.has("season"))
                        seasonNumber = videoJson.getString("season");
                    else
                        AnvtLog.d(TAG, "Unable to obtain season number");
                } catch (JSONException e) {
                    e.printStackTrace();
                    AnvtLog.d(TAG, "Unable to obtain season number");
                }
            }

            metaMap.put("pubDate", pubDate);
            metaMap.put("show", showName);
            metaMap.put("contentId", uploadId);
            metaMap.put("episodeName", episodeTitle);
            metaMap.put("season", seasonNumber);

            //"[asset id] showname - Episode Title"
            String assetName;
            // The asset name has the form "[id] show - title". For example, upload_id 123, program
            // "News" and title "Ep 4" give "[123] News - Ep 4". If all three are missing, the
            // result is "[]  - ".
            assetName = "[" + uploadId + "] " + showName + " - " + episodeTitle;

            this.mediaPlayer = aMediaPlayer;

            this.assetName = assetName;
            this.metadataMap = metaMap;

            sessionId = -1; // force new session
            sessionId = openSession(pStream,true, duration);

            result = true;
        } else {
            AnvtLog.e(TAG, "context is null, abort creation");
        }
        return result;
    }

    /**
     * setter for resetting or initializing video data info
     * @param aVideoJSON the video JSON
     * @param aPlayURL the play URL
     */
    private void setVideoData(JSONObject aVideoJSON, String aPlayURL) {
        videoJson = aVideoJSON;
        playUrl = aPlayURL;
        // a VOD session is opened once the video is prepared; live ones wait for program metadata
        sessionPending = !aVideoJSON.optString("video_type").equalsIgnoreCase("2");
    }

    /**
     * setter for resetting or initializing meta data
     * @param aData the metadata JSON
     */
    private void setMetadata (JSONObject aData) {
        metaDataJson = aData;
    }

    /**
     * Creates a Live Pass session for the content info and sets its stream metadata.
     *
     * @param aURL the stream URL
     * @param aIsVOD whether the content is VOD
     * @param aDuration duration of video in millisecond
     * @return the id of the Live Pass session created
     */
    private int openSession(String aURL, boolean aIsVOD, long aDuration) {
        int result = -1;

            this.playUrl = aURL;
            Map mMetaMap = metadataMap;
            // The content info takes its asset name and metadata from the fields that the session
            // creators set just before this call.
            ConvivaContentInfo contentInfo = new ConvivaContentInfo(assetName,mMetaMap);
            contentInfo.defaultReportingCdnName = cdnName;
            contentInfo.streamUrl = playUrl;
            // The live flag is the inverse of the VOD flag. createLiveSession passes false and
            // createVodSession passes true.
            contentInfo.isLive = !aIsVOD;
            contentInfo.playerName = "Jalvilix Android";
            result = passWrapper.createSession(mediaPlayer, contentInfo);

            // try to set Content Metadata First
            try {
                Map params = new HashMap();
                // Duration is sent only when it is positive. After resetState sets it to 0, the
                // key is left out of the map entirely.
                if (aDuration > 0)
                    params.put("duration", Long.toString(aDuration));
                passWrapper.setStreamMetadata(result,params);
            } catch(Exception e) {
                AnvtLog.e(TAG, String.valueOf(ConvivaManager.class) + " session creation failure");
                e.printStackTrace();
            }

        // The session id field is set here as well as by the callers that assign the return value.
        sessionId = result;

        return result;
    }

}
