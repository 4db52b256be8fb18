/*
 * Runnable that makes the surface view passed at construction visible.
 */
package com.jalvilix.androidsdk.player;

import android.view.View;

class SurfaceVisibilityTask implements Runnable {
    final HlsPlayer player;
    final JalvilixSurfaceView surfaceView;

    SurfaceVisibilityTask(HlsPlayer player, JalvilixSurfaceView surfaceView) {
        this.player = player;
        this.surfaceView = surfaceView;
    }

    @Override
    public void run() {
        this.surfaceView.setVisibility(View.VISIBLE);
    }
}
