/*
 * A Button that receives ThemeManager's button drawable as its background during construction.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerMainButton extends Button {
	public CustomerMainButton(Context context) {
		super(context);
		init();
	}

	public CustomerMainButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerMainButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Only the background is themed; the text color stays whatever XML or the Button style gives.
	 * The call is skipped when isInEditMode() is true.
	 */
	private void init() {
		if (!this.isInEditMode()) {
			setBackgroundDrawable(ThemeManager.getInstance().getButtonDrawable());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
