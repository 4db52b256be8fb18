/*
 * Runnable that, when run, removes every pending callback and message from the player's uiHandler,
 * since a null token matches all of them.
 */
package com.jalvilix.androidsdk.player;

class ClearHandlerRunnable implements Runnable {
    final PlayerUIManager player;

    ClearHandlerRunnable(PlayerUIManager player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.uiHandler.removeCallbacksAndMessages(null);
    }
}
