/*
 * A TextView whose text color is set from ThemeManager's list title color when it is built.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerMainTextView extends TextView {
    public CustomerMainTextView(Context context) {
        super(context);
        init();
    }

    public CustomerMainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerMainTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called after super, so an XML textColor is replaced, while the background is left alone. In
     * design previews, where isInEditMode() is true, the XML color stays.
     */
    private void init() {
        if (!this.isInEditMode()) {
        	setTextColor(ThemeManager.getInstance().getListTitleTextColor());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
