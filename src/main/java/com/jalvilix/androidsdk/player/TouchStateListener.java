/*
 * Touch listener that sets the UI's debugScrollLocked flag on action code 0 and clears it on code
 * 1, leaves it alone for other codes, and never consumes the touch.
 */
package com.jalvilix.androidsdk.player;

import android.view.MotionEvent;
import android.view.View;

class TouchStateListener implements View.OnTouchListener {
    final JalvilixVideoUI ui;

    TouchStateListener(JalvilixVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == 0) {
            this.ui.debugScrollLocked = true;
        } else if (action == 1) {
            this.ui.debugScrollLocked = false;
        }
        return false;
    }
}
