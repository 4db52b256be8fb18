/*
 * Holds the options read by VideoPlayerPlugin.configure; logging defaults to off.
 */
package com.adobe.primetime.va.plugins.videoplayer;

/**
 * Settings of the video player plugin.
 */
public class VideoPlayerPluginConfig {
    public Boolean debugLogging = false;
}
