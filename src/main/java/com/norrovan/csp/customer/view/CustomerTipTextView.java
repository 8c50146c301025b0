/*
 * A TextView whose text color is set to ThemeManager's list tip text color during construction.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerTipTextView extends TextView {
    public CustomerTipTextView(Context context) {
        super(context);
        init();
    }

    public CustomerTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerTipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after the superclass applies XML attributes, so the theme color takes precedence over
     * XML textColor. It is not applied in previews where isInEditMode() is true.
     */
    private void init() {
        if (!this.isInEditMode()) {
        	setTextColor(ThemeManager.getInstance().getListTipTextColor());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
