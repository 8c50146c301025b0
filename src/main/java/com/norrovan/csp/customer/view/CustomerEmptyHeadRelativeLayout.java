/*
 * A RelativeLayout whose background is set to ThemeManager's circle title drawable during
 * construction.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerEmptyHeadRelativeLayout extends RelativeLayout {
    public CustomerEmptyHeadRelativeLayout(Context context) {
        super(context);
        init();
    }

    public CustomerEmptyHeadRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerEmptyHeadRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this only after super returns, so an XML background is overwritten.
     * When isInEditMode() is true, as in a design preview, the theme lookup is skipped entirely.
     */
    private void init() {
        if (!this.isInEditMode()) {
            setBackgroundDrawable(ThemeManager.getInstance().getCircleTitleDrawable());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
