/*
 * A TextView made clickable and given ThemeManager's title-bar button text colors during
 * construction.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerTitleSaveTextView extends TextView {
	public CustomerTitleSaveTextView(Context context) {
		super(context);
		init();
	}

	public CustomerTitleSaveTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerTitleSaveTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Both steps run only outside edit mode. In a design preview the view keeps its XML clickable
	 * flag and color.
	 */
	private void init() {
		if (!this.isInEditMode()) {
			// A TextView is not clickable by default. This lets it take clicks and enter the
			// pressed state even before any listener is attached.
			setClickable(true);
			this.setTextColor(ThemeManager.getInstance().getTitleBarButtonTextColors());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
