/*
 * A RelativeLayout given the themed list-cell background color once, right after the superclass
 * constructor finishes.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerCardBackColorRelativeLayout extends RelativeLayout {
    public CustomerCardBackColorRelativeLayout(Context context) {
        super(context);
        init();
    }

    public CustomerCardBackColorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerCardBackColorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Because this follows super, the color overrides an android:background from XML. It is not
     * applied when isInEditMode() is true, so layout previews keep their XML appearance.
     */
    private void init() {
        if (!this.isInEditMode()) {
        	setBackgroundColor(ThemeManager.getInstance().getListViewCellBackgroundColor());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
