/*
 * Keeps a local model of the media on the cast device. load, play, pause and seek first check for
 * a connected device, then update the stored media, playing flag and position while holding this
 * object's lock, and report state changes to the single listener. The position is not read from
 * the device; it is counted from the wall clock while playing. reset clears the model without
 * telling the listener.
 */
package com.jalvilix.androidsdk.player;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.jalvilix.androidsdk.util.AnvtLog;

/**
 * The session's link to a cast device through the Cast companion library. It hands the control
 * bar's cast button to the library and keeps the state of the media playing on the device; every
 * operation needs a connected device and fails without one.
 */
public class JalvilixCastManager extends BaseComponent {
    private static final String TAG = JalvilixCastManager.class.getSimpleName();

    /** Receives the state of the media on the cast device. */
    public interface CastManagerCallbacks {
        void onStateChanged(MediaPlayerBase.PlayerState state, String reason);
    }

    /**
     * May be null, and then no button is handed to the library.
     */
    final MediaRouteButton castButton;
    private CastManagerCallbacks listener;
    private MediaInfo media;
    private boolean playing;
    /**
     * The position frozen at the last load, pause or seek; while playing, the time since
     * playStartMs is added to it.
     */
    private long positionMs;
    private long playStartMs;
    /**
     * Starts at full volume, and exactly 0 counts as muted.
     */
    private float volume = 1f;

    public JalvilixCastManager(MediaRouteButton castButton) {
        this.castButton = castButton;
        if (castButton != null) {
            VideoCastManager.getInstance().addMediaRouterButton(castButton);
            // Posted to the main thread, so it runs after the constructor; it gets the connection
            // state read now, not when it runs.
            new Handler(Looper.getMainLooper()).post(new CastButtonUpdater(this, isConnected()));
        }
    }

    private boolean isConnected() {
        return VideoCastManager.getInstance().isConnected();
    }

    public void setListener(CastManagerCallbacks listener) {
        this.listener = listener;
    }

    private void notifyState(MediaPlayerBase.PlayerState state, String reason) {
        if (listener != null) {
            listener.onStateChanged(state, reason);
        }
    }

    public synchronized boolean load(MediaInfo mediaInfo) {
        if (!isConnected()) {
            AnvtLog.e(TAG, "No cast device connected, cannot load media.");
            return false;
        }
        media = mediaInfo;
        positionMs = 0;
        playing = false;
        // The listener is called while this object's lock is held.
        notifyState(MediaPlayerBase.PlayerState.PREPARED, "load()");
        return true;
    }

    public synchronized boolean play() {
        if (!isConnected() || media == null) {
            return false;
        }
        // A second play with no pause in between neither restarts the clock nor notifies again.
        if (!playing) {
            playing = true;
            playStartMs = System.currentTimeMillis();
            notifyState(MediaPlayerBase.PlayerState.STARTED, "play()");
        }
        return true;
    }

    public synchronized boolean pause() {
        if (!isConnected() || media == null) {
            return false;
        }
        // Elapsed time is added to the position before the flag is cleared; in the other order the
        // played time would be lost. No state is reported for a pause.
        positionMs = getCurrentPosition();
        playing = false;
        return true;
    }

    public boolean resume() {
        return play();
    }

    public synchronized boolean seekTo(long position) {
        if (!isConnected() || media == null) {
            return false;
        }
        // A negative position becomes 0, and the clock restarts so counting goes on from the new
        // position.
        positionMs = Math.max(0, position);
        playStartMs = System.currentTimeMillis();
        return true;
    }

    public synchronized boolean setVolume(float volume) {
        if (!isConnected()) {
            return false;
        }
        this.volume = volume;
        return true;
    }

    public synchronized boolean isMuted() {
        return volume == 0f;
    }

    public synchronized boolean hasAudio() {
        return media != null;
    }

    public boolean isLooping() {
        return false;
    }

    /** Duration of the loaded media in ms; unknown (0) on the device side. */
    public long getDuration() {
        return 0;
    }

    public synchronized long getCurrentPosition() {
        // A position of 5000 after 2000 ms of play since the last play or seek gives 7000.
        return playing ? positionMs + System.currentTimeMillis() - playStartMs : positionMs;
    }

    /**
     * Returns true whenever a device is connected; the message text is used only in the log.
     */
    public boolean sendMessage(String message) {
        if (!isConnected()) {
            AnvtLog.e(TAG, "No cast device connected, message dropped: " + message);
            return false;
        }
        return true;
    }

    @Override
    protected synchronized void reset() {
        media = null;
        playing = false;
        positionMs = 0;
    }
}
