/*
 * A TextView whose background is replaced, once while it is constructed, by the gray circle
 * drawable obtained from ThemeManager.getInstance().
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerAppBackRoundTextView extends TextView {
    public CustomerAppBackRoundTextView(Context context) {
        super(context);
        init();
    }

    public CustomerAppBackRoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerAppBackRoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this after super, so the themed drawable overrides any background set
     * in XML. In a layout editor preview isInEditMode() is true, so ThemeManager is not consulted
     * and the XML look stays.
     */
    private void init() {
        if (!this.isInEditMode()) {
        	setBackgroundDrawable(ThemeManager.getInstance().getCircleGrayDrawable());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
