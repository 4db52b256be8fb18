// Stand-in for the old IMA SDK interface com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
// (the served IMA 3.22+ changed it: loadAd(AdMediaInfo, AdPodInfo), release(), getVolume()): the
// app's ad player that the ads loader drives, and its callback to the SDK.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    /** What the ad player tells the SDK about the ad's playback. */
    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
