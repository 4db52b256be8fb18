/*
 * Runnable that requests a redraw of the player's surface view and then hides it while keeping its
 * layout space.
 */
package com.jalvilix.androidsdk.player;

import android.view.View;

class InvalidateTask implements Runnable {
    final HlsPlayer player;

    InvalidateTask(HlsPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        this.player.surfaceView.invalidate();
        this.player.surfaceView.setVisibility(View.INVISIBLE);
    }
}
