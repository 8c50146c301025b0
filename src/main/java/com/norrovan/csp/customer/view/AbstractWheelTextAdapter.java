/*
 * Supplies the item views a wheel draws. Subclasses give the item count and the text for each
 * index, and getItem turns that text into a styled TextView. It reuses the view it is handed when
 * that view is a TextView. configureTextView runs on every call, so a reused view always ends with
 * the same look whatever it showed before.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters: each item is a one-line centered TextView showing getItemText.
 */
public abstract class AbstractWheelTextAdapter {
    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    private static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * Returns the view of item index, reusing convertView when given; null for an index outside
     * the items.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // The range check comes first, so getItemText is only asked for indexes from 0 to
        // getItemsCount() - 1; callers must handle the null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItemText(index));
        configureTextView(view);
        return view;
    }

    protected void configureTextView(TextView view) {
        // 8 dp of vertical padding in pixels, e.g. 16 px at density 2.0; this padding is part of
        // the height a wheel measures for its items.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(DEFAULT_TEXT_SIZE);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
