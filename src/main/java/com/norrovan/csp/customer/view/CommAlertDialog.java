/*
 * Wraps a MaterialDialog that always carries the friendly_info title and forwards positive and
 * negative button presses to the OkClick and CancelClick listeners. Callers set the message,
 * button texts and listeners, then call show. The listener fields are read only when a button is
 * pressed, so they can be set or replaced after construction. A null listener makes the press do
 * nothing beyond the dialog's own handling.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.content.DialogInterface;

import com.norrovan.csp.customer.R;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 对话框
 */
public class CommAlertDialog {
	final MaterialDialog dialog;
	private OkClick okClick;
	private CancelClick cancelClick;

	public CommAlertDialog(Context context) {
		dialog = new MaterialDialog(context);
		dialog.setTitle(R.string.friendly_info);
		dialog.setButtonCallback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				if (okClick != null) {
					okClick.OkClick();
				}
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				if (cancelClick != null) {
					cancelClick.CancelClick();
				}
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	}

	public void setCancelable(boolean cancelable){
		dialog.setCancelable(cancelable);
	}
	
	public interface OkClick {
		public void OkClick();
	}

	public void setOkClick(OkClick listener) {
		this.okClick = listener;
	}

	public interface CancelClick {
		public void CancelClick();
	}

	public void setCancelClick(CancelClick listener) {
		this.cancelClick = listener;
	}

	public void setMessage(String msg) {
		dialog.setMessage(msg);
	}

	public void setOkText(String text) {
		dialog.setPositiveButton(text);
	}

	public void setCancelText(String text) {
		dialog.setNegativeButton(text);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Leaves only the positive button, for prompts with a single choice.
	 */
	public void hideCancel() {
		dialog.hideNegativeButton();
	}
}
