/*
 * Moves the caption area by the finger's raw screen movement, keeping the point where the finger
 * first grabbed it.
 */
package com.jalvilix.androidsdk.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag the caption text area to another place on the video.
 */
class CaptionTouchListener implements View.OnTouchListener {
    final JalvilixCCUI ccUi;
    private float offsetX, offsetY;

    CaptionTouchListener(JalvilixCCUI ccUi) {
        this.ccUi = ccUi;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the distance from the finger to the caption origin, so the caption does
                // not jump to the finger: caption x 100 and finger x 130 give an offset of -30,
                // and a move to 180 places the caption at 150.
                offsetX = ccUi.getClosedCaptionX() - event.getRawX();
                offsetY = ccUi.getClosedCaptionY() - event.getRawY();
                // Returning true for DOWN is what makes Android deliver the MOVE events that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view itself moves under the finger.
                ccUi.setClosedCaptionX(event.getRawX() + offsetX);
                ccUi.setClosedCaptionY(event.getRawY() + offsetY);
                return true;
            default:
                return false;
        }
    }
}
