package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.jalvilix.androidsdk.util.UICallback;

/**
 * This class reports swipes and touches on the video view to the UI callback.
 */
class VideoGestureListener extends SwipeListener {

    final JalvilixVideoUI videoUi;

    VideoGestureListener(JalvilixVideoUI videoUi, Context ctx) {
        super(ctx);
        this.videoUi = videoUi;
    }

    @Override
    public void onSwipe(JalvilixVideoUI.SwipeDirection dir) {
        Bundle extras = new Bundle();
        // The direction is sent as the enum ordinal, so receivers depend on the order of
        // SwipeDirection's constants; reordering them changes what the numbers mean.
        extras.putInt("dir", dir.ordinal());

        // Unlike onTouch, this does not check callback for null, so a swipe with no callback set
        // throws.
        videoUi.callback.onUIEvent(UICallback.UIEvent.SWIPE, extras);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /*
        * Report a touch down on the video view to the callback.
        * */
        if(event.getAction() ==  MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is reported, so one tap gives one click event however many move or
            // up events follow.
            if (videoUi.callback != null) {
                Bundle extras = new Bundle();
                videoUi.callback.onUIEvent(UICallback.UIEvent.VIDEO_VIEW_CLICK, extras);
            }
        }

        // The event is always handed on to SwipeListener so swipe detection still sees the whole
        // gesture.
        return super.onTouch(v, event);
    }
}
