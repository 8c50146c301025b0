/*
 * Holds one row's menu items in the order they were appended, together with the context they
 * belong to. getMenuItems returns the live list, so changes made to it show in the menu.
 */
package com.norrovan.csp.customer.view.swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a list row shows when it is swiped left, in the order they were added.
 */
public class SwipeMenu {
	private final Context context;
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
