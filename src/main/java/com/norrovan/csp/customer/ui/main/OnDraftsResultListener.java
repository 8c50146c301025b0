/*
 * Callback for receiving the result of a GetDraftsCountTask run.
 */
package com.norrovan.csp.customer.ui.main;

public interface OnDraftsResultListener {
	public void onDraftsResult(GetDraftsCountTask.Result result);
}
