/*
 * Turns touch input on a view into four-way swipe callbacks. onTouch passes every MotionEvent to a
 * GestureDetector. Its handler classifies each fling by its dominant axis and calls the abstract
 * onSwipe, which subclasses implement; other gestures produce no callback.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Helper class to handle onTouch detection
 */
abstract class SwipeListener implements View.OnTouchListener {

    /**
     * Compared with the pixel distance between the fling's first and last events, and with the
     * detector's velocity in pixels per second on the same axis.
     */
    private static final int MIN_SWIPE_DISTANCE = 120;
    private static final int MIN_SWIPE_VELOCITY = 200;
    private final GestureDetector gestureDetector;

    public abstract void onSwipe(JalvilixVideoUI.SwipeDirection dir);

    public SwipeListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureHandler());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for a down event, because onDown consumes it, so the rest of the gesture
        // keeps coming to this listener.
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Consume the down event so the rest of the gesture is delivered.
            return true;
        }

        /**
         * When both axes move equally, the horizontal branch is used. Example: a move from (100,
         * 500) to (130, 300) is vertical since 200 > 30, and 500 - 300 = 200 > 120, so with
         * |velocityY| above 200 it reports SWIPE_UP; a vertical move of only 100 px gives no
         * callback. Any exception is printed, and the fling is reported as unhandled by returning
         * false.
         */
        @Override

        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            try {
                if (Math.abs(event1.getY() - event2.getY()) > Math.abs(event1.getX() - event2.getX())) {
                    // Vertical swipe
                    if (event1.getY() - event2.getY() > MIN_SWIPE_DISTANCE && Math.abs(velocityY) > MIN_SWIPE_VELOCITY) {
                        // Swipe up
                        onSwipe(JalvilixVideoUI.SwipeDirection.SWIPE_UP);
                    } else if (event2.getY() - event1.getY() > MIN_SWIPE_DISTANCE && Math.abs(velocityY) > MIN_SWIPE_VELOCITY) {
                        // Swipe down
                        onSwipe(JalvilixVideoUI.SwipeDirection.SWIPE_DOWN);
                    }
                } else {
                    // Horizontal swipe
                    if (event1.getX() - event2.getX() > MIN_SWIPE_DISTANCE && Math.abs(velocityX) > MIN_SWIPE_VELOCITY) {
                        // Swipe left
                        onSwipe(JalvilixVideoUI.SwipeDirection.SWIPE_LEFT);
                    } else if (event2.getX() - event1.getX() > MIN_SWIPE_DISTANCE && Math.abs(velocityX) > MIN_SWIPE_VELOCITY) {
                        // Swipe right
                        onSwipe(JalvilixVideoUI.SwipeDirection.SWIPE_RIGHT);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
