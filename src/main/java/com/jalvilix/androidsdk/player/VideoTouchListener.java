package com.jalvilix.androidsdk.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Handles dispatching events from the video UI that we need to handle
 * at a lower level.
 */
class VideoTouchListener implements View.OnTouchListener {

    final JalvilixVideoUI videoUi;

    VideoTouchListener(JalvilixVideoUI ui) {
        this.videoUi = ui;
    }

    /**
     * Dispatches all touch events to the surface view.
     *
     * @see View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     * @param v Unused.
     * @param event The touch event.
     * @return The result of calling dispatchTouchEvent(...) on the surfaceView.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch is forwarded as is, so the surface view gets the same gestures as the view
        // it overlays; the return value tells Android whether the event was consumed.
        return videoUi.surfaceView.dispatchTouchEvent(event);
    }
}
