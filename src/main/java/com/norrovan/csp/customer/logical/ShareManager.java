/*
 * Each getInstance call builds a new manager around the given context. share() joins the content
 * and the link into one text and opens the chooser.
 */
package com.norrovan.csp.customer.logical;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norrovan.csp.customer.data.ShareData;

/**
 * Shares what a web page hands over (title, text, link) through the system share sheet.
 */
public class ShareManager {
	private final Context context;

	private ShareManager(Context context) {
		this.context = context;
	}

	public static ShareManager getInstance(Context context) {
		return new ShareManager(context);
	}

	public void share(ShareData data) {
		String text = data.shareContent == null ? "" : data.shareContent;
		if (!TextUtils.isEmpty(data.shareUrl)) {
			// For example, content "Hi" and a link U give "Hi U". No content gives U alone, and no
			// link leaves the content as it is, possibly empty.
			text = TextUtils.isEmpty(text) ? data.shareUrl : text + " " + data.shareUrl;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, data.shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, data.shareTitle);
		// NEW_TASK lets the chooser start from a context that is not an activity, such as the
		// application context.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
