/*
 * A settings holder; its debugLogging is ORed into the plugin config's flag.
 */
package com.adobe.primetime.va;

/**
 * Heartbeat-wide settings of the newer API; the connection settings come from the heartbeat
 * plugin's own config.
 */
public class HeartbeatConfig {
    public Boolean debugLogging = false;
}
