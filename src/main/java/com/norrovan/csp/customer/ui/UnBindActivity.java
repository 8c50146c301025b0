/*
 * Runs a two-step unbinding of the account's mobile number: request a verification code, then
 * submit the code the user typed. Both requests go through one RegistModel, and the pending value
 * set after each call tells doSignalFinished which step completed. A code is requested as soon as
 * the screen opens; a successful submission blanks the stored bound mobile and activation code and
 * closes the screen.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.RegistModel;
import com.norrovan.csp.customer.utils.Utils;

public class UnBindActivity extends BaseActivity {

	private ImageView backBtn;
	private Button unbindBtn;
	private Button code_btn;
	private EditText code_et;
	private RegistModel tools;
	private Dialog dialog;

	/**
	 * Tags stored as the model's pending value to tell the two requests apart.
	 */
	private static final String UNBINDMOBILE = "unbindMobile";
	private static final String ACTIVEMOBILE = "activeMobile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unbind_activity);

		tools = new RegistModel(this);
		tools.addObserver(this);
		dialog = Utils.createDialog(this, false);
		backBtn = (ImageView) findViewById(R.id.common_view_left_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		unbindBtn = (Button) findViewById(R.id.unbind_btn);
		code_et = (EditText) findViewById(R.id.code_et);
		unbindBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activeMobile(code_et.getText().toString());
			}
		});

		code_btn = (Button) findViewById(R.id.request_code_btn);
		code_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				unbindMobile();
			}
		});
		unbindMobile();
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		dialog.dismiss();
		alert(tools.getErrorMessage());
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {

		dialog.dismiss();
		String signalParam = tools.getPendingValue();
		// Once the code request finishes, the current text in the code box is submitted right
		// away only if a code has already been entered; otherwise the user submits it later.
		if (UNBINDMOBILE.equals(signalParam)) {
			if (code_et.getText().length() > 0) {
				activeMobile(code_et.getText().toString());
			}
		} else if (ACTIVEMOBILE.equals(signalParam)) {
			// Success path: alerts, blanks the stored mobile and activation code, and closes.
			alert("解绑成功");
			AccountPreferences mPreferences = Application.getAccountPreferences();
			mPreferences.setBoundMobile("");
			mPreferences.setActivationCode("");
			finish();
		}

	}

	/**
	 * Shows the dialog, requests a code, then tags the request; the finished or failed signal
	 * dismisses the dialog.
	 */
	private void unbindMobile() {

		dialog.show();
		tools.sendBindingActiveCode();
		tools.setPendingValue(UNBINDMOBILE);
	}

	/**
	 * Submits the given code, which may be empty, in the same show, request, tag order.
	 */
	private void activeMobile(String code) {
		dialog.show();
		tools.activeBinding(code);
		tools.setPendingValue(ACTIVEMOBILE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
