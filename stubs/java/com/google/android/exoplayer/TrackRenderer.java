// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.TrackRenderer (only ExoPlayer 2 is
// served): a track given to ExoPlayer.prepare. Nothing is decoded in the stand-in; a renderer
// prepares on the player's own thread, then tells the player the length of its track.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    /** The track's duration is not known (a live stream). */
    public static final long UNKNOWN_TIME_US = -1;
    /** The track lasts as long as the longest other track. */
    public static final long MATCH_LONGEST_US = -2;
    /** The track has ended. */
    public static final long END_OF_TRACK_US = -3;

    /** Prepares the track, on the player's own thread (it may block, e.g. to read a playlist). */
    protected abstract void doPrepare() throws ExoPlaybackException;

    /** The duration of the track in microseconds, or one of the constants above; known once prepared. */
    protected abstract long getDurationUs();

    /** A message from ExoPlayer.sendMessage; a renderer that takes none ignores it. */
    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
