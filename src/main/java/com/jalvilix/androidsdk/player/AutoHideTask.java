/*
 * Runnable scheduled by PlayerUIManager.resetHideTimer that, when run, hides the owner's control
 * bar only if autohide is enabled and the bar is visible.
 */
package com.jalvilix.androidsdk.player;

class AutoHideTask implements Runnable {
    final PlayerUIManager owner;

    AutoHideTask( PlayerUIManager owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if ( owner.controlBar.getAutoHide() ) {

            if ( owner.isControlBarVisible() ) {
                owner.hideControlBar();
            }
        }
    }
}
