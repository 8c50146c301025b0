/*
 * An ImageView whose image and background are both replaced at construction with ThemeManager's
 * back-button drawable and title-bar selector.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerTitleBackButton extends ImageView {
	public CustomerTitleBackButton(Context context) {
		super(context);
		init();
	}

	public CustomerTitleBackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerTitleBackButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * No getDrawable() check is made, so an XML src is always overwritten by the themed image.
	 * Both calls are skipped when isInEditMode() is true.
	 */
	private void init() {
		if (!this.isInEditMode()) {
			setImageDrawable(ThemeManager.getInstance().getBackButtonDrawable());
			setBackgroundDrawable(ThemeManager.getInstance().getTitleBarBackgroundSelector());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
