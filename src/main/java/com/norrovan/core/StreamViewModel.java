/*
 * ViewModel variant with first-page and next-page hooks, each a no-op unless overridden.
 */
package com.norrovan.core;

public abstract class StreamViewModel extends ViewModel {

	public void firstPage(){}
	
	public void nextPage(){}
}
