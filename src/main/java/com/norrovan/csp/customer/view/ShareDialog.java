/*
 * Shows the share_dialog layout in a dialog whose close image dismisses it. The first two
 * constructors inflate and wire the layout through init. The one taking a Bundle ignores it and
 * uses a translucent theme without a title bar. The protected constructor skips init and so sets
 * no content.
 */
package com.norrovan.csp.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norrovan.csp.customer.R;

public class ShareDialog extends Dialog {
	private Context mContex;
	
	public ShareDialog(Context context, Bundle icicle) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		init(context);
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	protected ShareDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void init(Context conext){
		this.mContex = conext;
		LayoutInflater localLayoutInflater = LayoutInflater.from(this.mContex);
		// Inflated without a parent; setContentView attaches it to the dialog window.
		View localView = localLayoutInflater.inflate(R.layout.share_dialog,
				null);
		setContentView(localView);
		ImageView closeBtn = (ImageView) localView.findViewById(R.id.closeButton);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareDialog.this.dismiss();
			}
		});
	}
	
	

}
