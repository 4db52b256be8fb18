/*
 * A custom seek bar assembled from inflated views: a progress bar scaled horizontally from its
 * left edge, a secondary progress bar, a thumb moved to the progress edge, and a holder for ad
 * marker images. Progress is held as a float clamped to 0..100. Calls to setProgress are ignored
 * while a touch drag is being tracked. Touch events turn the finger's x position into progress and
 * report start, change and stop to the listener. Ad markers are placed using the secondary bar's
 * width, and each size change posts a layout runnable 50 ms later on the main looper.
 */
package com.jalvilix.androidsdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.lang.ref.WeakReference;

/**
 * Audio-video Seek bar implementation
 */
public class JalvilixSeekBarUI extends RelativeLayout implements SeekBarUI {
    private static final String TAG = "JalvilixSeekBarUI";
    private  SeekBarUI.SeekBarUIListener listener;
    /**
     * Current value in 0..100; onTouch reports it as the final value when the drag ends.
     */
    float progress = 0f;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while set, programmatic progress
     * updates are dropped.
     */
    private boolean tracking = false;
    /**
     * Indexed by SeekBarPart ordinal, so the enum's constant order fixes each view's slot.
     */
    private View[] views = new View[SeekBarPart.count()];
    double[] adMarkers;

    /**
     * Created on the first setAdMarkers call and then shared by every marker image.
     */
    private RelativeLayout.LayoutParams markerLayoutParams = null;
    /**
     * Held weakly; setAdMarkers and onSizeChanged log an error and return once the context is
     * cleared.
     */
    private WeakReference contextRef;

    public JalvilixSeekBarUI(Context context) {
        super(context);
        initViews(context);
    }

    public JalvilixSeekBarUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public JalvilixSeekBarUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * enumerate the internal progress components
     */
    enum SeekBarPart {
        PROGRESS, SECONDARY_PROGRESS, THUMB, MARKER_HOLDER;
        public static int count() { return SeekBarPart.values().length; }
    }

    @Override
    public void setJalvilixSeekBarUIListener(SeekBarUIListener jalvilixSeekBarUIListener) {
        listener = jalvilixSeekBarUIListener;
    }

    private void initViews(Context context) {
        contextRef = new WeakReference(context);
        RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.seekbar, null);

        views[SeekBarPart.PROGRESS.ordinal()] = mainLayout.findViewById(R.id.progress);
        views[SeekBarPart.SECONDARY_PROGRESS.ordinal()] = mainLayout.findViewById(R.id.secondaryProgress);
        views[SeekBarPart.THUMB.ordinal()] = mainLayout.findViewById(R.id.thumb);
        views[SeekBarPart.MARKER_HOLDER.ordinal()] = mainLayout.findViewById(R.id.markerHolder);

        View progress = views[SeekBarPart.PROGRESS.ordinal()];
        // A pivot at the left edge makes setScaleX shrink the bar toward its start rather than
        // toward its centre.
        progress.setPivotX(0);
        progress.setPivotY(0);

        View secondary = views[SeekBarPart.SECONDARY_PROGRESS.ordinal()];
        secondary.setPivotX(0);
        secondary.setPivotY(0);

        // Touches on the inflated layout are routed to this class's onTouch.
        mainLayout.setOnTouchListener(this);

        addView(mainLayout);
    }

    @Override
    public void setProgress(float progress) {
        updateProgress(progress, false);
    }

    /**
     * Update our UI for the progress if needed
     * @param progress progress value, clamped to 0..100
     * @param force regardless of tracking, update the display
     */
    private void updateProgress(float progress, boolean force) {
        // setProgress passes force as false, so an external update neither overrides a drag nor
        // notifies the listener.
        if (!tracking || force) {
            if (setProgressValue(progress)) {
                updateViewScale(SeekBarPart.PROGRESS, this.progress, force);
            }
        }
    }

    /**
     * Set the progress so long as it actually changed
     * @param progress the progress value, clamped to 0..100
     * @return true if progress needed to be updated
     */
    private boolean setProgressValue(float progress) {
        // Clamps the input, so -5 becomes 0 and 150 becomes 100; an unchanged value returns false
        // and causes no redraw.
        float adjusted = progress < 0 ? 0 : progress;
        adjusted = adjusted > 100 ? 100 : adjusted;
        if (adjusted != this.progress) {
            this.progress = adjusted;
            return true;
        }
        return false;
    }

    /**
     * update the part's look and then notify the listener
     * @param part one of the seekbar's view parts
     * @param progress progress value of the part to be displayed
     * @param notify true to notify listeners
     */
    synchronized void updateViewScale(SeekBarPart part, float progress, boolean notify) {
        View view = views[part.ordinal()];
        if (view != null) {
            // Converts percent to a scale factor, for example progress 25 becomes scaleX 0.25, and
            // the thumb is moved to the same fraction.
            float adjusted = progress / 100;
            view.setScaleX(adjusted);
            if (part == SeekBarPart.PROGRESS) {
                positionView(view.getWidth(), SeekBarPart.THUMB, adjusted);
            }
            if (notify) {
                onProgressChangeEvent(this.progress);
            }
        }
    }

    private void positionView(int width, SeekBarPart part, float adjusted) {

        View view = views[part.ordinal()];
        if (view != null) {
            // getWidth is the unscaled layout width, so with width 400 and fraction 0.25 the thumb
            // sits at x 100.
            view.setX(width * adjusted);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            tracking = true;
            onStartTrackTouchEvent();
            seekToTouch(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            seekToTouch(event);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The final value is reported before tracking is cleared.
            onStopTrackTouchEvent(progress);
            tracking = false;
        }
        // Consuming every event, including ACTION_DOWN, keeps the MOVE and UP events for the
        // gesture arriving here.
        return true;
    }

    private void seekToTouch(MotionEvent event) {
        View progressView = views[SeekBarPart.PROGRESS.ordinal()];
        int width = progressView.getWidth();
        // Touch x divided by the progress bar width gives a percent; x 150 on a 300 px bar gives
        // 50, and a finger past either end is clamped. The listener is notified only when the
        // value actually changes.
        if (setProgressValue((event.getX() / width) * 100)) {
            // we track the touch events and update the progress and its thumb
            updateViewScale(SeekBarPart.PROGRESS, progress, true);
        }
    }

    @Override
    public void onStartTrackTouchEvent() {
        if (listener != null) {
            listener.onStartTrackTouchEvent();
        }
    }

    @Override
    public void onStopTrackTouchEvent(float sizeOfFinalProgress) {
        if (listener != null) {
            listener.onStopTrackTouchEvent(sizeOfFinalProgress);
        }
    }

    @Override
    public void onProgressChangeEvent(float sizeOfFractionalProgress) {
        if (listener != null) {
            listener.onProgressChangeEvent(sizeOfFractionalProgress);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void setProgressDrawable(Drawable drawable) {
        // Uses setBackgroundDrawable up to JELLY_BEAN and setBackground on later API levels; the
        // same split is repeated for the other two parts.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            views[SeekBarPart.PROGRESS.ordinal()].setBackgroundDrawable(drawable);
        } else {
            views[SeekBarPart.PROGRESS.ordinal()].setBackground(drawable);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void setSecondaryProgressDrawable(Drawable drawable) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            views[SeekBarPart.SECONDARY_PROGRESS.ordinal()].setBackgroundDrawable(drawable);
        } else {
            views[SeekBarPart.SECONDARY_PROGRESS.ordinal()].setBackground(drawable);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void setThumbDrawable(Drawable drawable) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            views[SeekBarPart.THUMB.ordinal()].setBackgroundDrawable(drawable);
        } else {
            views[SeekBarPart.THUMB.ordinal()].setBackground(drawable);
        }
    }

    @Override
    public void setAdMarkers(double[] locations) {
    	Context context = (Context) contextRef.get();
    	if (context == null) {
    		AnvtLog.e(TAG, "Context is released. setAdMarkers() fails. ");
			return;
    	}

        // A null array leaves the existing markers and stored locations unchanged.
        if (locations != null) {
            adMarkers = locations;
            RelativeLayout layout = (RelativeLayout) views[SeekBarPart.MARKER_HOLDER.ordinal()];
            // Clearing the holder first means each call replaces the previous markers instead of
            // adding to them.
            layout.removeAllViews();
            View secondaryView = views[SeekBarPart.SECONDARY_PROGRESS.ordinal()];
            // Pixels per percent of the secondary bar; with a 500 px width the factor is 5, so a
            // marker at 20 is placed at x 100.
            float factor = (float) (secondaryView.getWidth() / 100.0);
            if (markerLayoutParams == null) {
                markerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // -1 is RelativeLayout.TRUE, which centres each marker vertically in the holder.
                markerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            }
            for (double location : locations) {
                ImageView marker = new ImageView(context);
                marker.setLayoutParams(markerLayoutParams);
                marker.setImageResource(R.drawable.ad_marker);
                marker.setX((float) (location * factor));
                layout.addView(marker);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    	Context context = (Context) contextRef.get();
    	if (context == null) {
    		AnvtLog.e(TAG, "Context is released. onSizeChanged() fails. ");
			return;
    	}

        // A new Handler is made on each size change, and the runnable receives this view after a
        // 50 ms delay.
        new Handler(context.getMainLooper()).postDelayed(new SeekBarLayoutRunnable(this), 50);
    }
}
