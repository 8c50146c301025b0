/*
 * A Button whose background drawable and text colors both come from ThemeManager's login-button
 * values, set once at construction.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerMainBorderButton extends Button {
	public CustomerMainBorderButton(Context context) {
		super(context);
		init();
	}

	public CustomerMainBorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerMainBorderButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Both setters run after the superclass has applied XML attributes, so the theme overrides XML
	 * background and textColor. isInEditMode() blocks both calls in layout previews.
	 */
	private void init() {
		if (!this.isInEditMode()) {
			setBackgroundDrawable(ThemeManager.getInstance().getLoginButtonBackground());
			setTextColor(ThemeManager.getInstance().getLoginButtonTextColors());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
