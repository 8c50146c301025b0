/*
 * Shows the installed version and lets the user ask for an upgrade check, then reports the result
 * when the view model signals back. onCreate creates UpgradeViewModel, registers the activity as
 * its observer and builds the progress dialog before initView, because the button handler uses
 * both. A click made while there is network shows the dialog and starts checkUpgrade, and the
 * FINISHED or FAILED signal method then dismisses the dialog. Cancelling the dialog sets bCancel,
 * which only the finished handler consults.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.UpgradeOperation;
import com.norrovan.csp.customer.model.UpgradeViewModel;
import com.norrovan.csp.customer.utils.Utils;

/**
 * 描述：检测更新界面类
 */
public class VersionCheckActivity extends BaseActivity {

	private UpgradeViewModel upgradeViewModel;
	TextView title;
	private ImageView _backBtn;
	private RelativeLayout _header_layout;
	private int count;
	private void refreshActivityTheme() {
	}

	private Dialog dialog;
	/**
	 * True once the user cancels the progress dialog for the current check.
	 */
	boolean bCancel=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_check);

		upgradeViewModel = new UpgradeViewModel(this);
		upgradeViewModel.addObserver(this);
		
		dialog = Utils.createProgressDialog(this, true);

		initView();
		refreshActivityTheme();

	}

	/**
	 * Runs on the view model's finished signal. If the check was not cancelled, an available new
	 * version is handed to UpgradeOperation.checkNewVersion; otherwise the user is told they
	 * already have the newest version.
	 */
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal){
		dialog.dismiss();
		// bCancel is reset when a new check starts, so a cancel only suppresses the result of
		// the check that was cancelled.
		if(!bCancel) {
			if (UpgradeOperation.hasNewVersion(this)) {
				UpgradeOperation.checkNewVersion(this, true);
			} else {
				alert(getString(R.string.newest_virsion));
			}
		}
	}
	
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal){
		// A failed check shows the same newest-version message as a finished check that found
		// nothing new.
		dialog.dismiss();
		alert(getString(R.string.newest_virsion));
	}
	
	private void initView() {
		_header_layout = (RelativeLayout) findViewById(R.id.version_check_header_layout);
		_backBtn = (ImageView) findViewById(R.id.common_view_left_btn);
		_backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.common_view_right_btn).setVisibility(View.INVISIBLE);	
		title = ((TextView) findViewById(R.id.common_view_title));
		title.setText("版本信息");
		
		Button upgradeBtn = (Button) findViewById(R.id.version_check_btn);
		upgradeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
					alert(getString(R.string.no_net_error));
				}else{
					// Clears the stored ignored version. The dialog is shown before the check
					// starts so it is already up when the view model signals back and dismisses
					// it.
					Application.getAccountPreferences().setIgnoreVersion("");
					bCancel=false;
			        dialog.show();
				    upgradeViewModel.checkUpgrade(true);
				    // The cancel listener is set again on each click, replacing the one from the
				    // previous click.
				    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							bCancel=true;
						}
					});
			        
				}
			}
		});
		

		TextView versionNumber = (TextView) findViewById(R.id.version_number);
		try {
			// versionName is formatted into the version_number string. If the package lookup
			// fails, the text keeps its layout value and the stack trace is printed.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			versionNumber.setText(getResources().getString(
					R.string.version_number, pinfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		versionNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
