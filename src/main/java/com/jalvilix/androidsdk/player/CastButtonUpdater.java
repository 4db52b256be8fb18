/*
 * Runnable that, according to a flag fixed at construction, either enables and shows the manager's
 * cast button or disables it and hides it while keeping its layout space.
 */
package com.jalvilix.androidsdk.player;

import android.view.View;

class CastButtonUpdater implements Runnable {
    final JalvilixCastManager manager;
    final boolean enabled;

    CastButtonUpdater(JalvilixCastManager manager, boolean enabled) {
        this.manager = manager;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        manager.castButton.setEnabled(enabled);
        manager.castButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
}
