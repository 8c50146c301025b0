/*
 * ViewModel variant with a single reload hook, which is a no-op unless overridden.
 */
package com.norrovan.core;

public abstract class OnceViewModel extends ViewModel {

	public void reload(){}
}
