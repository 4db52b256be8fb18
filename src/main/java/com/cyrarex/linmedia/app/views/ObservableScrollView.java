/*
 * Forwards every change of the vertical scroll offset, whether from the user or from code, to one
 * optional listener.
 */
package com.cyrarex.linmedia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position to a listener.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollListener {
        void onScroll(int y);
    }

    private ScrollListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        // Setting a listener replaces any earlier one, and null turns reporting off.
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // t is the new top offset in pixels, 0 when scrolled to the top.
            scrollListener.onScroll(t);
        }
    }
}
