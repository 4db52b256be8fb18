/*
 * Adds one boxed field to the base QoS holder, so the startup time stays null until the host
 * assigns it.
 */
package com.adobe.primetime.va.plugins.videoplayer;

/**
 * The newer API's QoS info: com.adobe.primetime.va.QoSInfo plus the startup time in seconds.
 */
public class QoSInfo extends com.adobe.primetime.va.QoSInfo {
    public Double startupTime;
}
