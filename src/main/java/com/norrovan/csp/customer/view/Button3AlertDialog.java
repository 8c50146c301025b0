/*
 * Wraps a title-less Dialog with a transparent background that shows a message and three buttons,
 * and exposes them as public fields. Callers assign mFirstBtnOnClick, mSecondBtnOnClick and
 * mThirdBtnOnClick. Each button's listener reads its field at click time, so callbacks can be set
 * or swapped after construction, and an unset one makes its button do nothing. The click handlers
 * do not dismiss mDialog, so callers close it themselves.
 */
package com.norrovan.csp.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrovan.csp.customer.R;

public class Button3AlertDialog {
	public final Dialog mDialog;
	public final Button mFirstBtn;
	public final Button mSecondBtn;
	public final Button mThirdBtn;
	public final TextView mMessageTextView;
	/**
	 * Left null by the constructor; each is checked before it is called.
	 */
	public ButtonOnClick mFirstBtnOnClick;
	public ButtonOnClick mSecondBtnOnClick;
	public ButtonOnClick mThirdBtnOnClick;

	public Button3AlertDialog(Context context) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.alert_dialog_button_3);
		Window dialogWindow = mDialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setGravity(24);
		mMessageTextView = (TextView) mDialog.findViewById(R.id.dialog_title);
		mFirstBtn = (Button) mDialog.findViewById(R.id.first_button);
		mSecondBtn = (Button) mDialog.findViewById(R.id.second_button);
		mThirdBtn = (Button) mDialog.findViewById(R.id.third_button);
		mFirstBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFirstBtnOnClick != null) {
					mFirstBtnOnClick.onClick();
				}

			}
		});
		mSecondBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSecondBtnOnClick != null) {
					mSecondBtnOnClick.onClick();
				}

			}
		});
		mThirdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mThirdBtnOnClick != null) {
					mThirdBtnOnClick.onClick();
				}
			}
		});
	}

	public interface ButtonOnClick {
		void onClick();
	}

}
