// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.ExoPlayer (only ExoPlayer 2 is
// served): the player interface, its Factory and Listener and its states. The player the Factory
// makes is an in-memory model (ExoPlayerImpl): nothing is decoded, the position runs with the
// clock while playing.
package com.google.android.exoplayer;

public interface ExoPlayer {

    final class Factory {

        public static final int DEFAULT_MIN_BUFFER_MS = 2500;
        public static final int DEFAULT_MIN_REBUFFER_MS = 5000;

        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl(rendererCount);
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return newInstance(rendererCount, DEFAULT_MIN_BUFFER_MS, DEFAULT_MIN_REBUFFER_MS);
        }
    }

    /** Player events, called on the thread that made the player (main thread if it has no looper). */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** A part of the player, such as a renderer, that takes messages through sendMessage. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** A time or duration that is not known. */
    long UNKNOWN_TIME = -1;

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getPlaybackState();

    /** Prepares the player with one renderer per track; only in STATE_IDLE. */
    void prepare(TrackRenderer... renderers);

    /** Hands a message to a component of the player, e.g. the video renderer its surface. */
    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    boolean isPlayWhenReadyCommitted();

    void seekTo(long positionMs);

    void stop();

    void release();

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    int getBufferedPercentage();
}
