/*
 * Callback through which an implementer receives a new-contact count.
 */
package com.norrovan.csp.customer.ui.main;

public interface OnNewContactListener {
	public void setNewContactCount(int count);
}
