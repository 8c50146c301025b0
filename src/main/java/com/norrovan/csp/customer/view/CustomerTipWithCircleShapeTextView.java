/*
 * A TextView that takes the list tip text color and then passes itself to
 * ThemeManager.applyRoundTextViewStyle for further styling, once at construction.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerTipWithCircleShapeTextView extends TextView {
    public CustomerTipWithCircleShapeTextView(Context context) {
        super(context);
        init();
    }

    public CustomerTipWithCircleShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerTipWithCircleShapeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Skipped in editor previews, where isInEditMode() is true. Otherwise it runs after super, so
     * XML values set by the superclass can be overridden by both calls below.
     */
    private void init() {
        if (!this.isInEditMode()) {
        	setTextColor(ThemeManager.getInstance().getListTipTextColor());
        	// This call comes after the text color is set, so if it also sets a color, its value
        	// is the one that remains.
        	ThemeManager.getInstance().applyRoundTextViewStyle(this);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
