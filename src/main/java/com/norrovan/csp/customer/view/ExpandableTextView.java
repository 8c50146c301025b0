/*
 * Builds a vertical layout of a TextView and an arrow ImageView in code. At each measure pass it
 * decides whether the text needs cutting and which arrow to show. setText and onClick only change
 * the collapsed flag and ask for a new layout; onMeasure then does the work. The flag is mirrored
 * into the array handed to setText, keyed by position, so a click records nothing until setText
 * has run.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovan.csp.customer.R;

/**
 * Text that is cut to a few lines when longer, with an arrow below that expands and collapses
 * it. Used in list rows: the collapsed state of each row is kept in the caller's array, by
 * position, so recycled rows show the state their item had.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    /**
     * Text longer than this many lines gets the arrow and, while collapsed, is cut to exactly this
     * many.
     */
    private static final int MAX_COLLAPSED_LINES = 8;

    private final TextView textView;
    private final ImageView button;
    private boolean collapsed = true;
    private SparseBooleanArray collapsedStatus;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(15);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        button = new ImageView(context);
        button.setOnClickListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        addView(button, lp);
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        // Positions never written default to true, so new rows start collapsed.
        collapsed = collapsedStatus.get(position, true);
        textView.setText(text);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        // Null until setText has run; in that case the toggle lives only in this view.
        if (collapsedStatus != null) {
            collapsedStatus.put(position, collapsed);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured once with every line to learn whether the text is long enough to be cut.
        textView.setMaxLines(Integer.MAX_VALUE);
        button.setVisibility(GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is the line count of the full text; with 8 lines or fewer the arrow stays gone and
        // the first measure stands.
        if (textView.getLineCount() > MAX_COLLAPSED_LINES) {
            if (collapsed) {
                textView.setMaxLines(MAX_COLLAPSED_LINES);
            }
            button.setImageResource(collapsed ? R.drawable.customer_detail_expand_down_ico : R.drawable.customer_detail_expand_up_ico);
            button.setVisibility(VISIBLE);
            // The second pass measures again with the cut text and the visible arrow, so the final
            // height reflects both.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
