/*
 * Runnable that re-applies the seek bar's stored progress to its progress view and redraws its ad
 * markers from the stored marker list.
 */
package com.jalvilix.androidsdk.player;

class SeekBarLayoutRunnable implements Runnable {
    final JalvilixSeekBarUI seekBar;

    SeekBarLayoutRunnable(JalvilixSeekBarUI seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        this.seekBar.updateViewScale(JalvilixSeekBarUI.SeekBarPart.PROGRESS, this.seekBar.progress, false);
        this.seekBar.setAdMarkers(this.seekBar.adMarkers);
    }
}
