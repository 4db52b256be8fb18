/*
 * Forwards every change of the horizontal scroll offset, whether from a drag, a fling or code, to
 * one optional listener.
 */
package com.cyrarex.linmedia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its horizontal scroll position to a listener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        void onScroll(int scrollAmount);
    }

    private ScrollListener scrollListener;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        // Only one listener is kept: a new one replaces the old, and null stops the reports.
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // l is the new left offset in pixels, 0 at the start of the content; the vertical
            // values are ignored.
            scrollListener.onScroll(l);
        }
    }
}
