package com.adobe.primetime.va.plugins.ah;

/**
 * The host's hook on the heartbeat plugin; there is nothing it must answer.
 */
public class AdobeHeartbeatPluginDelegate {
}
