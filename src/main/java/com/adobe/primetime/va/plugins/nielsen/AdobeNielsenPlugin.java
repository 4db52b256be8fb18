/*
 * Subscribes to every player-plugin event at bootstrap and drops them at teardown. Each event is
 * acted on only while AdobeNielsenAPI holds an SDK and _canProcess allows it, and the delegate is
 * asked for fresh data each time rather than cached. After the switch, the playhead is read back
 * from the player plugin's video_info.
 */
package com.adobe.primetime.va.plugins.nielsen;

import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.plugin.BasePlugin;
import com.adobe.primetime.core.plugin.PluginManager;
import com.adobe.primetime.core.radio.Event;
import com.adobe.primetime.core.radio.ICallback;
import com.adobe.primetime.va.VideoInfo;
import com.nielsen.app.sdk.AppSdk;

import org.json.JSONObject;

import java.util.Map;

/**
 * Plugin registered as "nielsen" that drives the Nielsen SDK configured through AdobeNielsenAPI
 * from the player plugin's events: a session start or play starts measuring on the delegate's
 * channel with the content metadata, an ad swaps in the ad metadata until it completes, and a
 * pause, buffering, seek, completion or unload stops measuring. Each event also gives the SDK the
 * playhead in whole seconds.
 */
public class AdobeNielsenPlugin extends BasePlugin {

    private static final String NAME = "nielsen";
    private static final String PLAYER_PLUGIN = "player";

    private final AdobeNielsenPluginDelegate _delegate;
    private String _configKey;

    public AdobeNielsenPlugin(AdobeNielsenPluginDelegate delegate) {
        super(NAME);
        _delegate = delegate;
    }

    /**
     * Debug logging is library-wide, so this turns it on or off for every part.
     */
    public void configure(AdobeNielsenPluginConfig config) {
        _configKey = config.configKey;
        Logger.enable(config.debugLogging);
    }

    @Override
    public void bootstrap(PluginManager pluginManager) {
        super.bootstrap(pluginManager);
        // _pluginManager is used only after super.bootstrap has run; "*" takes every player event
        // type.
        _pluginManager.on(PLAYER_PLUGIN, "*", _onPlayerEvent, this);
    }

    @Override
    protected void _teardown() {
        _pluginManager.off(PLAYER_PLUGIN, null, null, this);
    }

    private final ICallback _onPlayerEvent = new ICallback() {
        @Override
        public Object call(Object o) {
            AppSdk appSdk = AdobeNielsenAPI.getAppSdk();
            if (appSdk == null || !_canProcess()) {
                return null;
            }
            // The event type carries the plugin name before the first colon: "player:ad_start"
            // becomes "ad_start".
            String type = ((Event) o).getType().split(":", 2)[1];
            Logger.debug(this, "#_onPlayerEvent(" + type + ", configKey=" + _configKey + ")");
            switch (type) {
                case "video_start":
                case "play":
                    // Channel info goes in first, then the content metadata; a null metadata map
                    // is not sent.
                    appSdk.play(_json(_delegate.getChannelInfo()));
                    _loadMetadata(appSdk, _delegate.getMetadataInfo());
                    break;
                case "ad_start":
                    _loadMetadata(appSdk, _delegate.getAdMetadataInfo());
                    break;
                case "ad_complete":
                    // Swaps back to the content metadata after an ad, without a new play call.
                    _loadMetadata(appSdk, _delegate.getMetadataInfo());
                    break;
                case "pause":
                case "buffer_start":
                case "seek_start":
                case "video_complete":
                case "video_unload":
                    appSdk.stop();
                    break;
                // Other types change nothing but still update the playhead below.
                default:
                    break;
            }
            VideoInfo videoInfo = (VideoInfo) _pluginManager.request(PLAYER_PLUGIN, "video_info");
            if (videoInfo != null && videoInfo.playhead != null && !videoInfo.playhead.isNaN()) {
                // longValue drops the fraction, so 12.9 seconds gives 12; a null or NaN playhead
                // is not sent.
                appSdk.setPlayheadPosition(videoInfo.playhead.longValue());
            }
            return null;
        }
    };

    private static void _loadMetadata(AppSdk appSdk, Map metadata) {
        if (metadata != null) {
            appSdk.loadMetadata(_json(metadata));
        }
    }

    private static String _json(Map map) {
        // A null map gives null rather than the JSON of an empty map.
        return map != null ? new JSONObject(map).toString() : null;
    }
}
