/*
 * Waits for a layout pass in which the bar has a positive step count, then builds the steps
 * exactly once.
 */
package com.jalvilix.androidsdk.player;

import android.view.ViewTreeObserver;

/**
 * Draws the step dots once the bar has been laid out and knows its width, then stops listening so
 * later layouts add no more dots.
 */
class SteppedLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final JalvilixSteppedSeekBarUI seekBar;

    SteppedLayoutListener(JalvilixSteppedSeekBarUI seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void onGlobalLayout() {
        // With no steps yet, the listener stays registered and tries again on the next layout.
        if (seekBar.steps <= 0) {
            return;
        }
        seekBar.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        seekBar.init(seekBar.steps);
    }
}
