/*
 * Builds a fixed column of 15 rows when constructed, and every style setter passes its value to
 * all rows, so one style covers the whole caption. The decoder gets the row text views and the
 * layouts wrapping them through the getters and writes into them directly. Because the getters
 * hand out the internal arrays, what the decoder changes through them shows at once on screen.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilix.androidsdk.util.EnhancedTextView;

/**
 * The CEA-608 caption area: a column of 15 row layouts, each holding one text view, which the
 * caption decoder fills; the style setters apply to every row.
 */
public class JalvilixCC608UI extends LinearLayout {
    /**
     * One row for each row of a CEA-608 caption screen.
     */
    private static final int ROWS = 15;

    private RelativeLayout[] layouts;
    private EnhancedTextView[] rows;

    public JalvilixCC608UI(Context context) {
        super(context);
        initRows(context);
    }

    public JalvilixCC608UI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRows(context);
    }

    private void initRows(Context context) {
        setOrientation(VERTICAL);
        // Until these arrays exist, every setter except setBackgroundColor would fail on a null
        // array.
        layouts = new RelativeLayout[ROWS];
        rows = new EnhancedTextView[ROWS];
        for (int i = 0; i < ROWS; i++) {
            layouts[i] = new RelativeLayout(context);
            rows[i] = new EnhancedTextView(context);
            // Each text view sits at wrap size inside its own RelativeLayout, so it can be placed
            // within its row without changing the row's height.
            layouts[i].addView(rows[i], new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Every row has height 0 and the same weight, so the height is split evenly: 450 px
            // gives 30 px per row. The weight value only matters relative to the other rows.
            addView(layouts[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f));
        }
    }

    public LinearLayout getParentLayout() {
        return this;
    }

    public RelativeLayout[] getLayouts() {
        return layouts;
    }

    /**
     * Returns the live array, so changes made through it reach the rows on screen.
     */
    public TextView[] getRows() {
        return rows;
    }

    /** Text size in scaled pixels. */
    public void setTextSize(int size) {
        for (EnhancedTextView row : rows) row.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextAppearance(int resId) {
        for (EnhancedTextView row : rows) row.setTextAppearance(getContext(), resId);
    }

    public void setTypeface(Typeface typeface) {
        for (EnhancedTextView row : rows) row.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        for (EnhancedTextView row : rows) row.setTextColor(color);
    }

    /** The caption background sits behind the row texts, not over the whole area. */
    @Override
    public void setBackgroundColor(int color) {
        // The rows are null when this is called before initRows has run; the colour then goes on
        // the whole area.
        if (rows == null) {
            super.setBackgroundColor(color);
            return;
        }
        for (EnhancedTextView row : rows) row.setBackgroundColor(color);
    }

    public void setHighlightColor(int color) {
        for (EnhancedTextView row : rows) row.setHighlightColor(color);
    }

    public void addOuterShadow(int radius, int dx, int dy, int color) {
        for (EnhancedTextView row : rows) row.addOuterShadow(radius, dx, dy, color);
    }

    public void clearOuterShadows() {
        for (EnhancedTextView row : rows) row.clearOuterShadows();
    }

    public void setStroke(int width, int color) {
        for (EnhancedTextView row : rows) row.setStroke(width, color);
    }

    public void setStroke(int width, int color, Paint.Join join, int miter) {
        for (EnhancedTextView row : rows) row.setStroke(width, color, join, miter);
    }
}
