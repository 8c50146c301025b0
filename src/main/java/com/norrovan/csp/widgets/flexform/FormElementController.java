/*
 * Base for a form row that holds its key, an optional tag and the model, and creates its view
 * lazily through createView on the first getView. The view's original background is moved into a
 * BorderDrawable, which then becomes the view background. applyFocusStyle restyles that border.
 */
package com.norrovan.csp.widgets.flexform;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.norrovan.csp.themes.ThemeManager;
import com.norrovan.csp.widgets.BorderDrawable;

public abstract class FormElementController {
    private final String key;
    private final Context context;
    private Object tag;
    private boolean selected;
    private FormModel model;
    private View view;
    private BorderDrawable border;

    /**
     * The border starts at width 1 in the theme's gray, before any view exists.
     */
    protected FormElementController(Context theContext, String theKey) {
        this.context = theContext;
        this.key = theKey;
        if (border == null) {
            border = new BorderDrawable();
        }
        int color = ThemeManager.getInstance().getGrayColor1();
        border.setBorder(1, color);
    }

    public BorderDrawable getBorder() {
        return border;
    }

    /**
     * Passing the border installs it as the view background. Any other drawable is placed inside
     * the border rather than replacing it.
     */
    public void setBackground(Drawable background) {
        if (background == border) {
            getView().setBackgroundDrawable(background);
        } else {
            if (border == null) {
                border = new BorderDrawable();
            }
            border.setDrawable(background);
        }
    }

    protected abstract View createView();

    public abstract void refresh();

    public Context getContext() {
        return context;
    }


    public String getKey() {
        return key;
    }

    /**
     * Package-private because FlexForm.setupView assigns the model.
     */
    void setModel(FormModel theModel) {
        this.model = theModel;
    }

    public FormModel getModel() {
        return model;
    }

    /**
     * Runs once. An existing background is handed to the border first, so it still shows inside
     * it.
     */
    public View getView() {
        if (view == null) {
            this.view = createView();
            if (getView().getBackground() != null) {
                border.setDrawable(getView().getBackground());
            }
            setBackground(border);
        }
        return view;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean hasView() {
        return this.view != null;
    }

    /**
     * Focus widens the border to 2 in the title-bar color. Losing focus resets the offset and
     * returns to width 1 in gray, and postInvalidate schedules the redraw.
     */
    protected void applyFocusStyle(boolean focus) {
        if (focus) {
            getBorder().setBorder(2, ThemeManager.getInstance().getTitleBarBackgroundColor());
        } else {
            getBorder().setOffset(0, 0);
            getBorder().setBorder(1, ThemeManager.getInstance().getGrayColor1());
        }
        getView().postInvalidate();
    }
}
