/*
 * Reads and writes one plugin's branch of the shared configuration JSON from
 * JalvilixConfig.getConfigJson(), found by a "/"-separated path. Enabling inserts the held object
 * under "plugins" and runs that plugin's setup. Disabling keeps the live branch in mDefVal and
 * removes it, so enabling again restores the earlier values. Each lookup walks the path level by
 * level and falls back to a default when a level is missing. setParam writes only while the branch
 * exists and is neither blocked nor set to ignore app settings.
 */
package com.jalvilix.androidsdk.integration;

import android.content.Context;

import com.jalvilix.androidsdk.util.AnvtLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one plugin's section of the shared JalvilixConfig JSON, located by a "/"-separated
 * configPath that is expected to end with "/", because parameter keys are appended to it directly.
 */
public class PluginConfig {

    /**
     * Object inserted on enable. It starts as the branch already in the config, if there is one,
     * else the supplied default. After a disable it holds the removed branch.
     */
    public JSONObject mDefVal;
    private String configPath;
    private JalvilixConfig.Plugin plugin;

    /* Plugin specific enums*/
    public Class enumData;


    // Public constructor
    public PluginConfig(String _path, JSONObject _defVal, JalvilixConfig.Plugin _pluginName, Class _enumData) {
        mDefVal = getConfigObject(_path);
        if (mDefVal == null) {
            mDefVal = _defVal;
        }
        configPath = _path;
        plugin = _pluginName;
        enumData = _enumData;
    }

    /**
     * Adds a placeholder for each constant of enumData that _val lacks, keyed by the constant's
     * toString(). For example, a missing constant that prints as adTag gets the value "[adTag]".
     * Existing keys are left unchanged. enumData must be an enum class, because its constants are
     * cast to Enum[].
     */
    public void init(JSONObject _val) {
        Enum[] items = (Enum[]) (enumData.getEnumConstants());
        for (Enum val : items) {
            String par = val.toString();
            if (!_val.has(par)) {
                String replacement = "[" + par + "]";
                try {
                    _val.put(par, replacement);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AnvtLog.e(JalvilixConfig.TAG, "Unable to set the new entry for the plugin");
                }
            }
        }
    }

    /**
     * Returns true only when the state actually changes; asking for the state the plugin already
     * has returns false.
     */
    public boolean setPluginEnabled(boolean _state) {
        boolean flag = false;
        JSONObject config = JalvilixConfig.getConfigJson();
        if (_state && getConfigObject(configPath) == null) {
            try {
                if (config.optJSONObject("plugins") == null) {
                    config.put("plugins", new JSONObject());
                }
                // Parent path: for configPath "plugins/dfp/", the first lastIndexOf drops the
                // trailing slash, giving "plugins/dfp", and the second cut gives "plugins". So
                // mDefVal is stored under plugins, keyed by plugin.toString().
                getConfigObject(configPath.substring(0, configPath.substring(0, configPath.lastIndexOf("/")).lastIndexOf("/"))).put(plugin.toString(), mDefVal);
                // Initialize the plugin after it gets added to config object
                switch (plugin) {
                    // Initialize only required plugins, others will be initialized in JalvilixConfig.init()
                    case dfp:
                        // Returns before flag is set, so dfp's initialize() result becomes this
                        // method's result.
                        return JalvilixConfig.getInstance().dfp.initialize();
                    case nielsenocr:
                        JalvilixConfig.getInstance().configureNielsenOcr((Context) JalvilixConfig.getInstance().context.get());
                        break;
                    case comscorevce:
                        JalvilixConfig.getInstance().configureComscoreVce((Context) JalvilixConfig.getInstance().context.get());
                        break;
                    case openpixel:
                        JalvilixConfig.getInstance().configureOpenPixel();
                        break;
                }
                flag = true;

            } catch (JSONException e) {
                e.printStackTrace();
                AnvtLog.e(JalvilixConfig.TAG, "Unable to initialize plugin!");
            }
        } else if (!_state && getConfigObject(configPath) != null) {
            try {
                // Keeps the current branch, including values set through setParam, so a later
                // enable puts it back rather than the constructor default.
                mDefVal = getConfigObject(configPath);
                config.getJSONObject("plugins").remove(plugin.toString());
                flag = true;
            } catch (JSONException e) {
                AnvtLog.e(JalvilixConfig.TAG, "Configuration exception, disablePlugin() failed " + plugin + "\t" + e.getMessage());
            }
        }
        return flag;
    }

    public boolean isActive() {
        return getConfigObject(configPath) != null;
    }

    /**
     * Walks every segment of _key from the config root and sets _setter to _value in the object it
     * reaches. Returns false if any segment is missing or is not an object. split drops the
     * trailing empty segment, so "plugins/dfp/" reaches plugins.dfp.
     */
    protected boolean putValue(String _key, String _setter, String _value) {
        boolean flag = false;
        String[] keys = _key.split("/");
        JSONObject last_obj = null;
        JSONObject config = JalvilixConfig.getConfigJson();
        for (String key : keys) {
            if (config == null) {
                return flag;
            }
            last_obj = config.optJSONObject(key);
            config = config.optJSONObject(key);
        }
        // Finally we always expect to have a data structure at the end of a key.
        // We don't traverse it.
        if (last_obj != null) {
            try {
                last_obj.put(_setter, _value);
                flag = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Walks all segments but the last from the root, then returns the object under the last
     * segment. Returns null when a level is missing or the final value is not an object.
     */
    protected JSONObject getConfigObject(String _key) {
        String[] keys = _key.split("/");
        JSONObject current_level = JalvilixConfig.getConfigJson();

        JSONObject return_obj = null;
        for (int i = 0; i < keys.length - 1 && current_level != null; i++) {
            current_level = current_level.optJSONObject(keys[i]);
        }
        if (current_level != null) {
            return_obj = current_level.optJSONObject(keys[keys.length - 1]);
        }
        if (return_obj == null) {
            return null;
        }
        return return_obj;
    }

    /**
     * Uses the same walk as getString but starts from highOrderObj. optString without a fallback
     * gives an empty string for a missing key, so _defVal is returned only when a level on the way
     * is missing.
     */
    protected String getStringFrom(String _key, String _defVal, JSONObject highOrderObj) {
        String[] keys = _key.split("/");
        String return_value;
        JSONObject current_level = highOrderObj;
        for (int i = 0; i < keys.length - 1 && current_level != null; i++) {
            current_level = current_level.optJSONObject(keys[i]);
        }
        if (current_level != null) {
            return_value = current_level.optString(keys[keys.length - 1]);
        } else {
            return_value = null;
        }
        if (return_value == null) {
            return_value = _defVal;
        }
        return return_value;
    }

    /**
     * Returns _defVal when a level is missing, when the containing object is empty, or when the
     * last key is absent.
     */
    protected String getString(String _key, String _defVal) {
        // Certainly no optimization. Nevertheless, we should live with.
        String[] keys = _key.split("/");
        String return_value;
        JSONObject current_level = JalvilixConfig.getConfigJson();
        for (int i = 0; i < keys.length - 1 && current_level != null; i++) {
            current_level = current_level.optJSONObject(keys[i]);
        }
        if (current_level != null && current_level.length() != 0) {
            return_value = current_level.optString(keys[keys.length - 1], null);
        } else {
            return_value = null;
        }
        if (return_value == null) {
            return_value = _defVal;
        }
        return return_value;
    }

    /**
     * Returns _defVal when an intermediate level is missing; the check after the loop covers a
     * missing final level.
     */
    protected boolean getBoolean(String _key, boolean _defVal) {
        String[] keys = _key.split("/");
        boolean return_value = _defVal;
        JSONObject config = JalvilixConfig.getConfigJson();
        for (int i = 0; i < keys.length - 1; i++) {
            if (config == null) {
                return return_value;
            }
            config = config.optJSONObject(keys[i]);
        }
        if (config != null) {
            return_value = config.optBoolean(keys[keys.length - 1], _defVal);
        }
        return return_value;
    }

    /**
     * configPath must end with "/" for this concatenation to work; returns null when the parameter
     * is absent.
     */
    public String getParam(String _key) {
        String key = configPath + _key;
        return getString(key, null);
    }

    /**
     * Returns false without writing when the plugin is inactive, when its isBlocked string is
     * "true", or when ignoreAppSettings is "YES".
     */
    public boolean setParam(String _key, String _val) {
        boolean succeeded = false;
        if (!isActive()) {
            AnvtLog.e(JalvilixConfig.TAG, String.valueOf(getClass()) +" is not enabled");
        }
        else if (getString(configPath + "isBlocked", "false") .equals("true")) {
            // Blocked plugins keep their parameters unchanged.
        }
        else if (getString(configPath + "ignoreAppSettings","NO").equals("YES")) {
            // App settings are ignored for this plugin.
        }
        else if (JalvilixConfig.hasUpperCase(_key) || JalvilixConfig.containsUnderScore(_key)) {
            // A key with uppercase letters gets its underscore form as the second key; a key with
            // underscores but no uppercase letters gets its camel-case form instead.
            String underscored = JalvilixConfig.hasUpperCase(_key) ? JalvilixConfig.toUnderScoreCase(_key) : JalvilixConfig.toCamelCase(_key);
            // Both camel case and underscores will be set. That increases the load, but for simplicity ie what we go with.
            succeeded = putValue(configPath, _key , _val ) &&
                            putValue(configPath, underscored, _val );
        }
        else {
            succeeded =
                    putValue(configPath, _key , _val );
        }
        return succeeded;
    }
}
