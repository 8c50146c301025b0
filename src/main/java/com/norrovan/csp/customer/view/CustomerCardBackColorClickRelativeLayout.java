/*
 * A RelativeLayout that, when constructed, swaps its background for the list-item background
 * drawable supplied by ThemeManager.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerCardBackColorClickRelativeLayout extends RelativeLayout {
    public CustomerCardBackColorClickRelativeLayout(Context context) {
        super(context);
        init();
    }

    public CustomerCardBackColorClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerCardBackColorClickRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This runs after super in every constructor, so the themed drawable replaces an XML
     * background. Design-time previews skip it because isInEditMode() is true there.
     */
    private void init() {
        if (!this.isInEditMode()) {
        	setBackgroundDrawable(ThemeManager.getInstance().getListItemBackground());
        }
    }
    
    /**
     * Drawing is left to RelativeLayout; nothing extra is painted.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
