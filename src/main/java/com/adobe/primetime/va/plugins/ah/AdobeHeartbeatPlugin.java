/*
 * Adds only a stored config to HeartbeatPlugin. configure keeps the reference, and getConfig hands
 * back the same object, which Heartbeat.configure completes with the channel.
 */
package com.adobe.primetime.va.plugins.ah;

import com.adobe.primetime.va.plugins.heartbeat.HeartbeatPlugin;

/**
 * The newer API's heartbeat plugin: a HeartbeatPlugin that the host makes and configures before
 * the Heartbeat exists. The config is kept until the Heartbeat is configured, which applies it.
 */
public class AdobeHeartbeatPlugin extends HeartbeatPlugin {

    private AdobeHeartbeatPluginConfig _config;

    public AdobeHeartbeatPlugin(AdobeHeartbeatPluginDelegate delegate) {
        super();
    }

    public void configure(AdobeHeartbeatPluginConfig config) {
        // A later call replaces the stored config; only the last one is read.
        _config = config;
    }

    public AdobeHeartbeatPluginConfig getConfig() {
        return _config;
    }
}
