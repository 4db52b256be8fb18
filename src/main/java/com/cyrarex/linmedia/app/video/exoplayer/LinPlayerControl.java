/*
 * Wraps an ExoPlayer in the library's PlayerControl but lets the caller decide whether seeking is
 * offered. A single flag answers both seek directions.
 */
package com.cyrarex.linmedia.app.video.exoplayer;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;

public class LinPlayerControl extends PlayerControl {

    /**
     * Starts false, so seeking is reported as unavailable until setSeekability(true) is called.
     */
    private boolean canSeek = false;

    /**
     * @param exoPlayer An {@link com.google.android.exoplayer.ExoPlayer} whose state will be queried and controlled.
     */
    public LinPlayerControl(ExoPlayer exoPlayer) {
        super(exoPlayer);
    }

    @Override
    public boolean canSeekBackward() {
        return canSeek;
    }

    @Override
    public boolean canSeekForward() {
        return canSeek;
    }

    public void setSeekability(boolean seekability) {
        canSeek = seekability;
    }
}
