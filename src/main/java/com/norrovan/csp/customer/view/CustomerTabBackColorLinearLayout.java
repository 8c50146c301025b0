/*
 * A LinearLayout filled with ThemeManager's tab background color, applied once as it is
 * constructed.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerTabBackColorLinearLayout extends LinearLayout {
    public CustomerTabBackColorLinearLayout(Context context) {
        super(context);
        init();
    }

    public CustomerTabBackColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerTabBackColorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Following super, setBackgroundColor replaces any XML background with this plain color. When
     * isInEditMode() is true, as in layout previews, the XML background is kept.
     */
    private void init() {
        if (!this.isInEditMode()) {
        	setBackgroundColor(ThemeManager.getInstance().getTabBackgroundColor());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
