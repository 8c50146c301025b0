/*
 * An ImageView that receives a themed background selector and, when no image was supplied,
 * ThemeManager's create icon.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norrovan.csp.themes.ThemeManager;

public class CustomerTitleAddButton extends ImageView {
    public CustomerTitleAddButton(Context context) {
        super(context);
        init();
    }

    public CustomerTitleAddButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerTitleAddButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!this.isInEditMode()) {
            // The superclass constructor has already loaded any XML src, so a layout-provided
            // image makes getDrawable() non-null and is kept. Only a view built with no image gets
            // the themed icon.
            if (getDrawable() == null){
                setImageDrawable(ThemeManager.getInstance().getTitleBarCreateDrawable());
            }
        	// Unlike the image, the background is always replaced, even if XML declared one.
        	setBackgroundDrawable(ThemeManager.getInstance().getTitleBarBackgroundSelector());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
