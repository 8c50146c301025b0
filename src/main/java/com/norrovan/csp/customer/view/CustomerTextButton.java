/*
 * A TextView whose text color comes from ThemeManager's title-bar text-button colors, set once at
 * construction.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerTextButton extends TextView {
	public CustomerTextButton(Context context) {
		super(context);
		init();
	}

	public CustomerTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Applied after super, replacing any XML textColor. The background is not changed. This is
	 * skipped when isInEditMode() is true.
	 */
	private void init() {
		if (!this.isInEditMode()) {
			setTextColor(ThemeManager.getInstance().getTitleBarTextButtonColors());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
