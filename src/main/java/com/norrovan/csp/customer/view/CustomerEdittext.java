/*
 * An EditText whose background drawable comes from ThemeManager's edit-text background, set as the
 * view is built.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerEdittext extends EditText {
    public CustomerEdittext(Context context) {
        super(context);
        init();
    }

    public CustomerEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerEdittext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called after the superclass has applied XML attributes, so the themed drawable replaces any
     * XML background. It is skipped in editor previews, where isInEditMode() is true.
     */
    private void init() {
        if (!this.isInEditMode()) {
            setBackgroundDrawable(ThemeManager.getInstance().getEditTextBackground());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
