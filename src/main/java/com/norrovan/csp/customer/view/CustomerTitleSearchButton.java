/*
 * An ImageView that, at construction, shows ThemeManager's search icon over the title-bar
 * background selector.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerTitleSearchButton extends ImageView {
	public CustomerTitleSearchButton(Context context) {
		super(context);
		init();
	}

	public CustomerTitleSearchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerTitleSearchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs after super, so an XML src and background are both overwritten by the themed drawables.
	 * When isInEditMode() is true, neither is applied and the XML values stay.
	 */
	private void init() {
		if (!this.isInEditMode()) {
			setImageDrawable(ThemeManager.getInstance().getTitleBarSearchDrawable());
			setBackgroundDrawable(ThemeManager.getInstance().getTitleBarBackgroundSelector());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
