/*
 * Builds, but does not show, a title-less dialog that uses the given view as content, fills the
 * screen from the top-left and uses the dialogWindowAnim animations. requestWindowFeature runs
 * before setContentView because Android requires features before content.
 */
package com.norrovan.csp.customer.module;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.norrovan.csp.customer.R;

public class CommDialog {
	public Dialog createDialog(Context ctx, View mainView){
		 final Dialog dialog = new Dialog(ctx, R.style.Dialog_Fullscreen);  
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(mainView);
		 Window window = dialog.getWindow();
		 window.setGravity(Gravity.LEFT | Gravity.TOP);
		 window.setWindowAnimations(R.style.dialogWindowAnim);
		 window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 return dialog;
	}
}
