/*
 * Plain settings holder read by the plugin's configure, which also copies debugLogging into the
 * global log flag.
 */
package com.adobe.primetime.va.plugins.aa;

/**
 * Settings of the analytics plugin: the channel the video plays on.
 */
public class AdobeAnalyticsPluginConfig {
    public String channel;
    public Boolean debugLogging = false;
}
