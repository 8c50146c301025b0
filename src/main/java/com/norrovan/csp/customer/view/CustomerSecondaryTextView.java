/*
 * A TextView whose text color is replaced at construction by the list aid color that ThemeManager
 * supplies.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerSecondaryTextView extends TextView {
    public CustomerSecondaryTextView(Context context) {
        super(context);
        init();
    }

    public CustomerSecondaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerSecondaryTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after super, so this color wins over an XML textColor. The background is untouched.
     * Previews with isInEditMode() true keep the XML color.
     */
    private void init() {
        if (!this.isInEditMode()) {
            setTextColor(ThemeManager.getInstance().getListAidTextColor());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
