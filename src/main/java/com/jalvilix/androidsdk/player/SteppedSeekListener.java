/*
 * Seek bar listener that snaps user drags to whole steps and tells the step listener only when the
 * step actually changes.
 */
package com.jalvilix.androidsdk.player;

import android.widget.SeekBar;

class SteppedSeekListener implements SeekBar.OnSeekBarChangeListener {
    final JalvilixSteppedSeekBarUI seekBar;

    SteppedSeekListener(JalvilixSteppedSeekBarUI seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, including the setProgress call below, arrive with fromUser false
        // and are ignored, which keeps this handler from looping.
        if (fromUser) {
            int newStep = (int) Math.round(progress / this.seekBar.stepSize);
            if (this.seekBar.currentStep != newStep) {
                this.seekBar.currentStep = newStep;
                if (this.seekBar.stepListener != null) {
                    this.seekBar.stepListener.onStepChanged(this.seekBar, this.seekBar.currentStep);
                }
            }
            // The bar is always moved back onto the step position; for example, progress 50 with
            // stepSize 25 gives step 2 and the bar stays at 50.
            seekBar.setProgress((int) Math.round(this.seekBar.currentStep * this.seekBar.stepSize));
        }
    }
}
