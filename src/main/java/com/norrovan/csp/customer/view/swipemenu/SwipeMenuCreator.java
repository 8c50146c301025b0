/*
 * Called once for each newly built row wrapper to add its menu items.
 */
package com.norrovan.csp.customer.view.swipemenu;

/**
 * Fills the swipe menu of each new list row.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
