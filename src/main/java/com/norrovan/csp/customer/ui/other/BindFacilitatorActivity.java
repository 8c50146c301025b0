/*
 * Shows a facilitator passed in through the intent and binds the user to it by its code. The bind
 * request goes through a view model whose FINISHED or FAILED signal dismisses the loading dialog.
 * On success it opens `FacilitatorInfoActivity` with the same facilitator; on failure it shows the
 * model's error message.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Facilitator;
import com.norrovan.csp.customer.model.BindFacilitatorViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerMainButton;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.themes.ThemeManager;
import com.umeng.analytics.MobclickAgent;

public class BindFacilitatorActivity extends BaseActivity {

	TextView mCommonViewTitle;
	CustomerTitleAddButton mCommonViewRightBtn;
	TextView mName;
	TextView mCode;
	TextView mAddress;
	CustomerMainButton mBindBtn;
	View bgView;

	private BindFacilitatorViewModel bindModel;
	private  Dialog dialog;
	private Facilitator facilitator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facilitatorinfo_activity);
		ButterKnife.inject(this);

		// `initView` runs before `getData`, so the title is set and the view model is observing
		// before the facilitator fields are filled.
		initView();
		getData();
		refreshActivityTheme();
	}

	private void getData() {
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			// Read under the key "facilicator", the same key used when passing the facilitator on
			// after a successful bind.
			facilitator = (Facilitator) extras.getSerializable("facilicator");
			if (null != facilitator) {
				setData(facilitator);
			}
		}
	}

	private void setData(Facilitator facilitator) {
		mName.setText(facilitator.facilitatorName);
		mCode.setText(facilitator.code);
		mAddress.setText(facilitator.address);
	}

	private void refreshActivityTheme(){
		ThemeManager mThemeManager = ThemeManager.getInstance();
		mThemeManager.applyButtonStyle(mBindBtn);
		bgView.setBackgroundColor(mThemeManager.getColor("public_listviewcell_bgcolor"));

	}

	private void initView() {
		mCommonViewTitle.setText("绑定服务商");
		mCommonViewRightBtn.setVisibility(View.INVISIBLE);

		bindModel = new BindFacilitatorViewModel(this);
		bindModel.addObserver(BindFacilitatorActivity.this);
	}

	/**
	 * Receives both clicks wired in the injector and tells them apart by view id.
	 */
	protected void onViewClicked(View v) {
		switch (v.getId()) {
		case R.id.common_view_left_btn:
			finish();
			break;
		case R.id.bind_btn:
			bindFacilitator();
			break;
		default:
			break;
		}
	}

	private void bindFacilitator(){
		showDialog();
		//绑定服务商
		bindModel.bindFacilitator(mCode.getText().toString());
		MobclickAgent.onEvent(BindFacilitatorActivity.this, "service-provider-check");
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		hideDialog();
		Utils.showToast(BindFacilitatorActivity.this, "绑定服务商成功！");
		Bundle bundle = new Bundle();
		bundle.putSerializable("facilicator", facilitator);
		// This activity stays open under the info screen; nothing here calls `finish`.
		startActivity(FacilitatorInfoActivity.class, bundle);
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		hideDialog();
		Utils.showToast(BindFacilitatorActivity.this, bindModel.getErrorMessage());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showDialog(){
		if( null == dialog ){
			// Created once and reused, so a repeated bind does not create a second dialog.
			dialog = Utils.createLoadingDialog(this, true);
		}
		dialog.show();
	}

	private void hideDialog(){
		if( null != dialog ){
			dialog.dismiss();
		}
	}

}
