/*
 * A button styled at construction with ThemeManager's alert dialog button background and dialog
 * button text colors, read once per view. Edit-mode previews skip ThemeManager and keep the XML
 * styling. onDraw only calls the normal button drawing.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerAlertDialogOneButton extends Button {
    public CustomerAlertDialogOneButton(Context context) {
        super(context);
        init();
    }

    public CustomerAlertDialogOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerAlertDialogOneButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            this.setBackgroundDrawable(ThemeManager.getInstance().getAlertDialogButtonDrawable());
            this.setTextColor(ThemeManager.getInstance().getDialogButtonColors());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
