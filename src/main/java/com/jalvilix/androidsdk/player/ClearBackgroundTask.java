/*
 * Runnable that sets the video UI surface view's background color to 0.
 */
package com.jalvilix.androidsdk.player;

class ClearBackgroundTask implements Runnable {
    final JalvilixVideoUI ui;

    ClearBackgroundTask(JalvilixVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        this.ui.surfaceView.setBackgroundColor(0);
    }
}
