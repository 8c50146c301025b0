/*
 * A RelativeLayout whose background is set once at construction to ThemeManager's gray color 2,
 * whichever constructor is used. A theme change reaches only layouts created afterwards. Edit-mode
 * previews skip ThemeManager and keep the XML background.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerAppBackColorRelativeLayout extends RelativeLayout {
    public CustomerAppBackColorRelativeLayout(Context context) {
        super(context);
        init();
    }

    public CustomerAppBackColorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerAppBackColorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            this.setBackgroundColor(ThemeManager.getInstance().getGrayColor2());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
