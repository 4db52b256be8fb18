package com.adobe.primetime.va.plugins.videoplayer;

/**
 * The newer API's name for the ad info; the same holder as com.adobe.primetime.va.AdInfo.
 */
public class AdInfo extends com.adobe.primetime.va.AdInfo {
}
