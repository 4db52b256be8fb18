/*
 * Keeps its own play state (stopped, paused, playing) beside VideoView's and turns each start,
 * pause, completion and error into the matching ad SDK call: a start after a stop is a play, and a
 * start after a pause is a resume. Those calls reach the registered callbacks only while the
 * enclosing NativeDemoPlayer is not playing content. The completion callback hears of every
 * video's end, whether ad or content.
 */
package com.cyrarex.linmedia.app.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoView that reports play, pause, resume, end and error of an ad to the ad SDK's callbacks, and
 * its end to a completion callback.
 */
public class TrackingVideoView extends VideoView {

    /** Told when the current video has played to its end. */
    public interface CompleteCallback {
        void onComplete();
    }

    private enum PlaybackState { STOPPED, PAUSED, PLAYING }

    private final List<VideoAdPlayerCallback> adCallbacks = new ArrayList<>(1);
    private CompleteCallback completeCallback;
    private PlaybackState state = PlaybackState.STOPPED;

    public TrackingVideoView(Context context) {
        super(context);
        // Installed through super, so this class owns the view's completion and error listeners;
        // setting another listener later replaces one of these and its reports stop.
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reset to STOPPED before the callbacks run, so a start after the end reports
                // onPlay and not onResume.
                state = PlaybackState.STOPPED;
                for (VideoAdPlayerCallback callback : adCallbacks()) {
                    callback.onEnded();
                }
                if (completeCallback != null) {
                    completeCallback.onComplete();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                state = PlaybackState.STOPPED;
                for (VideoAdPlayerCallback callback : adCallbacks()) {
                    callback.onError();
                }
                // Handled here, so VideoView shows no error dialog of its own.
                return true;
            }
        });
    }

    /** The ad SDK hears only of ads: none while the NativeDemoPlayer holding this view plays content. */
    private List<VideoAdPlayerCallback> adCallbacks() {
        boolean content = getParent() instanceof NativeDemoPlayer && ((NativeDemoPlayer) getParent()).isContentPlaying();
        // A new empty list silences the callbacks without touching the registered ones, which are
        // used again once content stops.
        return content ? new ArrayList<VideoAdPlayerCallback>() : adCallbacks;
    }

    public void setCompleteCallback(CompleteCallback callback) {
        completeCallback = callback;
    }

    public void togglePlayback() {
        // Only PLAYING pauses; a paused or a stopped video starts.
        if (state == PlaybackState.PLAYING) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public void start() {
        super.start();
        // A second start while PLAYING matches neither branch below, so it changes nothing and
        // reports nothing.
        PlaybackState previous = state;
        state = PlaybackState.PLAYING;
        for (VideoAdPlayerCallback callback : adCallbacks()) {
            if (previous == PlaybackState.PAUSED) {
                callback.onResume();
            } else if (previous == PlaybackState.STOPPED) {
                callback.onPlay();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Pausing while not playing reports nothing, so the SDK never hears two pauses in a row.
        if (state == PlaybackState.PLAYING) {
            state = PlaybackState.PAUSED;
            for (VideoAdPlayerCallback callback : adCallbacks()) {
                callback.onPause();
            }
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // No ad callback hears of a stop, and the next start reports onPlay.
        state = PlaybackState.STOPPED;
    }

    public void addCallback(VideoAdPlayerCallback callback) {
        adCallbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayerCallback callback) {
        adCallbacks.remove(callback);
    }
}
