/*
 * Builds one centred TextView button per SwipeMenuItem, using the item's title, colour, size,
 * background and width, stretched to the full height. A button click is reported to the listener
 * with the item's index, but only while layout is set and its isOpen() returns true.
 */
package com.norrovan.csp.customer.view.swipemenu;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The row of buttons behind a swiped row; child i is the i-th item of the menu.
 */
public class SwipeMenuView extends LinearLayout {

	interface OnSwipeItemClickListener {
		void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}

	private final SwipeMenu menu;
	private OnSwipeItemClickListener listener;
	SwipeMenuLayout layout;

	public SwipeMenuView(SwipeMenu menu) {
		super(menu.getContext());
		this.menu = menu;
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			button.setText(item.getTitle());
			button.setTextColor(item.getTitleColor());
			button.setTextSize(item.getTitleSize());
			button.setBackgroundDrawable(item.getBackground());
			// Copied to a final local so each click listener reports its own item index.
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Until layout is assigned, or while it is not open, clicks are dropped.
					if (listener != null && layout != null && layout.isOpen()) {
						listener.onItemClick(SwipeMenuView.this, SwipeMenuView.this.menu, index);
					}
				}
			});
			addView(button, new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
		this.listener = listener;
	}
}
