/*
 * A Button whose text color comes from ThemeManager's warning button colors, set during
 * construction.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerStopTextButton extends Button {
	public CustomerStopTextButton(Context context) {
		super(context);
		init();
	}

	public CustomerStopTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerStopTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Only text color is themed; the background remains the Button default or the XML value.
	 * Editor previews skip the call because isInEditMode() is true.
	 */
	private void init() {
		if (!this.isInEditMode()) {
			setTextColor(ThemeManager.getInstance().getWarningButtonColors());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
