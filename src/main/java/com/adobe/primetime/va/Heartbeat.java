/*
 * Splits the host's plugin list before the superclass is built. The first player plugin and the
 * first heartbeat plugin become the two fixed plugins, and the rest go along as extra plugins.
 * configure later reads the heartbeat plugin's stored config and the analytics channel from the
 * same list and passes the merged config to the inherited configure.
 */
package com.adobe.primetime.va;

import com.adobe.primetime.core.plugin.IPlugin;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPlugin;
import com.adobe.primetime.va.plugins.heartbeat.HeartbeatPlugin;
import com.adobe.primetime.va.plugins.player.PlayerPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The newer API's entry point: a VideoHeartbeat whose player plugin (VideoPlayerPlugin) and
 * heartbeat plugin (AdobeHeartbeatPlugin) are made and configured by the host and handed over in
 * the plugin list; the host then tracks through the player plugin. A list without one of them
 * gets a default one, as VideoHeartbeat makes them.
 */
public class Heartbeat extends VideoHeartbeat {

    private final List<IPlugin> _plugins;

    public Heartbeat(HeartbeatDelegate delegate, List<IPlugin> plugins) {
        // The helpers are static because the arguments to super() cannot use the instance.
        // Subclasses count, so a heartbeat-plugin subclass in the list is picked as the heartbeat
        // plugin.
        super(_playerPlugin(plugins), _heartbeatPlugin(plugins), _others(plugins));
        // A null list becomes an empty one, so configure finds no config and passes null on.
        _plugins = plugins != null ? plugins : new ArrayList<IPlugin>();
    }

    /**
     * Configures the heartbeat with the tracking server, publisher, ovp and sdk given to the
     * heartbeat plugin and the channel given to the analytics plugin.
     */
    synchronized public void configure(HeartbeatConfig config) {
        ConfigData configData = null;
        String channel = null;
        // Later matches overwrite earlier ones, so the last config and the last channel in the
        // list win.
        for (IPlugin plugin : _plugins) {
            if (plugin instanceof AdobeHeartbeatPlugin) {
                configData = ((AdobeHeartbeatPlugin) plugin).getConfig();
            } else if (plugin instanceof AdobeAnalyticsPlugin) {
                channel = ((AdobeAnalyticsPlugin) plugin).getChannel();
            }
        }
        if (configData != null) {
            if (channel != null) {
                // This is written into the plugin's own config object, which getConfig returns
                // directly, so the channel stays there for later calls.
                configData.channel = channel;
            }
            // Debug logging is on if either the plugin config or the heartbeat config asks for it.
            configData.debugLogging = configData.debugLogging || (config != null && config.debugLogging);
        }
        // A missing heartbeat plugin config reaches configure(ConfigData) as null, which refuses it.
        configure(configData);
    }

    private static PlayerPlugin _playerPlugin(List<IPlugin> plugins) {
        PlayerPlugin plugin = _find(plugins, PlayerPlugin.class);
        return plugin != null ? plugin : new PlayerPlugin(null);
    }

    private static HeartbeatPlugin _heartbeatPlugin(List<IPlugin> plugins) {
        HeartbeatPlugin plugin = _find(plugins, HeartbeatPlugin.class);
        return plugin != null ? plugin : new HeartbeatPlugin();
    }

    private static <T extends IPlugin> T _find(List<IPlugin> plugins, Class<T> type) {
        if (plugins != null) {
            for (IPlugin plugin : plugins) {
                if (type.isInstance(plugin)) {
                    return type.cast(plugin);
                }
            }
        }
        return null;
    }

    private static List<IPlugin> _others(List<IPlugin> plugins) {
        List<IPlugin> others = new ArrayList<>();
        if (plugins != null) {
            for (IPlugin plugin : plugins) {
                // Every instance is excluded, so a second player or heartbeat plugin in the list
                // is neither used as a fixed plugin nor passed on.
                if (!(plugin instanceof PlayerPlugin) && !(plugin instanceof HeartbeatPlugin)) {
                    others.add(plugin);
                }
            }
        }
        return others;
    }
}
