/*
 * Callback through which an implementer receives a new-message count.
 */
package com.norrovan.csp.customer.ui.main;

public interface OnNewMessageListener {
	public void setNewMessageCount(int count);
}
