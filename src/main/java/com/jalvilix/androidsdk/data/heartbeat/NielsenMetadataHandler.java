/*
 * Two events drive it: a video load passes the whole video JSON, and a program update passes its
 * event object. Both go through buildMetadata, which replaces all three maps with new ones. Each
 * value is looked up in derived_metadata under a key taken from the Nielsen heartbeat
 * configuration, and falls back to a fixed default when missing or empty. The getters return the
 * live maps, which are null until the first successful build; a parse failure or a missing
 * MacroManager leaves the previous maps in place.
 */
package com.jalvilix.androidsdk.data.heartbeat;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.analytics.JalvilixEventHandler;
import com.jalvilix.androidsdk.data.api.MacroManager;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Builds the Nielsen content, ad and channel metadata maps from the derived metadata
 *  of a loaded video or of new program metadata, expanding macros in each value.
 */
public class NielsenMetadataHandler
        extends JalvilixEventHandler {

    private static final String tag = NielsenMetadataHandler.class.getSimpleName();

    /**
     * A caller keeps the map it fetched, since each build assigns new maps instead of editing
     * these.
     */
    private Map contentMetadata;
    private Map adMetadata;
    private Map  channelMetadata;

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String desc, Bundle data) {
        if (event == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            try {
                JSONObject json = new JSONObject(data.getString("videoJson"));

                buildMetadata(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
                if (event == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
                    try {
                        JSONObject json = new JSONObject(data.getString("metaDataString"));
                        // Unlike the video load path, a program update without an event object
                        // throws here and is only logged, so the maps stay unchanged.
                        json = json.getJSONObject("event");
                        buildMetadata(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

        return false;
    }

    public Map getContentMetadata() {
        return contentMetadata;
    }

    public Map getAdMetadata() {
        return adMetadata;
    }

    public Map getChannelMetadata() {
        return channelMetadata;
    }

    private void buildMetadata(JSONObject json) {
        MacroManager macroManager = MacroManager.getInstance();
        if (macroManager == null) {
            AnvtLog.e(tag, "MacroManager is null");
            return;
        }

        JSONObject derived = json.optJSONObject("derived_metadata");
        // Without derived_metadata every lookup finds nothing, so each field gets its default
        // value.
        if (derived == null) {
            AnvtLog.e(tag, "Derived Metadata is null");
            derived = new JSONObject();
        }

        JalvilixConfig.HeartbeatNielsenConfig heartbeatNielsenConfig = JalvilixConfig.getInstance().heartbeat.heartbeatNielsen;

        contentMetadata = new HashMap();
        contentMetadata.put("type", "content");
        contentMetadata.put("assetid", lookupValue(macroManager, derived, heartbeatNielsenConfig.getParam(JalvilixConfig.HeartbeatNielsenParams.assetID.toString()), "assetid"));
        contentMetadata.put("program", lookupValue(macroManager, derived, heartbeatNielsenConfig.getParam(JalvilixConfig.HeartbeatNielsenParams.program.toString()), "program"));
        contentMetadata.put("title", lookupValue(macroManager, derived, heartbeatNielsenConfig.getParam(JalvilixConfig.HeartbeatNielsenParams.title.toString()), "title"));
        contentMetadata.put("length", lookupValue(macroManager, derived, heartbeatNielsenConfig.getParam(JalvilixConfig.HeartbeatNielsenParams.length.toString()), "length"));
        contentMetadata.put("segB", lookupValue(macroManager, derived, heartbeatNielsenConfig.getParam(JalvilixConfig.HeartbeatNielsenParams.segB.toString()), "segB"));
        contentMetadata.put("segC", lookupValue(macroManager, derived, heartbeatNielsenConfig.getParam(JalvilixConfig.HeartbeatNielsenParams.segC.toString()), "segC"));
        // The default here is 2, not the field name used by the other fields.
        contentMetadata.put("adloadtype", lookupValue(macroManager, derived, heartbeatNielsenConfig.getParam(JalvilixConfig.HeartbeatNielsenParams.adLoadType.toString()), "2"));
        contentMetadata.put("airdate", lookupValue(macroManager, derived, heartbeatNielsenConfig.getParam(JalvilixConfig.HeartbeatNielsenParams.airDate.toString()), "airdate"));
        contentMetadata.put("isfullepisode", lookupValue(macroManager, derived, heartbeatNielsenConfig.getParam(JalvilixConfig.HeartbeatNielsenParams.isFullEpisode.toString()), "isfullepisode"));

        AnvtLog.d(tag, "Heartbeat Nielsen metadataInfo is:" + contentMetadata.toString());

        adMetadata = new HashMap();
        adMetadata.put("type", "ad");
        // The ad asset id uses the same configured key, and so the same value, as the content
        // asset id.
        adMetadata.put("assetid", lookupValue(macroManager, derived, heartbeatNielsenConfig.getParam(JalvilixConfig.HeartbeatNielsenParams.assetID.toString()), "assetid"));

        AnvtLog.d(tag, "Heartbeat Nielsen adMetadataInfo is:" + adMetadata.toString());

        channelMetadata = new HashMap();
        channelMetadata.put("channelName", lookupValue(macroManager, derived, heartbeatNielsenConfig.getParam(JalvilixConfig.HeartbeatNielsenParams.channel.toString()), "channelName"));

        AnvtLog.d(tag, "Heartbeat Nielsen channelInfo is:" + channelMetadata.toString());
    }


    /**
     * A missing key yields an empty string from optString; if the expansion is null or empty,
     * defaultValue is returned, so a configured key absent from json gives, for example, title for
     * the title field.
     */
    private String lookupValue(MacroManager macroManager, JSONObject json, String key, String defaultValue) {
        String value = macroManager.expandMacros(json.optString(key));
        return ((value != null) && !value.isEmpty()) ? value : defaultValue;
    }
}
