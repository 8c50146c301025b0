/*
 * A RelativeLayout painted with ThemeManager's title bar background color once it is constructed.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerTitleBarRelativeLayout extends RelativeLayout {
	public CustomerTitleBarRelativeLayout(Context context) {
		super(context);
		init();
	}

	public CustomerTitleBarRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerTitleBarRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Called after super, so setBackgroundColor discards an XML background. Layout previews, where
	 * isInEditMode() is true, keep the XML background instead.
	 */
	private void init() {
		if (!this.isInEditMode()) {
			this.setBackgroundColor(ThemeManager.getInstance().getTitleBarBackgroundColor());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
