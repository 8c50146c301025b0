/*
 * Builds one to-do row in code: a status icon followed by a vertical column holding the content
 * and a smaller detail line. It stores itself as the row's tag so an adapter can recover the
 * holder from a reused view.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovan.csp.customer.data.Todo;

/**
 * Views of one to-do row, built in code, and the to-do it shows; the holder is the row's tag.
 */
public class TodoEventViewHolder {
    public final View view;
    public final ImageView statusIcon;
    public final TextView content;
    public final TextView detail;
    /**
     * Not set here; the adapter assigns the to-do being shown each time it binds the row.
     */
    public Todo todo;

    public TodoEventViewHolder(Context context) {
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        statusIcon = new ImageView(context);
        statusIcon.setPadding(0, 0, padding, 0);
        row.addView(statusIcon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        content = new TextView(context);
        content.setTextSize(16);
        texts.addView(content);
        detail = new TextView(context);
        detail.setTextSize(13);
        texts.addView(detail);
        // Zero width with weight 1 makes the text column take all the width left after the icon.
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        view = row;
        view.setTag(this);
    }
}
