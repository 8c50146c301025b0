/*
 * Marks a span of text as clickable and draws it in fake-bold without underline; name and id are
 * trimmed on construction, so null for either throws.
 */
package com.norrovan.csp.customer.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class WeiboAtClickSpan extends ClickableSpan {
	private String userName;
	private String userId;
	private Context context;

	public WeiboAtClickSpan(Context conte, String userName, String userId) {
		context = conte;
		this.userName = userName.trim();
		this.userId = userId.trim();
	}

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Skipping super drops the default link colour and underline.
		ds.setFakeBoldText(true);
		ds.setUnderlineText(false);
	}
}
