/*
 * Sizes a SurfaceView to the video's aspect ratio within the space its parent offers, capped at
 * the display size, and reports the lifetime of its drawing surface to a single listener.
 * setVideoSize stores the dimensions under a lock and requests a new layout. onMeasure then reads
 * those dimensions under the same lock to fit the video. The holder callbacks registered in init
 * keep surfaceHolder current. setSurfaceChangeListener hands the listener whatever holder exists
 * at that moment, so a listener set before or after the surface is created still learns of it.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalvilix.androidsdk.util.AnvtLog;

import java.lang.ref.WeakReference;

/**
 * This is the surface view for playing video, handling video output and margins.
 * This also calls callbacks for surface changing.
 */
public class JalvilixSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /** Log tag for debugging **/
    private final String logTag = JalvilixSurfaceView.class.getSimpleName();

    /** Used for mutex / synchronized locking **/
    private final Object lock = new Object();

    /** Keep video view width **/
    private int videoWidth;

    /** Keep video view height **/
    private int videoHeight;

    /** Context for getting display values **/
    private WeakReference contextRef;

    /** The surface holder for video playing **/
    private SurfaceHolder surfaceHolder = null;

    /** Interface that will notify any listeners on surface state changing **/
    private SurfaceChangeListener surfaceChangeListener = null;

    /**
     * Constructor
     *
     * @param context The context for surface view
     */
    public JalvilixSurfaceView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor
     *
     * @param context The context for surface view
     */
    public JalvilixSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor
     * @param context The context for surface view
     * @param attrs Attributes provided
     * @param defStyle style to use
     */
    public JalvilixSurfaceView(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Initialize this surface view with the provided context. This keeps the context
     * for display values, sets the video size to zero and registers the holder callback.
     *
     * @param context The context for surface view
     */
    private void init(Context context) {
        // The context is held weakly so the view does not keep it alive; once it has been
        // collected, onMeasure falls back to the default measure.
        contextRef = new WeakReference(context);
        // Zero dimensions mean no video size is known yet, which makes onMeasure use the plain
        // SurfaceView measure.
        synchronized(lock) {
            videoWidth = 0;
            videoHeight = 0;
        }

        // Registering this view as the holder's callback is what drives surfaceCreated and
        // surfaceDestroyed, and so keeps surfaceHolder and the listener in step with the real
        // surface.
        getHolder().addCallback(this);
    }

    /**
     * Set the video width and height.
     *
     * @param width the video width
     * @param height the video height
     */
    protected void setVideoSize(int width, int height) {
        // Both values change together under the lock, so onMeasure never pairs a width from one
        // call with a height from another.
        synchronized(lock) {
            videoWidth = width;
            videoHeight = height;
        }

        // Requesting a layout makes the framework call onMeasure again, which is where the new
        // ratio takes effect; without it the view keeps its old size until some other layout pass.
        invalidate();
        requestLayout();
    }

    /**
     * Method called when attached window visibility changes. Runtime exceptions
     * thrown by the super call are caught and logged.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        try {
            super.onWindowVisibilityChanged(visibility);
        } catch (RuntimeException e) {
            e.printStackTrace();
            AnvtLog.e(logTag, "Caught(onWindowVisibilityChanged) " + e.getMessage() + " and do nothing");
        }
    }

    /**
     * Override on measure in order to calculate the correct surface view widths.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Context not provided, just call with super
        if (contextRef == null || contextRef.get() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Each side is capped at the display size, so a measure spec larger than the screen cannot
        // make the view larger than the screen.
        DisplayMetrics metrics = ((Context) contextRef.get()).getResources().getDisplayMetrics();
        int width = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), metrics.widthPixels);
        int height = Math.min(View.MeasureSpec.getSize(heightMeasureSpec), metrics.heightPixels);

        synchronized(lock) {
            // Video width and height not set yet, just call default
            if (videoWidth <= 0 || videoHeight <= 0) {
                // A zero or negative dimension would also make the ratio below divide by zero, so
                // such sizes take the default measure.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // Video width and height set, get ratio and set video view width
            // and height accordingly
            if ((long) videoWidth * height > (long) videoHeight * width) {
                // Comparing videoWidth/videoHeight with width/height by cross-multiplying in long
                // avoids both division and int overflow. For a 1280x720 video in a 1080x1920
                // space, 1280*1920 exceeds 720*1080, so the video is relatively wider and height
                // becomes 720/1280*1080 = 607.5, truncated to 607, giving 1080x607.
                height = (int) (((double) videoHeight / videoWidth) * width);
            } else {
                // Otherwise the video is relatively taller or equal, so height stays and width
                // shrinks: a 720x1280 video in a 1920x1080 space gives 720/1280*1080 = 607.5,
                // truncated to 607 wide.
                width = (int) (((double) videoWidth / videoHeight) * height);
            }
        }

        // The result never exceeds the capped width and height, because only the side that would
        // break the ratio is reduced.
        setMeasuredDimension(width, height);
    }

    /**
     * If surface holder changes, let all listeners know about the change
     * and update the holder that is in use.
     *
     * @param holder new changed holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is stored before notifying so that a listener set later through
        // setSurfaceChangeListener still receives it.
        surfaceHolder = holder;
        if (surfaceChangeListener != null) {
            surfaceChangeListener.onSurfaceHolderChanged(surfaceHolder);
        }
    }

    /**
     * Surface changes are not reported to the listener
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        // No implementation necessary
    }

    /**
     * Destroyed (stopped), reset the surface holder
     * and notify all listeners of this change
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // The listener is passed null here, so one callback reports both creation and destruction
        // of the surface.
        surfaceHolder = null;
        if (surfaceChangeListener != null) {
            surfaceChangeListener.onSurfaceHolderChanged(surfaceHolder);
        }
    }

    /**
     * Set the global surface change listener (only one ever)
     *
     * @param listener the surface change listener to use
     */
    protected void setSurfaceChangeListener(SurfaceChangeListener listener) {
        // Only one listener is held: setting a new one replaces the old, and passing null stops
        // notifications.
        this.surfaceChangeListener = listener;

        // Notify right away with holder that might be there already
        if (listener != null) {
            // The immediate call passes null if no surface exists yet, and the current holder if
            // surfaceCreated has already run.
            listener.onSurfaceHolderChanged(surfaceHolder);
        }
    }

    /**
     * Surface change listener classes must implement this method to fire when
     * new holder is created or destroyed.
     */
    protected interface SurfaceChangeListener {

        /**
         * Called when surface holder has changed
         *
         * @param newHolder the new holder
         */
        void onSurfaceHolderChanged(SurfaceHolder newHolder);
    }
}
