/*
 * ViewPager that catches IllegalArgumentException from its touch handling and returns false
 * instead. Such an event is then neither intercepted nor consumed, and the exception does not
 * propagate.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NorrovanViewPager extends ViewPager {

	public NorrovanViewPager(Context context) {
		super(context);
	}

	public NorrovanViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean bool = false;
		try
		{
			bool = super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException exception)
		{
			bool = false;
		}
		return bool;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean bool = false;
		try
		{
			bool = super.onTouchEvent(ev);
		}
		catch (IllegalArgumentException exception)
		{
			bool = false;
		}
		return bool;
	}

}
