/*
 * ScrollView that reports each vertical scroll offset to one listener, lets touch scrolling be
 * switched off, and passes mostly horizontal drags through to its children. Intercept tracking
 * sums movement from each down event, so the axis that has moved more decides whether this view or
 * a child gets the gesture.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	private OnScrollListener onScrollListener;
	boolean isScrollable = true;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context) {
		this(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 设置滚动接口
	 * 
	 * @param onScrollListener
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (onScrollListener != null) {
			// Only the new vertical offset t is passed on; horizontal offsets are dropped.
			onScrollListener.onScroll(t);
		}

	}

	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}
	

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When scrolling is off, this returns false without calling super, so the touch is not
		// consumed and the view does not scroll.
		return isScrollable && super.onTouchEvent(ev);
	}  

	private float xDistance, yDistance, xLast, yLast;  

	public boolean onInterceptTouchEvent(MotionEvent ev) {  
        switch (ev.getAction()) {  
        case MotionEvent.ACTION_DOWN:  
            xDistance = yDistance = 0f;  
            xLast = ev.getX();  
            yLast = ev.getY();  
            break;  
          
        case MotionEvent.ACTION_MOVE:
            final float curX = ev.getX();  
            final float curY = ev.getY();  
          
            xDistance += Math.abs(curX - xLast);
            yDistance += Math.abs(curY - yLast);
            xLast = curX;  
            yLast = curY;  
          
            // Totals are sums of absolute steps, not net displacement: moves of (5,2) then (4,1)
            // give 9 against 3, so the gesture is left to the child. A tie goes to super.
            if(xDistance > yDistance){
                return false;
            }
        }  
          
        return super.onInterceptTouchEvent(ev);
    }  

	
	public void setScrollable(boolean b) {
		isScrollable = b;
	}

}
