// Stand-in for ExoPlayer 1.x's ExoPlayerImpl (only ExoPlayer 2 is served): an in-memory player
// model. prepare has the renderers prepare on a thread of the player's own, then takes the duration
// from them and makes the player ready, or, if one fails, goes back to idle and gives its
// ExoPlaybackException to the listeners' onPlayerError; while ready and playWhenReady, the position
// runs with SystemClock.elapsedRealtime() up to the duration, where the player ends. Listener calls
// are posted to the thread that made the player.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private final int rendererCount;
    private final Handler eventHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endCheck = this::checkEnded;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    private long anchorRealtimeMs;
    private boolean released;
    private TrackRenderer[] renderers;

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
        Looper looper = Looper.myLooper();
        this.eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized int getPlaybackState() {
        checkEnded();
        return state;
    }

    @Override
    public synchronized void prepare(final TrackRenderer... renderers) {
        if (released || state != STATE_IDLE) {
            throw new IllegalStateException("prepare() called in state " + state);
        }
        if (renderers.length != rendererCount) {
            throw new IllegalArgumentException("Expected " + rendererCount + " renderers, got " + renderers.length);
        }
        this.renderers = renderers;
        setState(STATE_PREPARING);
        new Thread(() -> {
            try {
                for (TrackRenderer renderer : renderers) {
                    renderer.doPrepare();
                }
                eventHandler.post(() -> prepared(renderers, null));
            } catch (ExoPlaybackException e) {
                eventHandler.post(() -> prepared(renderers, e));
            }
        }, "ExoPlayerImpl playback").start();
    }

    /** On the player's thread once the renderers are prepared, or one failed (error). */
    private synchronized void prepared(TrackRenderer[] renderers, final ExoPlaybackException error) {
        if (released || state != STATE_PREPARING) {
            return;
        }
        if (error != null) {
            setState(STATE_IDLE);
            postError(error);
            return;
        }
        long durationUs = 0;
        for (TrackRenderer renderer : renderers) {
            long trackUs = renderer.getDurationUs();
            if (trackUs == TrackRenderer.UNKNOWN_TIME_US) {
                durationUs = TrackRenderer.UNKNOWN_TIME_US;
                break;
            }
            if (trackUs >= 0) {
                durationUs = Math.max(durationUs, trackUs);
            }
        }
        durationMs = durationUs == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : durationUs / 1000;
        if (durationMs != UNKNOWN_TIME) {
            positionMs = Math.min(positionMs, durationMs);
        }
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        setState(STATE_READY);
        scheduleEndCheck();
    }

    /** Delivered at once; an ExoPlaybackException reaches the listeners' onPlayerError. */
    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            // In this stub the message reaches the component at once, on the caller's thread.
            // ExoPlayer instead queues it for its playback thread and returns before the component
            // has it.
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            postError(e);
        }
    }

    private void postError(final ExoPlaybackException error) {
        eventHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
    }

    @Override
    public synchronized void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = positionNow();
            anchorRealtimeMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            final int state = this.state;
            eventHandler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                    listener.onPlayWhenReadyCommitted();
                }
            });
            scheduleEndCheck();
        }
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlayWhenReadyCommitted() {
        // This stub always returns true. ExoPlayer gives false after setPlayWhenReady until its
        // playback thread has acknowledged the change.
        return true;
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        long target = Math.max(0, positionMs);
        if (durationMs != UNKNOWN_TIME) {
            target = Math.min(target, durationMs);
        }
        this.positionMs = target;
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && (durationMs == UNKNOWN_TIME || target < durationMs)) {
            setState(STATE_READY);
        }
        scheduleEndCheck();
    }

    @Override
    public synchronized void stop() {
        positionMs = positionNow();
        eventHandler.removeCallbacks(endCheck);
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public synchronized void release() {
        stop();
        released = true;
        eventHandler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    @Override
    public synchronized long getDuration() {
        return durationMs;
    }

    @Override
    public synchronized long getCurrentPosition() {
        checkEnded();
        return positionNow();
    }

    /** The whole media is in memory: buffered to the end once prepared, if the end is known. */
    @Override
    public synchronized long getBufferedPosition() {
        if (state == STATE_IDLE || durationMs == UNKNOWN_TIME) {
            return UNKNOWN_TIME;
        }
        // This stub counts the whole duration as buffered as soon as it is prepared. ExoPlayer
        // reports how far its renderers have actually loaded.
        return durationMs;
    }

    @Override
    public synchronized int getBufferedPercentage() {
        long bufferedPosition = getBufferedPosition();
        long duration = getDuration();
        return bufferedPosition == UNKNOWN_TIME || duration == UNKNOWN_TIME ? 0
                : (int) (duration == 0 ? 100 : (bufferedPosition * 100) / duration);
    }

    private boolean advancing() {
        return state == STATE_READY && playWhenReady;
    }

    private long positionNow() {
        if (!advancing()) {
            return positionMs;
        }
        long position = positionMs + (SystemClock.elapsedRealtime() - anchorRealtimeMs);
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    private synchronized void checkEnded() {
        if (advancing() && durationMs != UNKNOWN_TIME && positionNow() >= durationMs) {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    }

    private void scheduleEndCheck() {
        eventHandler.removeCallbacks(endCheck);
        if (advancing() && durationMs != UNKNOWN_TIME) {
            eventHandler.postDelayed(endCheck, Math.max(0, durationMs - positionNow()));
        }
    }

    private void setState(final int newState) {
        state = newState;
        final boolean playWhenReady = this.playWhenReady;
        eventHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, newState);
            }
        });
    }
}
