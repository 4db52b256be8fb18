/*
 * Builds and holds the process-wide SDK configuration: a JSON document fetched from the first base
 * URL, listed in a raw resource, that returns a body, merged with the host app's custom JSON and
 * then wrapped by one typed accessor object per config section. createNew runs the constructor and
 * replaces the singleton that getInstance returns. The parsed JSON sits in one static field that
 * DFPConfig, getClient, updateConfig and getConfigJson read and change in place, so a later
 * createNew swaps the data under every instance. Construction has a fixed order: fetch, merge the
 * custom config, build the section objects, add key aliases and init each plugin entry, fill
 * device defaults for some active plugins, then read the last known location into userInfo.
 * Afterwards the inner PluginConfig helper enables, disables and queries plugins, and two event
 * callbacks update userInfo values such as zip codes and mvpdId.
 */
package com.jalvilix.androidsdk.integration;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UtilityFunctions;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class for holding all the app level configurations and client details.
 */
public class JalvilixConfig implements SdkConstants.InternalEventListener, JalvilixGlobals.JalvilixDataEventListener
{
    /**
     * Set only by createNew. It stays null until the first constructor call that returns, and a
     * constructor that throws leaves the previous instance in place because the assignment never
     * happens.
     */
    private static JalvilixConfig instance = null;
    public static String TAG =  "JalvilixConfig";
    /**
     * Shared by all instances and inner classes. updateConfig, updateJSONConfig and the DFP
     * setters change this object in place, and getConfigJson returns this same object rather than
     * a copy.
     */
    private static JSONObject configJson = null;

    /**
     * Also names the remote config file: the constructor requests each base URL followed by anvack
     * plus ".json".
     */
    public final String anvack;
    public final String secKey;
    /**
     * Copied once from the merged config's "client" entry, or "" when absent; getClient instead
     * rereads the static config on every call.
     */
    public final String client;
    /**
     * Measured once at construction and used by configureNielsenOcr to choose the device_group
     * value TAB or PHN.
     */
    private boolean isTablet;

    /**
     * Held weakly; the constructor, resolveLocation and enablePlugin all cast get() back to
     * Context, and enablePlugin reads it again after construction has finished.
     */
    public WeakReference context;

    //Plugin specific configs
    public HeartbeatConfig heartbeat;
    public ComscoreConfig comscore;
    public AdobeConfig adobepass;
    public AkamaiQosConfig akamaiQos;
    public JalvilixRTConfig jalvilixRT;
    public ApiConfig api;
    public AccessConfig access;
    /**
     * The constructor points this at the same object as access, so both names read and write one
     * AccessConfig.
     */
    @Deprecated
    public AccessConfig auth;
    public ComscoreVCEConfig comscoreVCE;
    public ConvivaConfig conviva;
    public DFPConfig dfp;
    public FWConfig freewheel;
    public NielsenTVRConfig nielsenTVR;
    public NielsenOCRConfig nielsenOCR;
    public OpenPixelConfig openPixel;
    public PluginConfig plugin;
    public VideoConfig video;

    public UIConfig ui;
    public UserInfoConfig userInfo;
    public VpaidConfig vpaid;
    public JalvilixMobileTestConfig jalvilixMobileTest;

    /**
     * Initialize the config with the data from the anvack and secKey comobo.
     * @param context        - The context from the host application.
     * @param anvack         - Publisher's key
     * @param secKey         - The secret key for requesting authorization and other special content
     * @param customConfig   - JSON config sent by the client app.
     */
    private JalvilixConfig(Context context, String anvack, String secKey, JSONObject customConfig) {
        this.context = new WeakReference (context);
        this.anvack = anvack;
        this.secKey = secKey;
        isTablet = UtilityFunctions.isTablet(context);
        // Each line of the raw base-config resource becomes one base URL, kept in file order; the
        // loop tests hasNext, so trailing lines holding only whitespace are not added.
        List<String> baseConfigUrls = new ArrayList<>();

        // For example anvack "abc" gives "abc.json", which is appended to each base URL with no
        // separator added, so each base URL must end with its own path separator.
        String filename = anvack + ".json";
        final Scanner scanner = new Scanner (context.getResources().openRawResource (R.raw.basecfgs));
        while (scanner.hasNext()) {
            baseConfigUrls.add(scanner.nextLine());
        }
        scanner.close();

        // The base URLs are tried in file order, and each request is capped at 5000 ms. The first
        // response that is not null wins. A null response means the next URL is tried, but a body
        // that fails to parse throws at once and the remaining URLs are not tried.
        // configJson is static; it is cleared first so that a config left by an earlier
        // construction cannot stand in for this key's config, and it is put back before any throw
        // below so that the current singleton keeps a usable config.
        final JSONObject previousConfig = configJson;
        configJson = null;
        for (String urlStr : baseConfigUrls) {
            final String url = urlStr + filename;
            // The call returns the body itself, so the constructor waits for each attempt in turn;
            // with the cap at 5000 ms, three base URLs that all time out add up to about 15
            // seconds before the error below is thrown.
            String jsonStr = JalvilixAsyncUtil.asyncWget(url, 5000);

            if (null == jsonStr) continue;

            try {
                // configJson is static, so a later createNew overwrites it for every instance.
                configJson = new JSONObject (jsonStr);
            } catch (JSONException e) {
                configJson = previousConfig;
                String errMsg = "Unable to parse config file";
                throw new JalvilixSDKException(String.format("{\"code\":\"103\", \"dev_msg\":\"%s\", \"default_msg\":\"" +
                        "An error has occured. We are working to fix this issue.\"}", errMsg));
            }

            break;
        }

        // Reached when every URL returned null or the URL list was empty. The error code tells the
        // causes apart: 101 when the device has no connection, 102 when it has one; code 103 above
        // marks a body that was fetched but failed to parse.
        if (configJson == null) {
            configJson = previousConfig;
            if (!JalvilixNetwork.checkInternetConnection(context)) {
                String errMsg = "Unable to connect to the Internet, make sure your device is connected and try again.";
                throw new JalvilixSDKException(String.format("{\"code\":\"101\", \"dev_msg\":\"%s\"," +
                        " \"default_msg\":\"%s\"}  ", "Unable to connect to the Internet", errMsg));
            }
            String errMsg = "Unable to verify backend config, notify Examplesoft";
            throw new JalvilixSDKException(String.format("{\"code\":\"102\", \"dev_msg\":\"%s\", \"default_msg\":\"" +
                    "An error has occured. We are working to fix this issue.\"}", errMsg));
        }

        // We must have a valid configJson at this point. Override it with custom configuration if we have one.
        updateConfig(customConfig);
        // Read after the merge, but updateConfig copies only plugins and
        // restrictions.authorizations, so a custom config cannot change the client value; only the
        // fetched file supplies it.
        this.client = configJson.optString ("client");

        // The section objects are built only now, after configJson holds the merged document, and
        // all of them must exist before updateJSONConfig, which looks each plugins entry up by
        // name and calls init only on a non-null match.
        this.heartbeat = new HeartbeatConfig();
        this.comscore = new ComscoreConfig();
        this.adobepass = new AdobeConfig();
        this.akamaiQos = new AkamaiQosConfig();
        this.jalvilixRT = new JalvilixRTConfig();
        this.api = new ApiConfig();
        this.access = new AccessConfig();
        this.auth = access;
        this.comscoreVCE = new ComscoreVCEConfig();
        this.conviva = new ConvivaConfig();
        this.dfp = new DFPConfig();
        this.freewheel = new FWConfig();
        this.nielsenTVR = new NielsenTVRConfig();
        this.nielsenOCR = new NielsenOCRConfig();
        this.openPixel = new OpenPixelConfig();
        this.plugin = new PluginConfig();
        this.ui = new UIConfig();
        this.userInfo = new UserInfoConfig();
        this.vpaid = new VpaidConfig();
        this.video =  new VideoConfig();
        this.jalvilixMobileTest = new JalvilixMobileTestConfig();

        // Runs before the isActive checks below so that each plugin object has been given its
        // config entry through init before its state is queried.
        updateJSONConfig();

        // Populate default nielsen values.
        if (plugin.isActive(Plugin.nielsenocr)) {
            // Only plugins already active get device defaults here; enablePlugin repeats the same
            // three setup steps when one of these plugins is switched on later.
            configureNielsenOcr((Context)this.context.get());
        }

        // Populate other defaults.
        if (plugin.isActive(Plugin.comscorevce)) {
            configureComscoreVce((Context)this.context.get());
        }

        // Populate openpixel values.
        if (plugin.isActive(Plugin.openpixel)) {
            configureOpenPixel();
        }

        // Runs last because it writes into userInfo, created above. A missing permission, location
        // manager or cached fix only logs and leaves the location entries unset; construction
        // still completes.
        resolveLocation();
    }

    /**
     * Replaces the singleton only if the constructor returns. A JalvilixSDKException from a failed
     * fetch or parse propagates to the caller, and the earlier instance, with its config restored
     * by the constructor, stays in use.
     */
    public static void createNew(Context context, String anvack, String secKey, JSONObject config) {
        instance = new JalvilixConfig(context, anvack, secKey, config);
    }

    /**
     * Logs an error but still returns null when no createNew call has succeeded yet, so callers
     * must check the result before using it.
     */
    public static JalvilixConfig getInstance() {
        if (null == instance) {
            AnvtLog.e(TAG, "JalvilixConfig must be initialized with anvack and security keys.");
        }

        return instance;
    }

    /**
     * Returns the live shared object, not a copy, so edits made by the caller change the config
     * that DFPConfig, getClient and updateConfig work on.
     */
    protected static JSONObject getConfigJson() {
        return configJson;
    }

    /**
     * Config object for UI related settings.
     */
    public class UIConfig {
        public boolean isExternalCCActive;
        public double externalCCDisplayOffset;
        public boolean isChromecastActive;
        public boolean isAdWebViewEnabled;
        public boolean isAdClickPopupActive;

        /**
         * These fields are never read from configJson; the constructor values stay until a caller
         * overwrites the public fields directly.
         */
        public UIConfig() {
            isExternalCCActive = false;
            externalCCDisplayOffset = 0.0;
            isChromecastActive = false;
            isAdClickPopupActive = true;
            isAdWebViewEnabled = true; // uses a web view to open/load the ad destination
        }
    }

    /**
     * Wraps the plugins/jalvilixMobileTest/ section; its defaults come from createDefaultJSON, so
     * server_url and its alias serverUrl both start as their own names in square brackets.
     */
    public class JalvilixMobileTestConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/jalvilixMobileTest/";

        public JalvilixMobileTestConfig() {
            super(BASE_PATH, createDefaultJSON(JalvilixMobileTestParam.class), Plugin.jalvilixMobileTest, JalvilixMobileTestParam.class);
        }

        @Deprecated
        public String getJalvilixMobileTestParam(JalvilixMobileTestParam key) {
            return getParam(key.toString());
        }
    }

    /**
     * Class to hold user information like latitude, longitude and zip codes.
     */
    public class UserInfoConfig {

        /**
         * Keyed by the UserInfo enum constant, not by its post-object key. Values are strings or
         * null, and nothing stored here is written into configJson.
         */
        private HashMap infoValues = new HashMap();

        public String getUserInfo(UserInfo key) {

            // Returns null both for a key never set and for a key stored with a null value, such
            // as geoZip when the geocoder address had no postal code.
            String value = null;
            if(infoValues.containsKey(key))
                value = (String) infoValues.get(key);
            return value;
        }

        public void setUserInfo(UserInfo key, String value) {

            // Overwrites any earlier value for the key; a null value is stored as given, since
            // HashMap accepts null values.
            infoValues.put(key, value);
        }
    }

    /**
     * This class stores configuration parameters for the plugin VpaidConfig.
     */
    public class VpaidConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/vpaid/";

        /**
         * The defaults cover player_url and adUrl plus their aliases: player_url has only an
         * underscore, so it gains playerUrl, while adUrl has upper case, so it gains ad_url.
         */
        public VpaidConfig() {
            super(BASE_PATH, createDefaultJSON(VpaidParam.class), Plugin.vpaid, VpaidParam.class);
        }

        @Deprecated
        public String getVpaidParam(VpaidParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setVpaidParam (VpaidParam key, String value) {
            return setParam(key.toString(), value);
        }
    }

    public class VideoConfig {
        /**
         * Plain defaults not read from configJson; gracePeriod 30.0 and upidPeriod 4.0 hold until
         * a caller assigns new values to the public fields.
         */
        public double gracePeriod = 30.0;
        public double upidPeriod = 4.0;
        public boolean resetGracePeriodForMidrolls = true;
        public boolean applyGracePeriodtoNaturalPlayback = false;
    }

    /**
     * This class stores Heartbeat plugin configuration.
     */
    public class HeartbeatConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        /**
         * Every lookup below prefixes this path, so mapping/ad/enabled is read from
         * plugins/heartbeat/mapping/ad/enabled in the shared config.
         */
        final static String BASE_PATH = "plugins/heartbeat/";

        /**
         * Field initializers run after the superclass constructor returns, so this nested section
         * object exists before the constructor body below; getPluginObject reaches it as
         * heartbeatNielsen.
         */
        public HeartbeatNielsenConfig heartbeatNielsen = new HeartbeatNielsenConfig();
        public boolean mIsChapterTrackingEnabled;
        public boolean mIsAdTrackingEnabled;
        public JSONObject mAdContextData;
        public JSONObject mChapterContextData;
        public JSONObject mVideoContextData;
        public JSONObject mDefaultValues;

        public HeartbeatConfig() {
            super(BASE_PATH, createDefaultJSON(HeartBeatParams.class), Plugin.heartbeat, HeartBeatParams.class);
            // Without a mapping section both tracking flags keep Java's default false and all four
            // JSON fields stay null. With it, each tracking flag becomes true when its enabled
            // entry is absent.
            if (getConfigObject (BASE_PATH + "mapping") != null) {
                mIsChapterTrackingEnabled = getBoolean(BASE_PATH + "mapping/chapter/enabled", true);
                mIsAdTrackingEnabled = getBoolean(BASE_PATH + "mapping/ad/enabled", true);

                // store the heartbeat context objects needed for video creation
                mAdContextData = getConfigObject(BASE_PATH + "mapping/ad/context");
                mChapterContextData = getConfigObject(BASE_PATH + "mapping/chapter/context");
                mVideoContextData = getConfigObject(BASE_PATH + "mapping/video/context");

                // store default values for [adBreak, ad, video, chapter] heartbeat contexts in a single object
                mDefaultValues = new JSONObject();
                putDefaultValue("adBreak", BASE_PATH + "mapping/adBreak");
                putDefaultValue("ad", BASE_PATH + "mapping/ad");
                putDefaultValue("video", BASE_PATH + "mapping/video");
                putDefaultValue("chapter", BASE_PATH + "mapping/chapter");
            }
        }

        /**
         * Stores the object found at path under key in mDefaultValues; a null lookup adds nothing,
         * and a JSONException from put is logged instead of thrown, so the constructor always
         * continues.
         */
        private void putDefaultValue(final String key, final String path) {
            final JSONObject data = getConfigObject(path);
            if (data != null) {
                try {
                    mDefaultValues.put(key, data);
                } catch (JSONException e) {
                    AnvtLog.w (TAG, "Unable to parse config obj: " + key + "->" + path);
                }
            }
        }

        @Deprecated
        public String getHeartBeatParam(HeartBeatParams key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setHeartBeatParam (HeartBeatParams key, String value) {
            return setParam(key.toString(), value);
        }
    }

    public class HeartbeatNielsenConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        /**
         * Nested under the heartbeat path, so every key of this section lives below
         * plugins/heartbeat/nielsen/ rather than directly under plugins.
         */
        private final static String BASE_PATH = "plugins/heartbeat/nielsen/";

        public JSONObject mMappingData;
        public HeartbeatNielsenConfig() {
            super(BASE_PATH, createDefaultJSON(HeartbeatNielsenParams.class), Plugin.heartbeatNielsen, HeartbeatNielsenParams.class);
            // mMappingData stays null when the mapping section is absent, so readers must check it
            // before use.
            if (getConfigObject (BASE_PATH + "mapping") != null) {
                mMappingData = getConfigObject(BASE_PATH + "mapping");
            }
        }
    }

    /**
     * Freewheel plugin configurations.
     */
    public class FWConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/freewheel/";

        public FWConfig() {
            super(BASE_PATH, createDefaultJSON(FWParam.class), Plugin.freewheel, FWParam.class);
        }

        @Deprecated
        public String getFWParam(FWParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setFWParam (FWParam key, String value) {
            return setParam(key.toString(), value);
        }

        /**
         * Keys are the enum names such as network_id, each mapped to whatever getParam returns for
         * that name; every FWParam constant appears in the map even when its value is null.
         */
        public HashMap getFWSettings() {
            HashMap parameters = new HashMap<>();
            for (FWParam param : FWParam.values()) {
                parameters.put(param.toString(), getParam(param.toString()));
            }

            return parameters;
        }

        /**
         * Holds the same values as getFWSettings, but each is keyed by its constant's camel-case
         * string: the value read for network_id is stored under networkId.
         */
        public HashMap getFWSettingsForChromecast () {
            HashMap parameters = new HashMap<>();
            for (FWParam param : FWParam.values()) {
                parameters.put(param.toCamelCaseString(), getParam(param.toString()));
            }

            return parameters;
        }
    }

    /**
     * DFP plugin configurations.
     */
    public class DFPConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/dfp/";
        /**
         * Client-side entries nest under plugins/dfp/clientSide/, and custom params sit one level
         * deeper under customParams/.
         */
        final static String CLIENT_SIDE_PATH = BASE_PATH + "clientSide/";
        final static String CUSTOM_PARAMS_PATH = CLIENT_SIDE_PATH + "customParams/";

        public DFPConfig() {
            super(BASE_PATH, createDefaultJSON(DFPParam.class), Plugin.dfp, DFPParam.class);
        }

        /**
         * Reads the nested client-side entry by enum name, for example
         * plugins/dfp/clientSide/adTagUrl, and returns null when it is absent.
         */
        public String getDFPClientParam(DFPClientParam key) {
            return getString (CLIENT_SIDE_PATH + key, null);
        }

        @Deprecated
        public String getDFPParam(DFPParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setDFPParam(DFPParam key, String value) {
            return setParam(key.toString(), value);
        }

        /**
         * Replaces customParams with an empty object, dropping every custom param at once. The
         * getJSONObject chain throws, and false is returned after logging, when plugins, dfp or
         * clientSide is missing.
         */
        public boolean removeDFPClientCustomParams() {
            try {
                configJson.getJSONObject("plugins")
                        .getJSONObject(Plugin.dfp.toString())
                        .getJSONObject(DFPParam.clientSide.toString())
                        .put(DFPClientParam.customParams.toString(), new JSONObject());
                return true;
            } catch (JSONException e) {
                AnvtLog.e(TAG, "Configuration exception, removeDFPClientCustomParams() failed " + "\t" + e.getMessage());
                return false;
            }
        }

        /**
         * Creates each missing level in turn, parent first, because every step fetches the node
         * that the step before it made; only then is the pair written under
         * plugins/dfp/clientSide/customParams/. A failed step logs and returns false, leaving the
         * levels already made in place.
         */
        public boolean setDFPClientCustomParam(final String key, final String value) {

            if (getConfigObject("plugins/dfp") == null) {
                // add dfp node to config.json
                JSONObject plugins = getConfigObject("plugins");
                try {
                    plugins.put("dfp", new JSONObject());
                } catch (JSONException e) {
                    AnvtLog.e(TAG, "failed to put dfp Json into config in setDFPClientCustomParam");
                    return false;
                }
            }

            if (getConfigObject("plugins/dfp/clientSide") == null) {
                // add clientSide node to dfp node
                JSONObject dfp = getConfigObject("plugins/dfp");
                try {
                    dfp.put("clientSide", new JSONObject());
                } catch (JSONException e) {
                    AnvtLog.e(TAG, "failed to put clientSide Json into config in setDFPClientCustomParam");
                    return false;
                }
            }

            if (getConfigObject("plugins/dfp/clientSide/customParams") == null) {
                // add customParams node to clientSide node
                JSONObject clientSide = getConfigObject("plugins/dfp/clientSide");
                try {
                    clientSide.put("customParams", new JSONObject());
                } catch (JSONException e) {
                    AnvtLog.e(TAG, "failed to put customParams Json into config in setDFPClientCustomParam");
                    return false;
                }
            }

            // The key is not checked against any enum, so any custom name is accepted; key "pos"
            // with value "1" is written at plugins/dfp/clientSide/customParams/pos.
            return putValue(CUSTOM_PARAMS_PATH, key, value);
        }

        public String getDFPClientCustomParam (final String key) {
            return getString(CUSTOM_PARAMS_PATH + key, null);
        }

        /**
         * Same node creation as setDFPClientCustomParam but it stops at clientSide, then writes
         * the enum-named entry there, e.g. userAgent at plugins/dfp/clientSide/userAgent.
         */
        public boolean setDFPClientParam(DFPClientParam paramID, String value) {

            if (getConfigObject("plugins/dfp") == null) {
                // add dfp node to config.json
                JSONObject plugins = getConfigObject("plugins");
                try {
                    plugins.put("dfp", new JSONObject());
                } catch (JSONException e) {
                    AnvtLog.e(TAG, "failed to put dfp Json into config in setDFPClientParam");
                    return false;
                }
            }

            if (getConfigObject("plugins/dfp/clientSide") == null) {
                // add clientSide node to dfp node
                JSONObject dfp = getConfigObject("plugins/dfp");
                try {
                    dfp.put("clientSide", new JSONObject());
                } catch (JSONException e) {
                    AnvtLog.e(TAG, "failed to put clientSide Json into config in setDFPClientParam");
                    return false;
                }
            }

            return putValue(CLIENT_SIDE_PATH, paramID.toString(), value);
        }

        /**
         * Unlike the setters this does not create plugins/dfp; without that node getJSONObject
         * throws and false is returned. On success any earlier clientSide content, custom params
         * included, is replaced by an empty object.
         */
        public boolean initialize () {
            try {
                configJson.getJSONObject("plugins")
                        .getJSONObject(Plugin.dfp.toString())
                        .put(DFPParam.clientSide.toString(), new JSONObject());
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }

    /**
     * Conviva plugin configurations.
     */
    public class ConvivaConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/conviva/";

        public ConvivaConfig() {
            super(BASE_PATH, createDefaultJSON(ConvivaParam.class), Plugin.conviva, ConvivaParam.class);
        }

        @Deprecated
        public String getConvivaParam(ConvivaParam key) {
            // Reads the full path directly, BASE_PATH plus the enum name, e.g.
            // plugins/conviva/customer_key, instead of going through getParam; returns null when
            // absent.
            return getString(BASE_PATH + key,null);
        }

        @Deprecated
        public boolean setConvivaParam(ConvivaParam paramID, String value) {
            // Writes through putValue under BASE_PATH with the enum name as key, the same place
            // getConvivaParam reads from.
            return putValue(BASE_PATH, paramID.toString(), value);
        }
    }

    public class ComscoreVCEConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/comscorevce/";

        public ComscoreVCEConfig() {
            super(BASE_PATH, createDefaultJSON(ComscoreVCEParam.class), Plugin.comscorevce, ComscoreVCEParam.class);
        }


        @Deprecated
        public String getComscoreVCEParam(ComscoreVCEParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setComscoreVCEParam(ComscoreVCEParam key, String value) {
            return setParam(key.toString(), value);
        }
    }

    /**
     * Config class for Comscore integration.
     */
    public class ComscoreConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/comscore/";
        public JSONObject mapping;

        public ComscoreConfig() {
            super(BASE_PATH, createDefaultJSON(ComscoreParam.class), Plugin.comscore, ComscoreParam.class);
            // Captured once at construction; mapping stays null when the section is absent, and
            // later config changes do not refresh this field.
            mapping = getConfigObject(BASE_PATH + "mapping");
        }

        @Deprecated
        public String getComscoreParam(ComscoreParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setComscoreParam (ComscoreParam key, String value) {
            return setParam(key.toString(), value);
        }
    }

    /**
     * API configuration parameters.
     */
    public class ApiConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        /**
         * Sits at the top-level api/ path, outside plugins. updateJSONConfig walks only the
         * plugins entries, so it calls init on this object and adds key aliases only if plugins
         * itself holds an api entry.
         */
        final static String BASE_PATH = "api/";

        public ApiConfig() {
            super(BASE_PATH, createDefaultJSON(ApiParam.class), Plugin.api, ApiParam.class);
        }

        @Deprecated
        public String getApiParam(ApiParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setApiParam (ApiParam key, String value) {
            return setParam(key.toString(), value);
        }
    }

    public class JalvilixTrackerConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/anvatotracker/";

        /**
         * Defaults cover server_url and tracker_id, each also under its camel alias serverUrl and
         * trackerId.
         */
        public JalvilixTrackerConfig() {
            super(BASE_PATH, createDefaultJSON(JalvilixTrackerParam.class), Plugin.anvatotracker, JalvilixTrackerParam.class);
        }

        @Deprecated
        public String getJalvilixTrackerParam(JalvilixTrackerParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setJalvilixTrackerParam(JalvilixTrackerParam key, String value) {
            return setParam(key.toString(), value);
        }
    }

    /**
     * Real time map plugin config parameters class.
     */
    public class JalvilixRTConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/jalvilixRT/";

        public JalvilixRTConfig()
        {
            // Defaults cover mcp_id, owner_id and service_url, each also under its camel alias
            // such as mcpId.
            super(BASE_PATH, createDefaultJSON(JalvilixRTParam.class), Plugin.jalvilixRT, JalvilixRTParam.class);
        }

        @Deprecated
        public String getJalvilixRTParam(JalvilixRTParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setJalvilixRTParam(JalvilixRTParam key, String value) {
            return setParam(key.toString(), value);
        }
    }

    /**
     * Akamai QOS configuration parameters.
     */
    public class AkamaiQosConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        public JSONObject mapping;
        final static String BASE_PATH = "plugins/akamaiqos/";

        public AkamaiQosConfig() {
            super(BASE_PATH, createDefaultJSON(AkamaiQosParam.class), Plugin.akamaiqos, AkamaiQosParam.class);
            if (getConfigObject (BASE_PATH + "mapping") != null) {
                mapping = getConfigObject(BASE_PATH + "mapping");
            }
        }

        @Deprecated
        public String getAkamaiQosParam(AkamaiQosParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setAkamaiQosParam(AkamaiQosParam key, String value) {
            return setParam(key.toString(), value);
        }
    }

    /**
     * Adobe pass configuration parameters.
     */
    public class AdobeConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/adobepass/";
        /**
         * Kept only in this object and never written into configJson.
         */
        private ArrayList whiteList = new ArrayList();
        /**
         * Starts at default_orientation; the setter accepts any value, null included.
         */
        private MVPDPickerOrientation pickerOrientation = MVPDPickerOrientation.default_orientation;

        public AdobeConfig() {
            super(BASE_PATH, createDefaultJSON(AdobeParam.class), Plugin.adobepass, AdobeParam.class);
        }

        @Deprecated
        public String getAdobeParam(AdobeParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setAdobeParam (AdobeParam key, String value) {
            return setParam(key.toString(), value);
        }

        public ArrayList getAdobeWhiteList() {
            return whiteList;
        }

        public void setAdobeWhiteList(ArrayList newWhiteList) {
            // Stores the caller's list itself rather than a copy, so later changes to that list
            // show through getAdobeWhiteList; null becomes a new empty list, which keeps the
            // getter from returning null.
            whiteList = (newWhiteList == null)? new ArrayList(): newWhiteList;
        }

        public MVPDPickerOrientation getMVPDPickerOrientation() {
            return pickerOrientation;
        }

        public void setMVPDPickerOrientation(MVPDPickerOrientation newOrientation) {
            pickerOrientation = newOrientation;
        }

        /**
         * Compares case-insensitively against temp_pass_short first and reads temp_pass_long only
         * if that fails; with temp_pass_short set to "abc", the id "ABC" returns true. A null id,
         * or params that are null, give false.
         */
        public boolean isTempPass(final String mvpdId) {

            if (mvpdId == null) return false;

            boolean isTempPass = false;
            String shortTempPass = getParam(AdobeParam.temp_pass_short.toString());
            if (shortTempPass != null && shortTempPass.equalsIgnoreCase(mvpdId)) {
                isTempPass = true;
            }

            if (!isTempPass) {
                String longTempPass = getParam(AdobeParam.temp_pass_long.toString());
                if (longTempPass != null && longTempPass.equalsIgnoreCase(mvpdId)) {
                    isTempPass = true;
                }
            }

            return isTempPass;
        }
    }

    /**
     * Authentication/Authorization configuration parameters.
     */
    public class AccessConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        /**
         * This section lives under restrictions/authorizations/, the part of the custom config
         * that updateConfig merges besides plugins.
         */
        final static String BASE_PATH = "restrictions/authorizations/";

        public AccessConfig() {
            super(BASE_PATH, createDefaultJSON(AuthParams.class), Plugin.auth, AuthParams.class);
        }

        /**
         * Only a stored value equal to yes, in any letter case, gives true. A null from getString
         * makes the call throw NullPointerException, which is logged and leaves the result false.
         */
        public boolean isAuthorizationEnabled(AuthParams key) {
            boolean isEnabled = false;
            try {
                isEnabled = getString(BASE_PATH + key, null).equalsIgnoreCase("yes");
            } catch (NullPointerException e) {
                AnvtLog.e(TAG, "Configuration exception, isAuthorizationEnabled() failed " + key + "\t" + e.getMessage());
            }
            return isEnabled;
        }

        /**
         * Writes yes or no, the two strings isAuthorizationEnabled compares against, so
         * setAuthParams(key, true) followed by isAuthorizationEnabled(key) gives true when
         * setParam succeeds.
         */
        public boolean setAuthParams(AuthParams key, boolean value) {

            String valueStr = (value) ? "yes" : "no";
            return setParam(key.toString(), valueStr);
        }
    }

    public class NielsenOCRConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/nielsenocr/";

        /**
         * C9 has upper case but no lower-case letter before it, so the defaults also get c9; names
         * with underscores such as device_group gain camel forms such as deviceGroup.
         */
        public NielsenOCRConfig() {
            super(BASE_PATH, createDefaultJSON(NielsenOCRParam.class), Plugin.nielsenocr, NielsenOCRParam.class);
        }

        @Deprecated
        public String getNielsenOCRParam(NielsenOCRParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setNielsenOCRParam(NielsenOCRParam key, String value) {
            return setParam(key.toString(), value);
        }
    }

    public class NielsenTVRConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/nielsentvr/";
        public JSONObject mMappingData;

        public NielsenTVRConfig() {
            // Keys here are app_id, app_name, app_version and sf_code, so the defaults also hold
            // appId, appName, appVersion and sfCode; mMappingData stays null without a mapping
            // section.
            super(BASE_PATH, createDefaultJSON(NielsenParam.class), Plugin.nielsentvr, NielsenParam.class);
            if (getConfigObject (BASE_PATH + "mapping") != null) {
                mMappingData = getConfigObject(BASE_PATH + "mapping");
            }
        }

        @Deprecated
        public String getNielsenTVRParam(NielsenParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setNielsenTVRParam(NielsenParam key, String value) {
            return setParam(key.toString(), value);
        }
    }

    public class OpenPixelConfig extends com.jalvilix.androidsdk.integration.PluginConfig {
        final static String BASE_PATH = "plugins/openpixel/";

        public OpenPixelConfig() {
            // Defaults hold dv_app, dv_sdk, dv_type and ximpid; the first three gain camel aliases
            // dvApp, dvSdk and dvType, while ximpid has neither upper case nor underscore and gets
            // no alias.
            super(BASE_PATH, createDefaultJSON(OpenPixelParam.class), Plugin.openpixel, OpenPixelParam.class);
        }

        @Deprecated
        public String getOpenPixelParam(OpenPixelParam key) {
            return getParam(key.toString());
        }

        @Deprecated
        public boolean setOpenPixelParam(OpenPixelParam key, String value) {
            return setParam(key.toString(), value);
        }
    }



    /**
     * Reads the static config on each call, so after a later createNew it reports the new client
     * while the client field keeps the value from its own construction; returns "" when the entry
     * is absent.
     */
    public String getClient() { return configJson.optString("client", ""); }

    /**
     * Returns the plugin object for the given plugin config name.
     */
    public com.jalvilix.androidsdk.integration.PluginConfig getPluginObject(String key) {

        // Matches config names exactly and case-sensitively, with akamaiQos and akamaiqos both
        // accepted; a null or unknown name gives null. updateJSONConfig relies on this to pair
        // each plugins entry with its section object.
        com.jalvilix.androidsdk.integration.PluginConfig pluginObject = null;
        if (key != null) {
            switch (key) {
                case "adobepass":        pluginObject = adobepass; break;
                case "akamaiQos":
                case "akamaiqos":        pluginObject = akamaiQos; break;
                case "jalvilixRT":         pluginObject = jalvilixRT; break;
                case "api":              pluginObject = api; break;
                case "auth":             pluginObject = auth; break;
                case "comscore":         pluginObject = comscore; break;
                case "comscorevce":      pluginObject = comscoreVCE; break;
                case "conviva":          pluginObject = conviva; break;
                case "dfp":              pluginObject = dfp; break;
                case "freewheel":        pluginObject = freewheel; break;
                case "heartbeat":        pluginObject = heartbeat; break;
                // Returns the object nested inside heartbeat, so heartbeat must already have been
                // constructed when this case is hit.
                case "heartbeatNielsen": pluginObject = heartbeat.heartbeatNielsen; break;
                case "nielsenocr":       pluginObject = nielsenOCR; break;
                case "nielsentvr":       pluginObject = nielsenTVR; break;
                case "openpixel":        pluginObject = openPixel; break;
                case "vpaid":            pluginObject = vpaid; break;
                case "jalvilixMobileTest": pluginObject = jalvilixMobileTest; break;
                default: break;
            }
        }

        return pluginObject;
    }

    /**
     * Gives access to the different plugin objects and their active state.
     */
    public class PluginConfig {

        /**
         * This inner PluginConfig is a lookup helper held in the plugin field; it differs from the
         * integration PluginConfig that the section classes extend and that this method returns.
         * Constants with no case here, such as akamai, mpx or omniture, give null, which isActive
         * reports as inactive.
         */
        public com.jalvilix.androidsdk.integration.PluginConfig getPluginObject(Plugin plugin) {

            com.jalvilix.androidsdk.integration.PluginConfig pluginObject = null;
            if (plugin != null) {
                switch (plugin) {
                    case comscore:      pluginObject = comscore; break;
                    case comscorevce:   pluginObject = comscoreVCE; break;
                    case heartbeat:     pluginObject = heartbeat; break;
                    case heartbeatNielsen:     pluginObject = heartbeat.heartbeatNielsen; break;
                    case freewheel:     pluginObject = freewheel; break;
                    case adobepass: 	pluginObject = adobepass; break;
                    case conviva: 	    pluginObject = conviva; break;
                    case dfp: 	        pluginObject = dfp; break;
                    case nielsenocr: 	pluginObject = nielsenOCR; break;
                    case nielsentvr: 	pluginObject = nielsenTVR; break;
                    case openpixel:     pluginObject = openPixel; break;
                    case jalvilixRT: 	    pluginObject = jalvilixRT; break;
                    case auth:          pluginObject = auth; break;
                    case api:           pluginObject = api; break;
                    case vpaid:    	    pluginObject = vpaid; break;
                    case akamaiqos:     pluginObject = akamaiQos; break;
                    case jalvilixMobileTest: pluginObject = jalvilixMobileTest; break;
                }
            }

            return pluginObject;
        }

        /**
         * Returns whatever setPluginEnabled(false) reports; unlike enablePlugin it runs no reset
         * and fills no defaults.
         */
        public boolean disablePlugin(Plugin plugin) {
            return getPluginObject(plugin).setPluginEnabled(false);
        }

        /**
         * Enables the object when one exists, then runs setup tied to that plugin: dfp gets a
         * fresh empty clientSide, and three other plugins get the same device defaults the
         * constructor fills. The result is false only when the dfp reset fails; the
         * setPluginEnabled result itself is not used.
         */
        public boolean enablePlugin(Plugin plugin) {
            final com.jalvilix.androidsdk.integration.PluginConfig pluginConfig = getPluginObject(plugin);
            if (null != pluginConfig) {
                pluginConfig.setPluginEnabled(true);
            }

            if (plugin == Plugin.dfp) {
                if (!dfp.initialize()) {
                    return false;
                }
            }

            // Populate nielsen values.
            if (plugin == Plugin.nielsenocr) {
                configureNielsenOcr((Context)JalvilixConfig.this.context.get());
            }

            // Populate other defaults.
            if (plugin == Plugin.comscorevce) {
                configureComscoreVce((Context)JalvilixConfig.this.context.get());
            }

            // Populate openpixel values.
            if (plugin == Plugin.openpixel) {
                configureOpenPixel();
            }

            return true;
        }

        /**
         * False for a null plugin or a constant with no section object; otherwise the object's own
         * isActive decides.
         */
        public boolean isActive(Plugin plugin) {
            com.jalvilix.androidsdk.integration.PluginConfig pluginConfig = getPluginObject(plugin);
            return (null == pluginConfig)? false: pluginConfig.isActive();
        }
    }

    /**
     * True when lower-casing changes the string, so "adUrl" gives true and "ad_url" false;
     * lower-casing uses the default locale.
     */
    public static boolean hasUpperCase(String paramKey) {
        return !paramKey.equals(paramKey.toLowerCase());
    }

    /**
     * True when the key has at least one underscore anywhere, leading or trailing ones included.
     */
    public static boolean containsUnderScore(String paramKey) {
        return !(paramKey.indexOf("_") == -1);
    }

    /**
     * Keeps the first part unchanged and title-cases the rest: "temp_pass_short" gives
     * "tempPassShort". Each part after the first must be non-empty, since toProperCase takes its
     * first character; two underscores in a row give an empty part.
     */
    public static String toCamelCase(String str) {
        String[] parts = str.split("_");
        String camelCaseString = parts[0];
        for (int i = 1; i < parts.length; i++) {
            camelCaseString = camelCaseString + toProperCase(parts[i]);
        }

        return camelCaseString;
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "URL" gives "Url"; an empty
     * string makes substring throw StringIndexOutOfBoundsException.
     */
    public static String toProperCase(String str) {

        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    /**
     * Inserts an underscore between a lower-case letter and the upper-case run after it, then
     * lower-cases the whole string: "prerollAdTag" gives "preroll_ad_tag" and "appID" gives
     * "app_id". An upper-case letter with no lower-case letter before it gets no underscore, so
     * "C9" becomes "c9".
     */
    public static String toUnderScoreCase(String paramKey) {
        return paramKey.replaceAll("([a-z])([A-Z]+)", "$1_$2").toLowerCase();
    }

    /**
     * Builds the fallback values a section class passes to its superclass: every enum name maps to
     * itself in square brackets, e.g. resource_id maps to "[resource_id]". Each name also gets one
     * alias: names with upper case get an underscore alias and names with only underscores get a
     * camel alias, so "is_chapter_enabled" adds "isChapterEnabled" mapped to "[isChapterEnabled]".
     * enumData must be an enum class, since its constants are iterated directly.
     */
    public static JSONObject createDefaultJSON(Class enumData) {

        JSONObject defaults = new JSONObject();
        ArrayList<String> keysList = new ArrayList<>();
        Enum[] enums = (Enum[]) enumData.getEnumConstants();

        // Add all the possible enum items to the config list.
        for (Enum value : enums) {
            String key = value.toString();
            keysList.add(key);

            if (hasUpperCase(key)) {
                // if we have an upper case string then add an underscore case version of this string as well.
                keysList.add(toUnderScoreCase(key));
            } else if (containsUnderScore(key)) {
                // we dont have any upper case chars but we do have underscore, so add a camel case version of the key.
                keysList.add(toCamelCase(key));
            }
        }

        for (String key : keysList) {

            final String defaultValue = "[" + key + "]";
            try { defaults.put(key, defaultValue); }
            catch (JSONException e) { e.printStackTrace(); }
        }

        // Finally put default values for the is_blocked and ignoreAppSettings keys.
        try {
            // Written after the enum keys, so these four override any enum constant of the same
            // name; "false" and "NO" match the values updateJSONConfig adds to plugins entries
            // that lack them.
            defaults.put("is_blocked", "false");
            defaults.put("isBlocked", "false");
            defaults.put("ignoreAppSettings", "NO");
            defaults.put("ignore_app_settings", "NO");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return defaults;
    }

    /**
     * Method to populate all default nielsen values.
     */
    protected void configureNielsenOcr(Context context) {

        // app_id, device_group, platform and did_android_id are overwritten on every call, while
        // C9 and did_google_adv_id fall back to NA only when null or empty, so values the config
        // already supplied for those two are kept.
        nielsenOCR.setParam(NielsenOCRParam.app_id.toString(), "YOUR_NIELSEN_APP_ID");
        // isTablet was measured at construction: TAB for tablets, PHN for any other device.
        if (isTablet) {
            nielsenOCR.setParam(NielsenOCRParam.device_group.toString(), "TAB");
        } else {
            nielsenOCR.setParam(NielsenOCRParam.device_group.toString(), "PHN");
        }

        if (nielsenOCR.getParam(NielsenOCRParam.C9.toString()) == null || nielsenOCR.getParam(NielsenOCRParam.C9.toString()).equalsIgnoreCase("")) {
            nielsenOCR.setParam(NielsenOCRParam.C9.toString(), "NA");
        }

        nielsenOCR.setParam(NielsenOCRParam.platform.toString(), "MBL");
        if (nielsenOCR.getParam(NielsenOCRParam.did_google_adv_id.toString()) == null || nielsenOCR.getParam(NielsenOCRParam.did_google_adv_id.toString()).equalsIgnoreCase("")) {
            nielsenOCR.setParam(NielsenOCRParam.did_google_adv_id.toString(), "NA");
        }

        // Reads the device's ANDROID_ID from Settings.Secure through the given context's content
        // resolver.
        nielsenOCR.setParam(NielsenOCRParam.did_android_id.toString(), android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));

        nielsenOCR.setParam(NielsenOCRParam.app_id.toString(), "YOUR_NIELSEN_APP_ID");
    }

    /**
     * Initialize the ComscoreVCE with defaults.
     */
    protected void configureComscoreVce (Context context) {

        // All four values are overwritten on each call: did_x takes the device ANDROID_ID and
        // device takes Build.DEVICE, so server-supplied values for these keys are replaced.
        comscoreVCE.setParam(ComscoreVCEParam.did_x.toString(), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        comscoreVCE.setParam(ComscoreVCEParam.impl_type.toString(), "a");
        comscoreVCE.setParam(ComscoreVCEParam.platform.toString(), "android");

        comscoreVCE.setParam(ComscoreVCEParam.device.toString(), android.os.Build.DEVICE);
    }

    /**
     *  Initialize the rest of the openpixel values.
     */
    protected void configureOpenPixel() {

        // ximpid and dv_app keep any non-empty configured value and otherwise become NA, while
        // dv_type and dv_sdk are always replaced with Build.MODEL and the SDK version string.
        if (openPixel.getParam(OpenPixelParam.ximpid.toString()) == null || openPixel.getParam(OpenPixelParam.ximpid.toString()).equalsIgnoreCase("")) {
            openPixel.setParam(OpenPixelParam.ximpid.toString(), "NA");
        }

        openPixel.setParam(OpenPixelParam.dv_type.toString(), android.os.Build.MODEL);
        openPixel.setParam(OpenPixelParam.dv_sdk.toString(), JalvilixSDK.getSDKVersionLong());


        if (openPixel.getParam(OpenPixelParam.dv_app.toString()) == null || openPixel.getParam(OpenPixelParam.dv_app.toString()).equalsIgnoreCase("")) {
            openPixel.setParam(OpenPixelParam.dv_app.toString(), "NA");
        }
    }

    /**
     *  Helper method to resolve user location using android location manager and other android API if we have
     *  location permissions granted.
     */
    private void resolveLocation() {

        // Resolve user location information
        Location location = null;
        // Called only from the constructor, while the caller still holds the context it passed in,
        // so get() returns that context here.
        LocationManager lm = (LocationManager) ((Context)context.get()).getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            AnvtLog.e (TAG, "Unable to get location manager. Location service is turned off???");
            return;
        }

        boolean hasLocationPermission = false;

        // Check for permissions to get user location.
        int fineLocationPermission = ((Context)context.get()).checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ((Context)context.get()).checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either permission is enough; checkCallingOrSelfPermission passes when this app or an IPC
        // caller holds it.
        if (fineLocationPermission == PackageManager.PERMISSION_GRANTED || coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            location = null;
            hasLocationPermission = true;
        }

        if (hasLocationPermission) {
            // Uses cached last-known fixes only and requests no new update, so a device with no
            // recent fix from gps or network ends with no location and the method returns after
            // logging.
            location = lm.getLastKnownLocation("gps");
            if (location == null) {
                AnvtLog.d(TAG, "Unable to find location using GPS. Trying to use network provider!");
                location = lm.getLastKnownLocation("network");
            }
        }

        // Unable to determine user location. Time to report error and bail out!
        if (location == null) {
            AnvtLog.e(TAG, "Unable to determine location. GEO ZIP, GLT GLG would not be computed. !");
            return;
        }

        // Continue processing location values
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        // Coordinates are stored as Java double strings, e.g. 40.7 becomes "40.7"; the UserInfo
        // keys latitude and longitude carry the post-object keys glt and glg.
        userInfo.setUserInfo(UserInfo.latitude,  ""+latitude);
        userInfo.setUserInfo(UserInfo.longitude, "" + longitude);

        // Use geocoder for fetching the address.
        try {
            Geocoder gcd = new Geocoder((Context)context.get(), Locale.getDefault());
            // Asks for at most one address and uses only the first; an empty list just logs,
            // leaving geoZip unset.
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                String zipString = address.getPostalCode();
                // getPostalCode can return null, which is stored and later read back as null by
                // getUserInfo.
                userInfo.setUserInfo(UserInfo.geoZip, zipString);
            } else {
                AnvtLog.e(TAG, "Unable to set geo zip, no addresses!");
            }
        } catch (IOException e) {
            // Only IOException is caught here; the latitude and longitude already saved above stay
            // set when the zip lookup fails.
            AnvtLog.e(TAG, "Unable to set geo zip! " + e.getMessage());
        }
    }

    @Override
    public String toString() {

        // Lists the active state of every Plugin constant, those with no section object showing
        // false, then prints parameters only for dfp, heartbeat, freewheel and comscore, each only
        // when active.
        StringBuilder sb = new StringBuilder();
        sb.append("-=JalvilixConfig v.3.0.19=-\n\n");

        Plugin[] plugins = Plugin.values();
        sb.append("\n** ActivePlugis Parameters. **\n");
        for (Plugin plugin : plugins) {
            sb.append(plugin).append(" : ").append(this.plugin.isActive(plugin)).append("\n");
        }

        if(this.plugin.isActive(Plugin.dfp)) {
            // Print DFP params
            sb.append("\n** DFP Parameters. **\n");
            for (DFPParam param : DFPParam.values()) {
                sb.append(param).append(" = ").append(dfp.getParam(param.toString())).append("\n");
            }
            for (DFPClientParam clientParam : DFPClientParam.values()) {
                sb.append(clientParam).append(" = ").append(dfp.getDFPClientParam(clientParam)).append("\n");
            }
        }

        if(this.plugin.isActive(Plugin.heartbeat)) {
            sb.append("\n** Heartbeat Parameters. **\n");
            for (HeartBeatParams param : HeartBeatParams.values()) {
                sb.append(param).append(" = ").append(heartbeat.getParam(param.toString())).append("\n");
            }
        }

        if (this.plugin.isActive(Plugin.freewheel)) {
            sb.append("\n** Freewheel Parameters. **\n");
            for (FWParam param : FWParam.values()) {
                sb.append(param).append(" = ").append(freewheel.getParam(param.toString())).append("\n");
            }
        }

        if(this.plugin.isActive(Plugin.comscore)) {
            sb.append("\n** Comscore Parameters. **\n");
            for (ComscoreParam param : ComscoreParam.values()) {
                sb.append(param).append(" = ").append(comscore.getParam(param.toString())).append("\n");
            }
        }

        return sb.toString();
    }

    @Override
    public boolean onInternalEvent(SdkConstants.InternalEvent event, Bundle extra) {
        // Only HANDLE_CONFIG_COMMAND with the command updateUserInfo, in any letter case, is
        // handled, and extra must be non-null for that event. Values go to getInstance(), the
        // current singleton, which after a later createNew can differ from this listener object.
        // Always returns false.
        if (event == SdkConstants.InternalEvent.HANDLE_CONFIG_COMMAND) {
            String command = extra.getString("command");
            if (command != null && command.equalsIgnoreCase("updateUserInfo")) {
                Bundle commandExtra = extra.getBundle("commandExtra");
                if (commandExtra != null) {
                    String homeZip = commandExtra.getString("userHomeZip");
                    if (homeZip != null) {
                        getInstance().userInfo.setUserInfo(UserInfo.homezip, homeZip);
                    }
                    String geoZip = commandExtra.getString("userGeoZip");
                    if (geoZip != null) {
                        getInstance().userInfo.setUserInfo(UserInfo.geoZip, geoZip);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String message, Bundle extra) {
        // The not-authenticated event sets mvpdId to "" rather than removing it, so getUserInfo
        // then returns "" and not null; the authn event stores the mvpdId string from extra, which
        // may be null. Always returns false.
        if (event == JalvilixGlobals.DataEvent.ADOBEPASS_USER_NOT_AUTHENTICATED) {
            userInfo.setUserInfo(UserInfo.mvpdId, "");
        } else if (event == JalvilixGlobals.DataEvent.ADOBEPASS_AUTHN_MVPDID) {
            userInfo.setUserInfo(UserInfo.mvpdId, extra.getString("mvpdId"));
        }
        return false;
    }

    /**
     * A plugins entry that is not a JSON object makes getJSONObject throw; the single catch below
     * then ends the whole walk, so entries after it get no defaults, no init and no aliases.
     */
    public void updateJSONConfig() {
        // Go through all the plugin keys and add underscore / camel case copies of keys that have
        // upper case chars or underscores.
        if(null == configJson)
            return;


        try {
            if(configJson.has("plugins")) {
                JSONObject plugins = configJson.getJSONObject(("plugins"));
                for(Iterator<String> iteratorObjects = plugins.keys(); iteratorObjects.hasNext();) {
                    String pluginName = iteratorObjects.next();
                    JSONObject plugObj = plugins.getJSONObject(pluginName);
                    // Two operations to consider:
                    // 1. plugin must have 'isBlocked' or 'is_blocked' as a param in its config object.
                    // 2. create a copy of keys that are underscored and camelcased such that all possible
                    //    key names are present in the config object.
                    ArrayList<String> keysList = new ArrayList<>();

                    // add 'is_blocked' and 'ignoreAppSettings'
                    if(!plugObj.has("is_blocked") && !plugObj.has("isBlocked")) {
                        // Only the underscore spelling is added when neither spelling exists; the
                        // alias loop below, which starts after this put, then adds isBlocked
                        // because is_blocked contains an underscore.
                        plugObj.put("is_blocked", "false");
                    }
                    if(!plugObj.has("ignoreAppSettings") && !plugObj.has("ignore_app_settings")) {
                        // Likewise ignoreAppSettings gains ignore_app_settings in the alias loop,
                        // since it has upper case.
                        plugObj.put("ignoreAppSettings", "NO");
                    }

                    // Initialize the config so that we can work with actual plugin object
                    com.jalvilix.androidsdk.integration.PluginConfig pluginObj = getPluginObject(pluginName);
                    // init receives the plugins entry before the alias keys are added below;
                    // entries with no matching section object are still given defaults and
                    // aliases.
                    if (null != pluginObj) {
                        pluginObj.init(plugObj);
                    }

                    // Keys are collected first and written in a second loop so the object is not
                    // changed while its keys are being iterated.
                    for (Iterator<String> iterator = plugObj.keys(); iterator.hasNext();) {
                        String key = iterator.next();
                        if(hasUpperCase(key) || containsUnderScore(key)) {
                            // collect keys that need an underscore case or camel case copy.
                            keysList.add(key);
                        }
                    }

                    for (String key : keysList) {
                        // String.valueOf turns any value into text, so the alias of a number or
                        // nested object holds its string form, e.g. 5 becomes "5".
                        String value = String.valueOf(plugObj.get(key));
                        // A key with upper case gets only the underscore alias even when it also
                        // has underscores: "video_playerName" gains "video_player_name" and no
                        // camel form.
                        if(hasUpperCase(key)) {
                            plugObj.put(toUnderScoreCase(key), value);
                        } else {
                            plugObj.put(toCamelCase(key), value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges only two parts of customConfig into the static config, the plugins entries and the
     * restrictions.authorizations object; every other top-level key is ignored. Any JSONException,
     * such as configJson lacking plugins, is logged and ends the merge at that point, keeping
     * changes made before it.
     */
    public void updateConfig(JSONObject customConfig) {

        if (null == customConfig) return;

        try {
            if(customConfig.has("plugins")) {
                // Only plugin details need to be parsed from the custom config data.
                final JSONObject plugins = customConfig.getJSONObject(("plugins"));
                for (Iterator<String> it = plugins.keys(); it.hasNext();) {
                    final String plugin = it.next();
                    final JSONObject pluginCfg = plugins.getJSONObject(plugin);
                    // This plugin exists in our configuration file, so we need to update their individual keys in
                    // our existing configuration.
                    if(configJson.getJSONObject("plugins").has(plugin)) {
                        JSONObject localPlugin = configJson.getJSONObject("plugins").getJSONObject(plugin);
                        copyJsonValues(pluginCfg, localPlugin);
                        configJson.getJSONObject("plugins").put(plugin, localPlugin);
                    } else {
                        // Simple case, add the plugin list
                        configJson.getJSONObject("plugins").put(plugin, pluginCfg);
                    }
                }
            } // custom config has plugins

            // we have custom config.. Look up restrictions.authorizations and add that to the config json.
            if(customConfig.has("restrictions") && customConfig.getJSONObject("restrictions").has("authorizations")) {
                JSONObject restrictions = customConfig.getJSONObject("restrictions").getJSONObject("authorizations");
                // Both levels are created together only when restrictions is missing entirely; an
                // existing restrictions object must already hold authorizations, or the read below
                // throws and only the log line results.
                if(!configJson.has("restrictions")) {
                    configJson.put("restrictions", new JSONObject("{}"));
                    configJson.getJSONObject("restrictions").put("authorizations", new JSONObject("{}"));
                }

                copyJsonValues(restrictions, configJson.getJSONObject("restrictions").getJSONObject("authorizations"));
            }
        } catch (JSONException e) {
            AnvtLog.e(TAG, "Unable to parse user config.");
        }
    }


    /**
     * Each value is copied as a string via getString, except nested objects, which are copied as
     * objects. The first key that cannot be read stops the
     * copy and returns false, leaving the keys copied before it in place.
     */
    private boolean copyJsonValues(JSONObject srcJSON, JSONObject dstJSON) {
        for (Iterator<String> it = srcJSON.keys(); it.hasNext();) {
            final String param = it.next();
            try {
                final Object raw = srcJSON.get(param);
                final Object value = (raw instanceof JSONObject) ? raw : srcJSON.getString(param);
                if(!srcJSON.keys().hasNext())
                    dstJSON = new JSONObject();

                dstJSON.put(param, value);
            } catch (JSONException e) {
                AnvtLog.e(TAG, "Error while copying json config: " + e.getMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * Each constant holds a path below the heartbeat section, returned by toString. getValue reads
     * that path from instance.heartbeat.mDefVal, so createNew must have succeeded first, and it
     * returns null when mDefVal is null.
     */
    public enum HeartbeatFields {
        adID 		        ("mapping/ad/adID"),
        adName 		        ("mapping/ad/name"),
        adBreakName         ("mapping/adBreak/name"),
        chapterName         ("mapping/chapter/name"),
        videoID 	        ("mapping/video/id"),
        videoName           ("mapping/video/name"),
        videoPlayerName     ("mapping/video/playerName"),
        videoStreamType	    ("mapping/video/streamType");

        private final String name;
        HeartbeatFields(final String value) {	name = value;	}
        @Override
        public String toString() {	return name;	}
        public String getValue() {
            String value = null;
            if (instance.heartbeat.mDefVal != null)
                value = instance.heartbeat.getStringFrom(toString(), null, instance.heartbeat.mDefVal);
            return value;
        }
    }

    /**
     * Names double as keys under plugins/adobepass/; isTempPass reads temp_pass_short and
     * temp_pass_long.
     */
    public enum AdobeParam {
        adobepass_password,
        credential,
        requestor,
        resource_id,
        server_url,
        temp_pass_long,
        temp_pass_short
    }

    public enum JalvilixRTParam {
        mcp_id,
        owner_id,
        service_url
    }

    public enum JalvilixTrackerParam {
        server_url,
        tracker_id
    }

    public enum JalvilixMobileTestParam {
        server_url
    }

    public enum ApiParam {
        enckey,
        event_metadata_by_mcpeventid,
        event_metadata_by_upid,
        schedule,
        seckey,
        time,
        tpi, tve, video
    }

    /**
     * Keys under restrictions/authorizations, each holding yes or no as written by setAuthParams
     * and read by isAuthorizationEnabled.
     */
    public enum AuthParams {
        mvpd,
        mvpdonstart,
        tve,
        tveonstart,
        tvr,
        tvronstart
    }

    public enum ComscoreParam {
        c2,
        c3,
        c4,
        publisher_secret,
        brandname
    }

    public enum ComscoreVCEParam {
        device,
        did_x,
        impl_type,
        platform
    }

    public enum ConvivaParam {
        customer_key,
        service_url
    }

    /**
     * clientSide names the nested object that holds the DFPClientParam entries; initialize and
     * removeDFPClientCustomParams use this constant's name to reach it.
     */
    public enum DFPParam {
        ciu_szs,
        clientSide,
        cmsid,
        cust_params,
        iu,
        pmnd,
        pmxd,
        prerollAdTag,
        server_url,
        sz,
        vid
    }

    // The parameters nested under "clientSide" in the dfp config json.
    public enum DFPClientParam {
        adTagUrl,
        customParams,
        userAgent
    }


    /**
     * The constant name is the underscore form used as the config key, and the constructor
     * argument is the camel form that toCamelCaseString returns.
     */
    public enum FWParam {
        network_id		    ("networkId"),
        profile_id			("profileId"),
        server_url			("serverUrl"),
        site_section_id	    ("siteSectionId"),
        video_asset_id		("videoAssetId");

        private String value; //Camel case
        FWParam(final String camelCase) {	this.value = camelCase;	}
        public String toCamelCaseString() {	return this.value;	}
    }

    public enum HeartbeatNielsenParams {
        adID,
        adLoadType,
        airDate,
        appID,
        appName,
        appVersion,
        assetID,
        channel,
        clientID,
        configKey,
        crossID1,
        crossID2,
        isFullEpisode,
        length,
        program,
        segB,
        segC,
        sfCode,
        title,
        type,
        vcID
    }

    public enum HeartBeatParams {
        job_id,
        publisher,
        sdk,
        ovp,
        tracking_server,
        video_playername,
        is_chapter_enabled,
        channel
    }

    /**
     * Held in the adobepass section object, which starts at default_orientation.
     */
    public enum MVPDPickerOrientation {
        auto,
        default_orientation,
        landscape,
        portrait
    }

    public enum NielsenParam {
        app_id,
        app_name,
        app_version,
        sf_code
    }

    public enum NielsenOCRParam {
        app_id,
        device_group,
        did_android_id,
        did_google_adv_id,
        platform,
        C9
    }

    public enum OpenPixelParam {
        dv_app, dv_sdk, dv_type, ximpid
    }

    /**
     * toString returns the config name used as the key under plugins, which equals the constant
     * name for all constants but heartbeatNielsen. Switches on this enum match the constant
     * itself, not the config name.
     */
    public enum Plugin {
        adobepass ("adobepass"),
        akamai ("akamai"),
        akamaiqos ("akamaiqos"),
        jalvilixRT ("jalvilixRT"),
        anvatotracker ("anvatotracker"),
        api ("api"),
        auth ("auth"),
        comscore ("comscore"),
        comscorevce ("comscorevce"),
        conviva ("conviva"),
        dfp ("dfp"),
        freewheel ("freewheel"),
        heartbeat ("heartbeat"),
        heartbeatNielsen("nielsen"),
        mpx ("mpx"),
        nielsenocr("nielsenocr"),
        nielsentvr ("nielsentvr"),
        omniture ("omniture"),
        openpixel ("openpixel"),
        premiumaccount ("premiumaccount"),
        vpaid ("vpaid"),
        jalvilixMobileTest ("jalvilixMobileTest");

        private String configName;
        Plugin(final String value) { configName = value; }
        @Override
        public String toString() {
            return configName;
        }
    }

    /**
     * Each constant carries a short key from getPostObjectKey, e.g. latitude gives glt and geoZip
     * gives gzip; userInfo stores values by constant, not by this key.
     */
    public enum UserInfo {
        encryptedHomezip("ehzip"),
        geoStation ("gst"),
        geoZip("gzip"),
        homeStation ("hst"),
        homezip("hzip"),
        latitude("glt"),
        longitude("glg"),
        maxRating("maxRating"),
        mvpdId("mvpdId"),
        mvpdToken("mvpdToken");

        String postObjectKey;

        UserInfo (String postObjectKey) {
            this.postObjectKey = postObjectKey;
        }

        public String getPostObjectKey() {
            return postObjectKey;
        }
    }

    public enum VpaidParam {
        player_url, adUrl
    }
}
