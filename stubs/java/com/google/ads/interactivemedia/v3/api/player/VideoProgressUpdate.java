// Stand-in for the old IMA SDK class com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
// (kept with the old VideoAdPlayer): the playback position and duration of an ad.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    /** The update to give while the duration is not known yet. */
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final float currentTime;
    private final float duration;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTime = currentTimeMs / 1000f;
        this.duration = durationMs / 1000f;
    }

    /** Position in seconds. */
    public float getCurrentTime() {
        return currentTime;
    }

    /** Duration in seconds. */
    public float getDuration() {
        return duration;
    }
}
