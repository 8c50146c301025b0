/*
 * Screen where the user types recommender text, looks up the matching facilitator through
 * BindFacilitatorViewModel and, on success, opens BindFacilitatorActivity with the result. The
 * find button is enabled only while the input is non-empty. Clicks arrive through onViewClicked,
 * and the view model's finished or failed signal ends the loading dialog.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.BindFacilitatorViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.themes.ThemeManager;
import com.umeng.analytics.MobclickAgent;

public class FindFacilitatorActivity extends BaseActivity {

	CustomerTitleTextView mCommonViewTitle;
	CustomerTitleAddButton mCommonViewRightBtn;
	EditText mRecommenderEt;
	Button findBtn;
	View bgView;
	private BindFacilitatorViewModel bindModel;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindfacilitator_activity);
		ButterKnife.inject(this);
		initViews();
		// Runs after initViews, so the theme styles are applied on top of the views' initial
		// setup.
		refreshActivityTheme();
	}

	private void refreshActivityTheme() {
		bgView.setBackgroundColor(ThemeManager.getInstance().getColor("public_listviewcell_bgcolor"));
		ThemeManager.getInstance().applyButtonStyle(findBtn);
		ThemeManager.getInstance().applyEditTextStyle(mRecommenderEt);
	}

	private void initViews() {
		mCommonViewTitle.setText("服务商");
		mCommonViewRightBtn.setVisibility(View.INVISIBLE);
		// Starts disabled because the box begins empty; afterTextChanged turns it on once text is
		// entered.
		findBtn.setEnabled(false);
		mRecommenderEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// An analytics event is logged every time the input gains focus.
					MobclickAgent.onEvent(FindFacilitatorActivity.this,"service-provider-input");
				}
			}
		});
		mRecommenderEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// isEmpty does not trim, so text made only of spaces still enables the button.
				if (TextUtils.isEmpty(s)) {
					findBtn.setEnabled(false);
				} else {
					findBtn.setEnabled(true);
				}
			}
		});
		 bindModel = new BindFacilitatorViewModel(this);
		 bindModel.addObserver(this);
	}

	/**
	 * Called by the click listeners attached in the view injector, and the view id chooses the
	 * action.
	 */
	protected void onViewClicked(View v) {
		switch (v.getId()) {
		case R.id.find_btn:
			MobclickAgent.onEvent(this,"service-provider-check");
			findFacilitator();
			break;
		case R.id.common_view_left_btn:
			finish();
			break;
		default:
			break;
		}

	}

	private void findFacilitator() {
		// The raw, untrimmed text is sent to the lookup.
		String recommenderStr = mRecommenderEt.getEditableText().toString();
		showDialog();
		bindModel.loadPartnerInfo(recommenderStr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		// The facilitator found by the model is passed under the key "facilicator"; this activity
		// stays open beneath the new one.
		hideDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("facilicator",
				bindModel.getFacilitator());
		startActivity(BindFacilitatorActivity.class, bundle);
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		hideDialog();
		// Shows the model's error message as a toast.
		String msg = bindModel.getErrorMessage();
		Utils.showToast(FindFacilitatorActivity.this, msg);
	}

	private void showDialog() {
		// The dialog is created lazily on first use and reused afterwards.
		if (dialog == null) {
			dialog = Utils.createLoadingDialog(this, true);
		}
		dialog.show();
	}

	private void hideDialog() {
		// The null check covers a call made before any dialog has been created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
