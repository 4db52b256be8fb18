/*
 * Click listener that forwards each overlay click to the UI callback as OVERLAY_BUTTON_CLICK with
 * no extras, and does nothing when no callback is set.
 */
package com.jalvilix.androidsdk.player;

import android.view.View;

import com.jalvilix.androidsdk.util.UICallback;

class OverlayClickListener implements View.OnClickListener {
    final JalvilixVideoUI ui;

    OverlayClickListener(JalvilixVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        if (this.ui.callback != null) {
            this.ui.callback.onUIEvent(UICallback.UIEvent.OVERLAY_BUTTON_CLICK, null);
        }
    }
}
