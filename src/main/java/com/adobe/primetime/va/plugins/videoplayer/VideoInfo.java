package com.adobe.primetime.va.plugins.videoplayer;

/**
 * The newer API's name for the video info; the same holder as com.adobe.primetime.va.VideoInfo.
 */
public class VideoInfo extends com.adobe.primetime.va.VideoInfo {
}
