/*
 * A ViewPager whose paging can be switched off at runtime. Both touch hooks check the swipeable
 * flag before handing the event to ViewPager, and both catch an IllegalArgumentException thrown by
 * ViewPager's touch handling.
 */
package com.cyrarex.linmedia.app.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Simply turns off swipe events once instructed to.
 */
public class CustomViewPager extends ViewPager
{
	private static final String TAG = CustomViewPager.class.getCanonicalName();
	private boolean swipeable = true;

	public CustomViewPager(Context context)
	{
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setSwipeable(boolean swipeable)
	{
		this.swipeable = swipeable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean ev_send;
		try
		{
			// Short-circuit: when swipeable is false the superclass never sees the event, so it
			// neither intercepts nor pages, and false is returned.
			ev_send = (this.swipeable && super.onInterceptTouchEvent(ev));
		}
		catch (IllegalArgumentException e)
		{
			Log.e(TAG, "Error because Android is unstable with basic finger interaction, sometimes", e);
			ev_send = false;
		}
		return ev_send;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean ret = false;
		try
		{
			// If the exception is thrown, ret keeps its initial false, so the event is reported as
			// not consumed.
			ret = (this.swipeable && super.onTouchEvent(ev));
		}
		catch (IllegalArgumentException e)
		{
			Log.e(TAG, "Error because Android is unstable with basic finger interaction, sometimes (onTouchEvent)", e);
		}

		return ret;
	}

}
