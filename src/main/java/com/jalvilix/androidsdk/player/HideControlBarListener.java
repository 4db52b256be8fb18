/*
 * Animation listener that makes the player's control bar INVISIBLE when its fade-out ends, since a
 * view animation leaves the view's own visibility unchanged; start and repeat are ignored.
 */
package com.jalvilix.androidsdk.player;

import android.view.View;
import android.view.animation.Animation;

class HideControlBarListener implements Animation.AnimationListener {
    final PlayerUiHandler handler;

    HideControlBarListener(PlayerUiHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        handler.player.controlBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
