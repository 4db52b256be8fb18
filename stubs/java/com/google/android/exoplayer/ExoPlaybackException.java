// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.ExoPlaybackException (only ExoPlayer 2
// is served): an error that stops playback, given to ExoPlayer.Listener.onPlayerError.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
