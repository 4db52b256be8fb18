/*
 * Animation listener that removes the debug area from the layout with GONE once the animation
 * ends; start and repeat do nothing.
 */
package com.jalvilix.androidsdk.player;

import android.view.View;
import android.view.animation.Animation;

class FadeOutAnimationListener implements Animation.AnimationListener {
    final JalvilixVideoUI ui;

    FadeOutAnimationListener(JalvilixVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.ui.debugArea.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
