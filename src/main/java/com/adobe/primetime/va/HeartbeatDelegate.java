package com.adobe.primetime.va;

/**
 * The host's hook on a Heartbeat; the player data and callbacks go through the video player
 * plugin's delegate, so there is nothing the host must answer here.
 */
public class HeartbeatDelegate {
}
