package com.jalvilix.androidsdk.player;

import android.view.View;

import com.jalvilix.androidsdk.util.UICallback;

/**
 * Handles clicks on the fullscreen button.
 */
class FullscreenClickListener implements View.OnClickListener {

    final JalvilixVideoUI videoUi;

    FullscreenClickListener(JalvilixVideoUI ui) {
        this.videoUi = ui;
    }

    /**
     * Pass the fullscreen request to the callback of the video UI.
     *
     * @see View.OnClickListener#onClick(android.view.View)
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        if (videoUi.callback != null) {
            // No extras are sent; receivers must accept a null bundle for this event.
            videoUi.callback.onUIEvent(UICallback.UIEvent.FULLSCREEN_BUTTON_CLICK, null);
        }
    }
}
