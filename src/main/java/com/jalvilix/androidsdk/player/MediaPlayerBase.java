package com.jalvilix.androidsdk.player;

import com.jalvilix.androidsdk.player.hls.StreamTracker;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.AnvtLog;

/**
 *  Media player protocols
 *
 *  Base for media player implementations, exposing the minimal set of methods that are required to
 *  drive media playback.
 */

public abstract class MediaPlayerBase extends BaseComponent {

    final static String TAG = MediaPlayerBase.class.getSimpleName();

    protected boolean buffering, seeking;
    protected PlayerState playerState;
    protected Thread thread;
    protected float volume = 0.9f;
    protected long startTime;
    protected boolean running, ready;

    /**
     * Enumeration describing the present state of the MediaPlayer.
     */
    public enum PlayerState {
        IDLE, ERROR, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETE, PAUSED
    }


    /**
     * Gets the current state of the media player
     *
     * @return the current state
     */

    protected PlayerState getState() {
        return playerState;
    }

    /**
     * Required to be invoked by the implementers when the state is changed.
     *
     * @param state
     */

    protected void setState(PlayerState state, String info) {
        AnvtLog.d(TAG, "Set state: " + this.playerState + " -> " + state + "\t " + info);
        this.playerState = state;
    }

    /**
     * @return true if the media player has completed loading the media and is ready to start with playback
     */

    public boolean isReady() {
        if (isClosed()) {
            AnvtLog.e(TAG, String.valueOf(getClass()) + " is called after being closed.");
            return false;
        }
        return ready;
    }

    /**
     * @return true if the media player is in error state.
     */
    protected boolean isError() {
        return playerState == PlayerState.ERROR;
    }

    /**
     * @return true if the media player is preparing, prepared or started.
     */
    protected boolean isActive() {
        if (isClosed()) {
            AnvtLog.e(TAG, String.valueOf(getClass()) + " is called after being closed.");
            return false;
        } else {
            return playerState == PlayerState.PREPARING || playerState == PlayerState.PREPARED || playerState == PlayerState.STARTED;
        }
    }

    /**
     * Puts the embedded media player instance to release any resources and stops threads.
     */
    @Override
    synchronized protected void close() {
        // Cleared before the join so the periodic handler sees it on its next wake, at most about
        // 200 ms later, and leaves its loop.
        running = false;

        // Wait for the thread to die.
        try {
            if (thread != null) {
                // Waits at most one second; if the thread is still alive after that, close()
                // carries on anyway.
                thread.join(1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Must run before super.close(), because reset() does nothing once the state is CLOSED.
        reset();

        super.close();
    }

    /**
     * Puts the embedded media player instance to idle state and reset the flags.
     */
    @Override
    protected void reset() {
        if (isClosed()) {
            AnvtLog.e(TAG, String.valueOf(getClass()) + " is called after being closed.");
        } else {
            // Sets IDLE, which also makes the periodic handler stop calling updatePlayback() while
            // it is still running.
            setState(PlayerState.IDLE, "resetComp");
            ready = buffering = seeking = false;
        }
    }

    public abstract boolean load(Playable playable);

    /**
     * Each call creates a new thread and overwrites the reference, so close() joins only the most
     * recent one.
     */
    protected void startEventThread() {
        // Reset start time and start event handler thread.
        running = true;
        startTime = 0;
        PeriodicEventHandler handler = new PeriodicEventHandler(this);
        thread = new Thread(handler);
        thread.setName("MediaPlayerAbstraction");
        thread.start();
    }

    protected abstract void updatePlayback();

    protected abstract long getDuration();

    public abstract boolean start();

    public abstract boolean unmute();

    public abstract boolean stop();

    public abstract StreamTracker getStats();

    public abstract boolean mute();

    public abstract boolean pause();

    public abstract boolean resume();

    public abstract boolean seekTo(long time);

    public abstract long getCurrentPosition();

    public abstract boolean setVolume(float volume);
}
