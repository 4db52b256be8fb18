/*
 * Contract between the control bar and a seek bar view: the bar takes touches, reports drags as
 * percentages to its one listener, and is driven back through setProgress.
 */
package com.jalvilix.androidsdk.player;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 *
 * Interface for the seek bar of the control bar UI
 *
 */
public interface SeekBarUI extends View.OnTouchListener {

    /**
     * Fields of an interface are implicitly public static final, so these are shared constants of
     * a percent scale in which a progress of 50 is the middle of the bar.
     */
    float minProgress = 0.0f;
    float maxProgress = 100.0f;
    /**
     * Secondary progress uses the same 0 to 100 range.
     */
    float maxSecondaryProgress = 100.0f;

    /**
     * Seek bar events
     */
    interface SeekBarUIListener {

        /**
         * Start touch
         */
        void onStartTrackTouchEvent();

        /**
         * Stop touch
         *
         * @param percent to stop at
         */
        void onStopTrackTouchEvent(float percent);

        /**
         * The slider is being dragged
         */
        void onProgressChangeEvent(float percent);
    }

    /**
     * Start touch
     */
    void onStartTrackTouchEvent();

    /**
     * Stop touch
     *
     * @param percent to stop at
     */
    void onStopTrackTouchEvent(float percent);

    /**
     * The slider is being dragged
     */
    void onProgressChangeEvent(float percent);

    /**
     * Set listener for seek bar, only 1 used
     *
     * @param listener to set for notifications
     */
    void setJalvilixSeekBarUIListener(SeekBarUIListener listener);

    /**
     * Allow to specify thumb drawable
     *
     * @param drawable for the thumb
     */
    void setThumbDrawable(Drawable drawable);

    /**
     * Set progress drawable
     *
     * @param drawable to set
     */
    void setProgressDrawable(Drawable drawable);

    /**
     * Allow to specify secondary progress drawable
     *
     * @param drawable for the secondary progress
     */
    void setSecondaryProgressDrawable(Drawable drawable);

    /**
     * Set the ad markers on the progress that are secondary
     *
     * @param percentages of ad markers
     */
    void setAdMarkers(double percentages[]);

    /**
     * Set the progress percentage.
     *
     * @param percentage to set
     */
    void setProgress(float percentage);
}
