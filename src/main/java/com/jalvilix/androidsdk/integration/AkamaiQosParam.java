package com.jalvilix.androidsdk.integration;

/**
 * Parameter keys of the akamaiqos plugin config (plugins/akamaiqos/). The SDK reads none by name;
 * the plugin's settings come through JalvilixConfig.AkamaiQosConfig.mapping.
 */
public enum AkamaiQosParam {
}
