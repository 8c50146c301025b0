/*
 * One list row: a field key, its shown value and label.
 */
package com.norrovan.csp.customer.ui.sync;

public class CheckContactItem {
	public String field;
	public String displayValue;
	public String placeHolder;
}
