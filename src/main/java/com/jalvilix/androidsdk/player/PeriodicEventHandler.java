/*
 * Polling loop run on the thread that MediaPlayerBase.startEventThread creates. Every 200 ms it
 * calls the player's updatePlayback while the player is started, prepared or paused, and idles in
 * any other state. It reads the player's running flag and state directly, so it exits at the next
 * check after close clears running.
 */
package com.jalvilix.androidsdk.player;

import com.jalvilix.androidsdk.util.AnvtLog;

class PeriodicEventHandler implements Runnable {

    final MediaPlayerBase player;

    PeriodicEventHandler(MediaPlayerBase player) {
        this.player = player;
    }


    @Override
    public void run() {
        int   count = 0;

        while (player.running) {
            try {
                Thread.sleep(200);
            }
            catch (InterruptedException e) {
            }

            // Checked again after sleeping, so a close that happens during the sleep does not
            // trigger one more updatePlayback.
            if (!player.running) {
                AnvtLog.d(MediaPlayerBase.TAG, "Stopping periodic event handler.");
                break;
            }

            if (player.playerState != MediaPlayerBase.PlayerState.STARTED
                    && player.playerState != MediaPlayerBase.PlayerState.PREPARED
                    && player.playerState != MediaPlayerBase.PlayerState.PAUSED) {
                // While media player is not available, keep waiting.
                if (count % 100 == 0) {
                    // count rises only on waiting passes. This logs on the first wait and then
                    // every 100 waiting passes, about 20 seconds at 200 ms each; the count is not
                    // reset when playback becomes active.
                    AnvtLog.d(MediaPlayerBase.TAG, "Waiting in state: " + player.playerState);
                }
                count++;
                continue;
            }

            player.updatePlayback();
        }

        AnvtLog.d(MediaPlayerBase.TAG, "Stopped periodic event handler.");
    }
}
