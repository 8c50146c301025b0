/*
 * Shows one Tag as a single-line, centred chip. The constructor sets padding, size and text once.
 * updateState rebuilds the border, fill and text colour from the tag's checked flag, so it must be
 * called again whenever that flag changes.
 */
package com.norrovan.csp.widgets.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The chip of one tag: its title in a rounded border, filled while the tag is checked.
 */
public class TagView extends TextView {
	private static final int COLOR = 0xFF18B4ED;

	final Tag tag;

	public TagView(Context context, Tag tag) {
		super(context);
		this.tag = tag;
		float density = context.getResources().getDisplayMetrics().density;
		setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
		setGravity(Gravity.CENTER);
		setTextSize(14);
		setSingleLine(true);
		// A null title falls back to the tag's key.
		setText(tag.title != null ? tag.title : tag.key);
		updateState();
	}

	/** Shows the tag's checked state. */
	void updateState() {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
		background.setStroke(1, COLOR);
		// An unchecked chip gets a transparent fill and only the stroke shows.
		background.setColor(tag.isChecked() ? COLOR : 0);
		setBackgroundDrawable(background);
		setTextColor(tag.isChecked() ? 0xFFFFFFFF : COLOR);
	}
}
