/*
 * A CheckBox whose check graphic and text color are both taken from ThemeManager when it is
 * constructed.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerImportCheckBox extends CheckBox {
	public CustomerImportCheckBox(Context context) {
		super(context);
		init();
	}

	public CustomerImportCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerImportCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs after super, so android:button and textColor from XML are overridden. The background is
	 * not touched here. In editor previews isInEditMode() is true and neither theme value is
	 * applied.
	 */
	private void init() {
		if (!this.isInEditMode()) {
			setButtonDrawable(ThemeManager.getInstance().getCheckBoxDrawable());
			setTextColor(ThemeManager.getInstance().getListViewTitleColors());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
