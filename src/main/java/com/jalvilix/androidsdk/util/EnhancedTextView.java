package com.jalvilix.androidsdk.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A TextView that can draw its text with outer shadows and an outline (stroke), as caption edge
 * styles need.
 */
public class EnhancedTextView extends TextView {
	private final ArrayList<float[]> outerShadows = new ArrayList<float[]>();
	private float strokeWidth = 0f;
	private int strokeColor;
	private Paint.Join strokeJoin = Paint.Join.MITER;
	private float strokeMiter = 10f;
	private boolean drawing = false;

	public EnhancedTextView(Context context) {
		super(context);
	}

	public EnhancedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnhancedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Adds a shadow drawn under the text: blur radius, x and y offsets and colour. */
	public void addOuterShadow(float radius, float dx, float dy, int color) {
		// a zero radius would turn the shadow off
		outerShadows.add(new float[] {Math.max(radius, 0.0001f), dx, dy, color});
		invalidate();
	}

	public void clearOuterShadows() {
		outerShadows.clear();
		invalidate();
	}

	/** Outlines the glyphs; a width of 0 draws no outline. */
	public void setStroke(float width, int color) {
		setStroke(width, color, Paint.Join.MITER, 10f);
	}

	public void setStroke(float width, int color, Paint.Join join, float miter) {
		strokeWidth = width;
		strokeColor = color;
		strokeJoin = join;
		strokeMiter = miter;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (outerShadows.isEmpty() && strokeWidth <= 0f) {
			super.onDraw(canvas);
			return;
		}
		// The colour changes below would otherwise ask for another draw.
		drawing = true;
		ColorStateList textColors = getTextColors();
		Paint paint = getPaint();
		for (float[] shadow : outerShadows) {
			setShadowLayer(shadow[0], shadow[1], shadow[2], (int) shadow[3]);
			super.onDraw(canvas);
		}
		setShadowLayer(0, 0, 0, 0);
		if (strokeWidth > 0f) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setStrokeJoin(strokeJoin);
			paint.setStrokeMiter(strokeMiter);
			setTextColor(strokeColor);
			super.onDraw(canvas);
			paint.setStyle(Paint.Style.FILL);
			setTextColor(textColors);
		}
		super.onDraw(canvas);
		drawing = false;
	}

	@Override
	public void invalidate() {
		if (!drawing) {
			super.invalidate();
		}
	}

	@Override
	public void requestLayout() {
		if (!drawing) {
			super.requestLayout();
		}
	}
}
