package com.adobe.primetime.va.plugins.videoplayer;

/**
 * The newer API's name for the ad-break info; the same holder as
 * com.adobe.primetime.va.AdBreakInfo.
 */
public class AdBreakInfo extends com.adobe.primetime.va.AdBreakInfo {
}
