package com.adobe.primetime.va.plugins.aa;

/**
 * The host's hook on the analytics plugin; there is nothing it must answer.
 */
public class AdobeAnalyticsPluginDelegate {
}
