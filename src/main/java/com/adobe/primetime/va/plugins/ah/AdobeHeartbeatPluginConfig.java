/*
 * Convenience subclass whose only constructor takes two strings and passes null as ConfigData's
 * middle constructor argument.
 */
package com.adobe.primetime.va.plugins.ah;

import com.adobe.primetime.va.ConfigData;

/**
 * The newer API's heartbeat settings: the same data as ConfigData (tracking server, publisher,
 * ovp, sdk, debug logging), without a job id.
 */
public class AdobeHeartbeatPluginConfig extends ConfigData {

    public AdobeHeartbeatPluginConfig(String trackingServer, String publisher) {
        super(trackingServer, null, publisher);
    }
}
