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
		dialog.a(R.string.friendly_info);
		dialog.a(new MaterialDialog.ButtonCallback() {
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
		}).a(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	}

	public void setCancelable(boolean cancelable){
		dialog.a(cancelable);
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
		dialog.b((CharSequence) msg);
	}

	public void setOkText(String text) {
		dialog.a(text);
	}

	public void setCancelText(String text) {
		dialog.b(text);
	}

	public void show() {
		dialog.a();
	}

	public void dismiss() {
		dialog.b();
	}

	public void hideCancel() {
		dialog.c();
	}
}
