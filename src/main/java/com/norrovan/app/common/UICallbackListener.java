/*
 * Receives native frame notifications, which CspPlatform.executeCallback forwards here.
 */
package com.norrovan.app.common;

public interface UICallbackListener {
	
	public void OnMessageNotify(String comId, int cmdId, String strData);
	
}
