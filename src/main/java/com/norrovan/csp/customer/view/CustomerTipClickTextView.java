/*
 * A TextView given ThemeManager's list tip colors as its text color while it is constructed.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerTipClickTextView extends TextView {
    public CustomerTipClickTextView(Context context) {
        super(context);
        init();
    }

    public CustomerTipClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerTipClickTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this after super, so an XML textColor is overwritten and the
     * background stays as declared. Editor previews with isInEditMode() true keep the XML color.
     */
    private void init() {
        if (!this.isInEditMode()) {
        	setTextColor(ThemeManager.getInstance().getListTipColors());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
