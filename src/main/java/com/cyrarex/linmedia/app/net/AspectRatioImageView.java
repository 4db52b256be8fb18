/*
 * Sizes a Volley NetworkImageView from its drawable's intrinsic dimensions, and uses the normal
 * measurement until an image with a positive width and height is set.
 */
package com.cyrarex.linmedia.app.net;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image that keeps its image's aspect ratio: with a fixed height the width follows the
 * image, otherwise the height follows the width.
 */
public class AspectRatioImageView extends NetworkImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without a drawable or with a zero size the ratio has no meaning or would divide by zero,
        // so the default measure applies.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Multiplying before dividing keeps precision in integer arithmetic: with an exact
            // height of 300 and a 400 by 200 image the width is 300 * 400 / 200 = 600.
            setMeasuredDimension(height * imageWidth / imageHeight, height);
        } else {
            // Every height mode other than EXACTLY lands here, and the size in the width spec is
            // taken as the width.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width * imageHeight / imageWidth);
        }
    }
}
