/*
 * Host-side callback interface: the five getters supply tracking data on demand, and the two void
 * methods receive notifications.
 */
package com.adobe.primetime.va;

/**
 * Implemented by the host's player: it answers the tracking info the heartbeat asks for and hears
 * about errors and the end of a video's tracking.
 */
public interface PlayerDelegate {

    VideoInfo getVideoInfo();

    AdBreakInfo getAdBreakInfo();

    AdInfo getAdInfo();

    ChapterInfo getChapterInfo();

    QoSInfo getQoSInfo();

    void onError(ErrorInfo errorInfo);

    void onVideoUnloaded();
}
