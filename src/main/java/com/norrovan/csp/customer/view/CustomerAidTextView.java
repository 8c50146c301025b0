/*
 * A text view whose text color is set once at construction from ThemeManager's list text color.
 * Later theme changes apply only to views created after them. In the layout editor the
 * ThemeManager lookup is skipped, so the color from XML stays.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrovan.csp.themes.ThemeManager;

/**
 * Class Name: CustomerAidTextView <br/>
 * Description 使用主题列表文字颜色的文本控件
 */
public class CustomerAidTextView extends TextView {

    public CustomerAidTextView(Context context) {
        super(context);
        init();
    }

    public CustomerAidTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerAidTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            this.setTextColor(ThemeManager.getInstance().getListTextColor());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
