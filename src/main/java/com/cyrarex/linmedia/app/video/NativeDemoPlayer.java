/*
 * A view that plays both content and IMA ads in a single TrackingVideoView, with a FrameLayout
 * laid over it for ad UI. The content URL and position are kept between calls: pauseContent saves
 * the position and stops, and resumeContent reloads the path, seeks, attaches the controller and
 * starts. The ad methods drive the same view and clear contentPlaying, and click handling uses
 * that flag to choose between showing controls and toggling playback.
 */
package com.cyrarex.linmedia.app.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

/**
 * Demonstrates the use of {@link VideoAdPlayer} for resuming video post-ad playback.
 */
public class NativeDemoPlayer extends RelativeLayout implements VideoAdPlayer {

    /**
     * The content position that resumeContent seeks to. It is separate from savedPosition, which
     * only savePosition and restorePosition use.
     */
    private int savedContentPosition = 0;
    private String savedContentUrl;
    private TrackingVideoView video;

    private int savedPosition = 0;

    private MediaController mediaController;
    private boolean paused = false;
    private boolean contentPlaying;
    private FrameLayout adUiContainer;

    public NativeDemoPlayer(Context context) {
        super(context);
        init();
    }

    public NativeDemoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativeDemoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Create media controller to show controls in video views.
        mediaController = new MediaController(getContext());
        mediaController.setAnchorView(this);


        RelativeLayout.LayoutParams videoLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        video = new TrackingVideoView(getContext());
        // During content a tap shows the controller; otherwise, as during an ad, a tap toggles
        // playback.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaController != null) {
                    if (contentPlaying) {
                        mediaController.show();
                    } else {
                        video.togglePlayback();
                    }
                }
            }
        });
        addView(video, videoLayoutParams);

        // Added after the video, so it is drawn above it; getUiContainer returns it as the ad UI
        // container.
        adUiContainer = new FrameLayout(getContext());
        addView(adUiContainer, LayoutParams.MATCH_PARENT);
    }

    public ViewGroup getUiContainer() {
        return adUiContainer;
    }

    public void setCompletionCallback(TrackingVideoView.CompleteCallback callback) {
        video.setCompleteCallback(callback);
    }

    public void play() {
        video.start();
        paused = false;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        video.setOnPreparedListener(listener);
    }

    /**
     * Plays content video.
     */
    public void playContent(String contentUrl) {
        savedContentUrl = contentUrl;
        // Starts at savedContentPosition, which is 0 on first use and otherwise the last position
        // saved by pauseContent or pauseVideo.
        resumeContent();
    }

    /**
     * Pauses content video.
     */
    public void pauseContent() {
        //save position
        savedContentPosition = video.getCurrentPosition();
        //stop video
        video.stopPlayback();
        paused = true;
    }

    /**
     * Unlike pauseContent, this pauses without stopping, so play() can continue from the same
     * point without reloading the path.
     */
    public void pauseVideo() {
        //save position
        savedContentPosition = video.getCurrentPosition();
        //pause video
        video.pause();
        paused = true;
    }

    /**
     * Resumes content video.
     */
    public void resumeContent() {
        // The path is set and the position sought before play(). For example, after pauseContent
        // saves 42000, the content restarts from 42000 once it is reloaded.
        contentPlaying = true;
        //set up new video path here
        video.setVideoPath(savedContentUrl);
        video.seekTo(savedContentPosition);
        //set up controller
        video.setMediaController(mediaController);
        //start video
        play();
    }

    public boolean isContentPlaying() {
        return this.contentPlaying;
    }


    public void savePosition() {
        //save position
        savedPosition = video.getCurrentPosition();
    }

    public void restorePosition() {
        //restore position, only if it differs from the current one
        if (video.getCurrentPosition() != savedPosition)
            video.seekTo(savedPosition);
    }

    @Override
    public void playAd() {
        // The ad must first be loaded with loadAd, which replaces the video path, so returning to
        // content takes resumeContent and not play().
        contentPlaying = false;
        video.start();
        paused = false;
    }

    @Override
    public void stopAd() {
        video.stopPlayback();
        paused = true;
    }

    @Override
    public void loadAd(String url) {
        video.setVideoPath(url);
    }

    @Override
    public void pauseAd() {
        video.pause();
        paused = true;
    }

    @Override
    public void resumeAd() {
        video.start();
        paused = false;
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        video.addCallback(callback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        video.removeCallback(callback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        int duration = video.getDuration();
        // A duration of 0 or less reports not ready. For example, a duration of 30000 with
        // position 1200 gives progress (1200, 30000).
        return duration <= 0 ? VideoProgressUpdate.VIDEO_TIME_NOT_READY :
                new VideoProgressUpdate(video.getCurrentPosition(), duration);
    }
}
