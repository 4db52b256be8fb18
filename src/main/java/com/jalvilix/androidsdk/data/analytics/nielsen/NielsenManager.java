/*
 * Feeds player, data and ID3 events into the Nielsen AppSdk. The constructor creates the AppSdk
 * from four configuration parameters. Data events fill ChannelState with a channel-name JSON and a
 * metadata JSON mapped through configuration. startNielsen hands these to play and loadMetadata,
 * and the started flag keeps play and stop paired. Video events start or stop the session and
 * forward playhead positions. ID3 payloads are forwarded only while the session is started.
 * handleRequest reads or sets the user's opt-out URL.
 */
package com.jalvilix.androidsdk.data.analytics.nielsen;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.data.analytics.AnalyticsPlugin;
import com.jalvilix.androidsdk.data.analytics.JalvilixEventHandler;
import com.jalvilix.androidsdk.data.api.MacroManager;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenManager extends JalvilixEventHandler implements IAppNotifier {
    /**
     * How long after VIDEO_LOAD_SUCCESS a playhead event may arrive while not started before it
     * starts the session itself.
     */
    private static final long playheadTimeoutMs = 15000;

    /**
     * A weak reference does not keep the Context alive. If the Context is already gone at
     * construction, appSdk stays null and the start, stop, playhead and ID3 paths all skip the
     * SDK.
     */
    private final WeakReference contextRef;
    private AppSdk appSdk;
    private ChannelState channelState = new ChannelState();
    /**
     * True from play until stop. It blocks a second play and gates playhead and ID3 forwarding.
     */
    private boolean started = false;

    private static final String logTag = NielsenManager.class.getSimpleName();
    /**
     * Zero until the first load, so a playhead event before any load is already past the timeout.
     */
    private long loadTime;

    /**
     * Holds the two strings passed to play and loadMetadata. Both start empty and keep their last
     * values between videos.
     */
    private class ChannelState {
        public String channelInfo = "";
        public String channelMetadata = "";

        /**
         * Built by plain concatenation, so "abc" gives { "channelName" : "abc" }, and a null name
         * gives the text null.
         */
        public void setChannelName(String name){
            String metadata = "{ \"channelName\" : \"" + name + "\" }";
            channelInfo = metadata;
        }

        /**
         * channelMetadata changes only when both derived_metadata and the configured mapping
         * exist. Otherwise, or on a parse error, the previous video's value stays.
         */
        public void setChannelMetadata(String fullData){
            try{
                JSONObject parsedObject = new JSONObject(fullData);
                JSONObject derivedMetadata = parsedObject.optJSONObject("derived_metadata");
                if((derivedMetadata != null) && (JalvilixConfig.getInstance().nielsenTVR.mMappingData != null)) {
                    mapMetadata(derivedMetadata, JalvilixConfig.getInstance().nielsenTVR.mMappingData);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * For each mapping entry newKey to sourceKey, the output sets newKey to derived[sourceKey]
         * after macro expansion. If that value is missing or empty, the sourceKey text itself is
         * used. With mapping {"program":"title"}, derived {"title":"News"} gives
         * {"program":"News"}, while a derived object without title gives "title" before expansion.
         * Entries with an empty sourceKey are dropped, and a null MacroManager leaves
         * channelMetadata unchanged.
         */
        private void mapMetadata(JSONObject sourceMetadata, JSONObject mappingData) {
            JSONObject derivedMetadata = sourceMetadata;
            JSONObject mapData = mappingData;

            MacroManager macroManager = MacroManager.getInstance();
            Iterator<String> mapKeys = mapData.keys();
            if(macroManager == null){
                AnvtLog.e(logTag, "MacroManager is null");
            } else {
                JSONObject returnObject = new JSONObject();

                while (mapKeys.hasNext()){
                    String newKey = mapKeys.next();
                    String sourceKey = mapData.optString(newKey);
                    if((sourceKey != null) && (!sourceKey.isEmpty())) {
                        String value = derivedMetadata.optString(sourceKey);
                        if((value == null) || (value.isEmpty())) {
                            value = sourceKey;
                        }
                        try {
                            returnObject.put(newKey, macroManager.expandMacros(value));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                channelMetadata = returnObject.toString();
            }
        }
    }

    public NielsenManager(Context context) {
        contextRef = new WeakReference(context);
        this.initAppSdk();
    }

    private void initAppSdk() {
        if (this.contextRef != null && this.contextRef.get() != null) {
            Context context = (Context)this.contextRef.get();
            // The four parameters are spliced into the JSON text as they are.
            String data =  "{\"appName\":\"" + JalvilixConfig.getInstance().nielsenTVR.getParam(JalvilixConfig.NielsenParam.app_name.toString()) + "\"" +
                    ",\"appVersion\":\"" +  JalvilixConfig.getInstance().nielsenTVR.getParam(JalvilixConfig.NielsenParam.app_version.toString()) + "\"" +
                    ",\"sfcode\":\"" + JalvilixConfig.getInstance().nielsenTVR.getParam(JalvilixConfig.NielsenParam.sf_code.toString()) + "\"" +
                    ",\"appId\":\"" + JalvilixConfig.getInstance().nielsenTVR.getParam(JalvilixConfig.NielsenParam.app_id.toString()) + "\"}";
            AnvtLog.d(logTag, "Nielsen Config: " + data);
            this.appSdk  = new AppSdk(context, data, this);
            // An invalid instance is only logged and stays in appSdk.
            if (!this.appSdk.isValid()) {
                AnvtLog.e(logTag, "Failed in creating the App SDK framework");
            }
        } else {
            AnvtLog.e(logTag, "Invalid context has been passed!");
        }
    }

    @Override
    public void onSessionStart() {
    }

    @Override
    public void onSessionStop() {
    }

    /**
     * The IAppNotifier callback. SDK events are ignored.
     */
    public void onAppSdkEvent(long timestamp, int code, String description) {
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent dataEvent, String message, Bundle data) {

        // Only records state. The session starts on VIDEO_RESUMED or on a late playhead event.
        if(dataEvent == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            loadTime = System.currentTimeMillis();
            channelState.setChannelName(data.getString("mcpid"));
            channelState.setChannelMetadata(data.getString("videoJson"));
        }
        else if(dataEvent == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
            // Stopping before the channel state changes means the restart below calls play with
            // the new program's data. If upload_id is missing, getString throws before either
            // field changes, and the restart reuses the old values.
            stopNielsen();

            JSONObject parsedObject = null;
            try {
                parsedObject = new JSONObject(data.getString("metaDataString"));
                parsedObject = parsedObject.getJSONObject("event");
                channelState.setChannelName(parsedObject.getString("upload_id"));
                channelState.setChannelMetadata(parsedObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startNielsen();
        }
        return false;
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent videoEvent, Bundle data) {
        if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_RESUMED) {
            startNielsen();
        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_ENDED ||
                videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYLIST_COMPLETED ||
                videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PAUSED ||
                videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR) {
            stopNielsen();
        } else if(videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) {
            if(started && (appSdk != null)) {
                long offsetTs;
                // "ots" is preferred over "ts". Bundle.getLong returns 0 for an absent key.
                if(data.containsKey("ots")) {
                    offsetTs = data.getLong("ots");
                } else {
                    offsetTs = data.getLong("ts");
                }
                appSdk.setPlayheadPosition(offsetTs);
            } else {
                // Restart Nielsen if playhead is moving, and Nielsen isn't getting the player position
                long currentTime = System.currentTimeMillis();
                // With loadTime 10000, a playhead at 26000 (16 s later) starts the session, while
                // one at 24000 does nothing. After a pause, later playheads also restart it once
                // the timeout since the load has passed.
                if((currentTime - loadTime) > playheadTimeoutMs) {
                    startNielsen();
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInternalEvent(SdkConstants.InternalEvent event, Bundle data) {
        if(event == SdkConstants.InternalEvent.EVENT_NEW_METADATA) {
            if(started) {
                if (appSdk != null) {
                    byte[] nielsenData = data.getByteArray("metadata");
                    if (nielsenData != null) {
                        String nielsenMetadata = new String(nielsenData);
                        if (nielsenMetadata.startsWith("www.nielsen.com")) {
                            AnvtLog.d(logTag, "Nielsen ID3 data is " + nielsenMetadata);
                            appSdk.sendID3(nielsenMetadata);
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public JSONObject handleRequest(AnalyticsPlugin.Request message, JSONObject parms) {
        JSONObject returnData = null;

        if(message == AnalyticsPlugin.Request.NIELSEN_GET_OPT_OUT_URL) {
            String optOutUrl = appSdk.userOptOutURLString();
            if(optOutUrl != null) {
                returnData = new JSONObject();
                try {
                    returnData.put("optOutUrl", optOutUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if(message == AnalyticsPlugin.Request.NIELSEN_SET_OPT_OUT_URL) {
            if(parms.has("optOutUrl")) {
                try {
                    String optOutUrl = parms.getString("optOutUrl");
                    appSdk.userOptOut(optOutUrl);
                    if(optOutUrl.equals("nielsenappsdk://0")) {
                        AnvtLog.d(logTag, "channelMetadata: " + channelState.channelMetadata);
                        appSdk.loadMetadata(channelState.channelMetadata);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnData;
    }

    /**
     * Calling it again while started does nothing, so repeated resume or playhead events send play
     * only once.
     */
    private void startNielsen() {
        if((!started) && (appSdk != null)) {
            AnvtLog.d(logTag, "Nielsen starting! channelInfo:" + channelState.channelInfo + " channelMetadata:" + channelState.channelMetadata);
            appSdk.play(channelState.channelInfo);
            appSdk.loadMetadata(channelState.channelMetadata);
            started = true;
        }
    }

    /**
     * Clears started even when no session was running. appSdk.stop is called only for a running
     * session.
     */
    private void stopNielsen() {
        if(appSdk != null) {
            if(started) {
                AnvtLog.d(logTag, "Nielsen stopping! channelInfo:" + channelState.channelInfo + " channelMetadata:" + channelState.channelMetadata);
                appSdk.stop();
            }
            started = false;
        }
    }
}
