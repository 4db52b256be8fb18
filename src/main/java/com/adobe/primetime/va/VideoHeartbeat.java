package com.adobe.primetime.va;

import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.plugin.IPlugin;
import com.adobe.primetime.core.plugin.PluginManager;
import com.adobe.primetime.va.plugins.config.ConfigPlugin;
import com.adobe.primetime.va.plugins.heartbeat.HeartbeatPlugin;
import com.adobe.primetime.va.plugins.heartbeat.HeartbeatPluginConfig;
import com.adobe.primetime.va.plugins.player.PlayerPlugin;
import com.adobe.primetime.va.plugins.state.StatePlugin;

import java.util.List;

/**
 * Public entry point; every public method is synchronized on this instance, so calls from
 * different threads run one at a time.
 */
public class VideoHeartbeat {

    private static final String STATE_PLUGIN = "state";
    private static final String ERROR_INFO = "error_info";
    private static final String PRIMETIME_OVP = "primetime";
    private PluginManager _pluginManager;
    private StatePlugin _statePlugin;
    private ConfigPlugin _configPlugin;
    private PlayerPlugin _playerPlugin;
    private HeartbeatPlugin _heartbeatPlugin;
    private Boolean _isDestroyed;
    private Boolean _isConfigured;

    /**
     * Instantiates a new VideoHeartbeat object.
     *
     * @param playerDelegate The host application's video player object should implement the PlayerDelegate interface to allow querying for playback data.
     */
    public VideoHeartbeat(PlayerDelegate playerDelegate) {
        this(playerDelegate, null);
    }

    /**
     * Instantiates a new VideoHeartbeat object.
     *
     * @param playerDelegate The host application's video player object
     * @param plugins        Optional list of additional plugins
     */
    public VideoHeartbeat(PlayerDelegate playerDelegate, List<IPlugin> plugins) {
        this(new PlayerPlugin(playerDelegate), new HeartbeatPlugin(), plugins);
    }

    /**
     * Instantiates a VideoHeartbeat around the given player and heartbeat plugins; Heartbeat
     * passes in the ones the host application made.
     *
     * @param playerPlugin    The plugin that reports the host player's events and data
     * @param heartbeatPlugin The plugin that turns them into heartbeat calls
     * @param plugins         Optional list of additional plugins
     */
    protected VideoHeartbeat(PlayerPlugin playerPlugin, HeartbeatPlugin heartbeatPlugin, List<IPlugin> plugins) {
        // Logging is registered before the plugins are added, so setup messages from this instance
        // can be logged.
        Logger.enableLogging(this);

        // use of the state plugin is mandatory
        _pluginManager = new PluginManager();
        // The four core plugins are always added first and in this order; caller plugins come
        // after them.
        _statePlugin = new StatePlugin();
        _pluginManager.addPlugin(_statePlugin);

        // use of the config plugin is mandatory
        _configPlugin = new ConfigPlugin();
        _pluginManager.addPlugin(_configPlugin);

        // use of the player plugin is mandatory
        _playerPlugin = playerPlugin;
        _pluginManager.addPlugin(_playerPlugin);

        // use of heartbeat plugin is mandatory
        _heartbeatPlugin = heartbeatPlugin;
        _pluginManager.addPlugin(_heartbeatPlugin);

        // add the additional plugins
        if (plugins != null) {
            // A null element in the list is passed to addPlugin as it stands.
            for (IPlugin plugin : plugins) {
                _pluginManager.addPlugin(plugin);
            }
        }

        // finish plugin setup
        _pluginManager.setupPlugins();

        // Tracking stays blocked until configure succeeds; a new instance is neither configured
        // nor destroyed.
        _isDestroyed = false;
        _isConfigured = false;
    }

    /**
     * Sends the Heartbeat configuration data to the Configuration plugin and configures the heartbeat plugin.
     *
     * @param configData ConfigData object containing the required parameters for configuration.
     */
    synchronized public void configure(ConfigData configData) {
        // A null config is logged and ignored, leaving the instance unconfigured if it never was
        // configured.
        if (configData == null) {
            Logger.error(this, "Configuration object cannot be NULL.");
            return;
        }

        // Applied first so the debug setting already covers the plugin configuration below.
        Logger.enable(configData.debugLogging);

        // The config object is changed before being passed on, so the config plugin sees the final
        // ovp and sdk.
        if (configData.__primetime) {
            configData.ovp = PRIMETIME_OVP;
        }

        if (configData.__psdkVersion != null) {
            configData.sdk = configData.__psdkVersion;
        }

        // Pass the configuration to the config plugin.
        _configPlugin.configure(configData);

        // Configure the core heartbeat plugin.
        HeartbeatPluginConfig heartbeatConfig = new HeartbeatPluginConfig(configData.getTrackingServer(), configData.getJobId());
        // Only quietMode and the tracking server and job id reach the heartbeat plugin; publisher
        // and channel go only to the config plugin.
        heartbeatConfig.quietMode = configData.quietMode;
        _heartbeatPlugin.configure(heartbeatConfig);

        // Set last; calling configure again reconfigures both plugins, and a null config never
        // resets this flag.
        _isConfigured = true;
    }

    /**
     * Destroys this instance of the VideoHeartbeat object.
     */
    synchronized public void destroy() {
        // Calling destroy more than once only tears the plugins down the first time.
        if (!_isDestroyed) {
            _pluginManager.destroy();
            _isDestroyed = true;
        }
    }

    /**
     * Triggers the VIDEO_LOAD event on the heartbeat
     */
    synchronized public void trackVideoLoad() {
        // Unlike the other track methods, this skips the error-state check, so a video load can
        // still be tracked after an error.
        if (!_isConfigured) {
            Logger.warn(this, "#trackVideoLoad() > Unable to track: not configured.");
        } else if (_isDestroyed) {
            Logger.warn(this, "#trackVideoLoad() > Unable to track: instance previously destroyed.");
        } else {
            Logger.debug(this, "#trackVideoLoad() > Tracking a VIDEO_LOAD event.");
            _playerPlugin.trackVideoLoad();
        }
    }

    /**
     * Triggers the VIDEO_UNLOAD event on the heartbeat
     */
    synchronized public void trackVideoUnload() {
        if (_checkCall("trackVideoUnload")) {
            Logger.debug(this, "#trackVideoUnload() > Tracking a VIDEO_UNLOAD event.");
            _playerPlugin.trackVideoUnload();
        }
    }

    /**
     * Triggers the PLAY event on the heartbeat.
     */
    synchronized public void trackPlay() {
        if (_checkCall("trackPlay")) {
            Logger.debug(this, "#trackPlay() > Tracking a PLAY event.");
            _playerPlugin.trackPlay();
        }
    }


    /**
     * Triggers the PAUSE event on the heartbeat.
     */
    synchronized public void trackPause() {
        if (_checkCall("trackPause")) {
            Logger.debug(this, "#trackPause() > Tracking a PAUSE event.");
            _playerPlugin.trackPause();
        }
    }

    /**
     * Triggers the BUFFER_START event on the heartbeat
     */
    synchronized public void trackBufferStart() {
        if (_checkCall("trackBufferStart")) {
            Logger.debug(this, "#trackBufferStart() > Tracking a BUFFER_START event.");
            _playerPlugin.trackBufferStart();
        }
    }

    /**
     * Triggers the BUFFER_COMPLETE event on the heartbeat
     */
    synchronized public void trackBufferComplete() {
        if (_checkCall("trackBufferComplete")) {
            Logger.debug(this, "#trackBufferComplete() > Tracking a BUFFER_COMPLETE event.");
            _playerPlugin.trackBufferComplete();
        }
    }

    /**
     * Triggers the SEEK_START event on the heartbeat
     */
    synchronized public void trackSeekStart() {
        if (_checkCall("trackSeekStart")) {
            Logger.debug(this, "#trackSeekStart() > Tracking a SEEK_START event.");
            _playerPlugin.trackSeekStart();
        }
    }

    /**
     * Triggers the SEEK_COMPLETE event on the heartbeat
     */
    synchronized public void trackSeekComplete() {
        if (_checkCall("trackSeekComplete")) {
            Logger.debug(this, "#trackSeekComplete() > Tracking a SEEK_COMPLETE event.");
            _playerPlugin.trackSeekComplete();
        }
    }

    /**
     * Triggers the VIDEO_COMPLETE event on the heartbeat.
     */
    synchronized public void trackComplete() {
        if (_checkCall("trackComplete")) {
            Logger.debug(this, "#trackComplete() > Tracking a COMPLETE event.");
            _playerPlugin.trackComplete();
        }
    }

    /**
     * Triggers the AD_START event on the heartbeat
     */
    synchronized public void trackAdStart() {
        if (_checkCall("trackAdStart")) {
            Logger.debug(this, "#trackAdStart() > Tracking an AD_START event.");
            _playerPlugin.trackAdStart();
        }
    }

    /**
     * Triggers the AD_COMPLETE event on the heartbeat
     */
    synchronized public void trackAdComplete() {
        if (_checkCall("trackAdComplete")) {
            Logger.debug(this, "#trackAdComplete() > Tracking an AD_COMPLETE event.");
            _playerPlugin.trackAdComplete();
        }
    }

    /**
     * Queries the player for current chapter information then triggers the CHAPTER_START event on the heartbeat.
     */
    synchronized public void trackChapterStart() {
        if (_checkCall("trackChapterStart")) {
            Logger.debug(this, "#trackChapterStart() > Querying the player delegate.");
            _playerPlugin.trackChapterStart();
        }
    }

    /**
     * Triggers the CHAPTER_COMPLETE event on the heartbeat
     */
    synchronized public void trackChapterComplete() {
        if (_checkCall("trackChapterComplete")) {
            Logger.debug(this, "#trackChapterComplete() > Tracking a CHAPTER_COMPLETE event.");
            _playerPlugin.trackChapterComplete();
        }
    }

    /**
     * Triggers the BITRATE_CHANGE event on the heartbeat
     */
    synchronized public void trackBitrateChange() {
        if (_checkCall("trackBitrateChange")) {
            Logger.debug(this, "#trackBitrateChange() > Tracking a BITRATE_CHANGE event.");
            _playerPlugin.trackBitrateChange();
        }
    }

    /**
     * Triggers the ERROR event on the heartbeat
     *
     * @param errorId Optional ID or name describing the error.
     */
    synchronized public void trackVideoPlayerError(String errorId) {
        if (_checkCall("trackVideoPlayerError")) {
            // errorId is joined into the log text as given, so a null id shows as "null".
            Logger.debug(this, "#trackVideoPlayerError(errorId=" + errorId + ").");
            _playerPlugin.trackVideoPlayerError(errorId);
        }
    }

    /**
     * Triggers the ERROR event on the heartbeat
     *
     * @param errorId Optional ID or name describing the error
     */
    synchronized public void trackApplicationError(String errorId) {
        if (_checkCall("trackApplicationError")) {
            Logger.debug(this, "#trackApplicationError(errorId=" + errorId + ").");
            _playerPlugin.trackApplicationError(errorId);
        }
    }

    /**
     * Performs a quick set of checks on the state of the instance before methods execute.
     */
    private Boolean _checkCall(String method) {
        Boolean successful = true;
        // The state plugin is asked for its current error; any non-null answer blocks tracking.
        ErrorInfo errorInfo = (ErrorInfo) _pluginManager.request(STATE_PLUGIN, ERROR_INFO);
        if (errorInfo != null) {
            Logger.warn(this, "#" + method + "() > Unable to track: in ERROR state. Message: " + errorInfo.getMessage() + " | Details: " + errorInfo.getDetails());
            successful = false;
        } else if (!_isConfigured) {
            Logger.warn(this, "#" + method + "() > Unable to track: not configured.");
            successful = false;
        } else if (_isDestroyed) {
            Logger.warn(this, "#" + method + "() > Unable to track: instance previously destroyed.");
            successful = false;
        }
        return successful;
    }

}
