/*
 * A LinearLayout that takes its background drawable from ThemeManager's list-item background when
 * it is constructed.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerCardBackColorClickLinerLayout extends LinearLayout {
    public CustomerCardBackColorClickLinerLayout(Context context) {
        super(context);
        init();
    }

    public CustomerCardBackColorClickLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerCardBackColorClickLinerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this after the superclass has read XML attributes, so this drawable
     * wins over any XML background. It is skipped in design-time previews, where isInEditMode()
     * returns true.
     */
    private void init() {
        if (!this.isInEditMode()) {
        	setBackgroundDrawable(ThemeManager.getInstance().getListItemBackground());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
