/*
 * Keeps the video, chapter and ad metadata maps for heartbeat tracking. They are built from the
 * configured context-data templates and filled with values from the derived_metadata of the
 * current video or program. onDataEvent swaps in a new derived_metadata object and rebuilds all
 * three maps under the object's lock, while the synchronized getters expand macros in the stored
 * maps again and hand out copies. resolveField answers single configured fields from the same
 * derived object. The maps stay empty until a load or program update brings derived_metadata, and
 * the chapter and ad maps stay empty while their tracking is disabled.
 */
package com.jalvilix.androidsdk.data.heartbeat;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.api.MacroManager;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultHeartbeatMetadataManager
        implements
        JalvilixGlobals.JalvilixDataEventListener {
    private static final String vendorName      = "Vidcorp";
    private static final String osFieldName     = "Mobile Operating System";
    private static final String deviceFieldName = "Mobile";
    private static final String networkFieldName= "Network";
    
    private static final String appFieldName    = "VidcorpRefApp";
    
    private static final String logTag = "DefaultAdobeHeartCustomMetadataManager";

    private HashMap adMetadata;
    private HashMap chapterMetadata;
    private HashMap videoMetadata;
    /**
     * Replaced whole on each update; its keys are the ones the config templates and heartbeat
     * fields name.
     */
    private JSONObject derivedMetadata ;

    public DefaultHeartbeatMetadataManager() {
        adMetadata=new HashMap();
        videoMetadata=new HashMap();
        chapterMetadata = new HashMap();
        derivedMetadata = new JSONObject();
        AnvtLog.d(logTag, "Creating default custom handler.");

    }

    public String getDeviceCategory() {
        return deviceFieldName;
    }

    public String getAppName() {
        return appFieldName;
    }

    public String getNetworkName() {
        return networkFieldName;
    }

    /**
     * A configured key that derived_metadata contains yields that value, and any other non-empty
     * key is used as a literal; both are macro-expanded. An empty or null key returns the fallback
     * unexpanded. Example: key show with derived show=Foo gives the expansion of Foo.
     */
    public String resolveField(JalvilixConfig.HeartbeatFields field, String fallback) {
        String key = field.getValue();
        String value;
        if (key != null && key.length() != 0) {
            value = derivedMetadata.optString(key, null);
            if (value == null) {
                value = key;
            }

            if (MacroManager.getInstance() != null) {
                value = MacroManager.getInstance().expandMacros(value);
            }
        } else {
            value = fallback;
        }

        return value;
    }
    /**
     * Macros are expanded into the stored map itself before the copy, so each call expands again
     * text that earlier calls already expanded, and callers cannot change the stored map.
     */
    public synchronized HashMap getVideoMetadata() {
        applyMacros(videoMetadata);
        return new HashMap(videoMetadata);
    }
    public synchronized HashMap getChapterMetadata() {
        applyMacros(chapterMetadata);
        return new HashMap(chapterMetadata);
    }
    public synchronized HashMap getAdMetadata() {
        applyMacros(adMetadata);
        return new HashMap(adMetadata);
    }
    private void applyMacros(HashMap table)
    {
        MacroManager mgr = MacroManager.getInstance();
        if (table != null) {
            Set keys = table.keySet();
            // Replacing the value of an existing key during keySet iteration is not a structural
            // change, so the iterator stays valid.
            for (Iterator keyIter = keys.iterator(); keyIter.hasNext(); ) {
                String k = (String) keyIter.next();
                String v = (String)table.get(k);
                if (mgr != null) {
                    table.put(k,mgr.expandMacros(v));
                } else {
                    table.put(k,v);
                }
            }
        }
    }


    /**
     * Each template entry maps an output key to either a derived_metadata key or a literal.
     * Example: {title: episode_name} with derived episode_name=Pilot puts title mapped to the
     * expansion of Pilot. Entries whose value ends up empty are left out, and a missing
     * MacroManager yields an empty map.
     */
    private HashMap parseMetadata(JSONObject contextObj) {
        HashMap metadata = new HashMap();

        MacroManager mgr = MacroManager.getInstance();
        if (mgr == null) {
            AnvtLog.e(logTag, "MacroManager is null");
            return metadata;
        }
        Iterator keyIter = contextObj.keys();
        while (keyIter.hasNext()) {
            String vk = (String)keyIter.next();
            String vv = contextObj.optString(vk);
            if (derivedMetadata.optString(vv, null) != null) {
                vv = derivedMetadata.optString(vv, null);
            }
            if (vv.length() != 0) {
                metadata.put(vk, mgr.expandMacros(vv));
            }
        }
        return metadata;
    }


    private synchronized void reloadMetadata() {
        // Clearing first means a map whose template is absent or whose tracking is off ends up
        // empty instead of keeping the previous values.
        adMetadata.clear();
        videoMetadata.clear();
        chapterMetadata.clear();
        if (JalvilixConfig.getInstance().heartbeat.mVideoContextData != null)
            videoMetadata = parseMetadata(JalvilixConfig.getInstance().heartbeat.mVideoContextData);
        if (JalvilixConfig.getInstance().heartbeat.mChapterContextData != null && JalvilixConfig.getInstance().heartbeat.mIsChapterTrackingEnabled)
            chapterMetadata = parseMetadata(JalvilixConfig.getInstance().heartbeat.mChapterContextData);
        if (JalvilixConfig.getInstance().heartbeat.mAdContextData != null && JalvilixConfig.getInstance().heartbeat.mIsAdTrackingEnabled)
            adMetadata = parseMetadata(JalvilixConfig.getInstance().heartbeat.mAdContextData);
    }


    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String desc, Bundle data) {
        JSONObject derived_current;
        if (event  == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            try {
                JSONObject json = new JSONObject(data.getString("videoJson"));
                derived_current = null;
                if (json.optJSONObject("derived_metadata") != null) {
                    derived_current = json.optJSONObject("derived_metadata");
                }
                // Without derived_metadata in the payload nothing changes, so the maps of the
                // previous video or program remain.
                if (derived_current != null) {
                    synchronized (this) {
                        // The swap is locked, and reloadMetadata takes the same lock.
                        derivedMetadata = derived_current;
                    }
                    reloadMetadata();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (event == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
            try {
                JSONObject json = new JSONObject(data.getString("metaDataString"));
                derived_current = null;
                // Program updates may wrap their fields in an event object; it is unwrapped when
                // present, otherwise the top level is used.
                if (json.optJSONObject("event") != null) {
                    json = json.optJSONObject("event");
                }
                if (json.optJSONObject("derived_metadata") != null) {
                    derived_current = json.optJSONObject("derived_metadata");
                }
                if (derived_current != null) {
                    synchronized (this) {
                        derivedMetadata = derived_current;
                    }
                    reloadMetadata();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
