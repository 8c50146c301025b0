/*
 * Gives a TextView the title bar text color of the current theme; every constructor ends in init,
 * so the color is set whether the view is built in code or from a layout.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrovan.csp.themes.ThemeManager;

/**
 * TextView colored with the theme's title bar text color.
 */
public class CustomerTitleTextView extends TextView {
    public CustomerTitleTextView(Context context) {
        super(context);
        init();
    }

    public CustomerTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerTitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In the layout editor the theme manager is not called, so the view keeps the color from
        // its attributes.
        if (!this.isInEditMode()) {
            setTextColor(ThemeManager.getInstance().getTitleBarTextColor());
        }
    }
}
