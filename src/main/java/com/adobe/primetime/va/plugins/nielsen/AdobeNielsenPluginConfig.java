/*
 * Plain holder read when AdobeNielsenPlugin.configure is called; later changes take effect only
 * through another configure call.
 */
package com.adobe.primetime.va.plugins.nielsen;

/**
 * Settings of the Nielsen plugin: the measurement configuration key and debug logging.
 */
public class AdobeNielsenPluginConfig {
    public String configKey;
    public Boolean debugLogging = false;
}
