/*
 * Shows one customer, loaded by the id in the "customer" extra, through a CustomerDetailView
 * placed inside mBody. The customer sets the title, the edit button's visibility and the
 * upload-failed banner. An EventBus MODIFY event for the same id reloads the customer and
 * refreshes all three. Edit opens another activity, while discard and delete go through
 * CustomerSaveViewModel. Its FINISHED signal closes the screen, and FAILED shows the model's
 * message and closes.
 */
package com.norrovan.csp.customer.ui.other;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.CustomerSaveViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class CustomerDetailNewActivity extends BaseActivity {

	private CustomerDetailView customerDetailView;
	
	private long customerId;
	
	private CustomerSaveViewModel viewModel;

	/**
	 * Package-visible so the view injector in this package can assign them.
	 */
	TextView mCommonViewTitle;
	TextView mCommonViewRightBtn;
	LinearLayout mBody;
	TextView mUploadFailedText;
	RelativeLayout mDiscardView;
	ImageView mCommonEditLeftBtn;
	
	
	private CustomerV3 mCustomer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.customer_detail_main_new);
		
		// Has to come after setContentView and before initViews, which uses mBody and
		// mCommonViewRightBtn.
		ButterKnife.inject(this);
		
		initViews();
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, customerId stays 0 and mCustomer stays null.
		if (null != bundle) {
			customerId = bundle.getLong("customer");
			mCustomer = Utils.getDataManager().getCustomer(customerId);
			if(mCustomer!=null){
				customerDetailView.setCustomer(mCustomer);
				// INVISIBLE rather than GONE keeps the edit button's space in the title bar.
				if(PrivilegeOperation.getInstance().canViewEntity(mCustomer.privilege, mCustomer.id)){
					mCommonViewRightBtn.setVisibility(View.VISIBLE);
				}else{
					mCommonViewRightBtn.setVisibility(View.INVISIBLE);
				}
				updateTitle(mCustomer);
				showDiscardView();
			}else{
				alert(getString(R.string.customer_not_exist));
				finish();
			}
		}
	}

	/**
	 * A null customer gets a fixed fallback title instead of a name.
	 */
	private void updateTitle(CustomerV3 customer) {
		if(customer!=null){
			mCommonViewTitle.setText(customer.name);
		}else{
			mCommonViewTitle.setText("客户详情");
		}
	}

	private void initViews() {
		viewModel = new CustomerSaveViewModel(this);
		viewModel.addObserver(this);
		// 注册EventBus
		EventBus.getDefault().register(this);
		mCommonViewRightBtn.setText(getString(R.string.edit_caption));
		customerDetailView = new CustomerDetailView(this);
		mBody.addView(customerDetailView.getView());
		customerDetailView.addDeleteClickListener(new CustomerDetailView.OnDeleteClickListener() {

			@Override
			public void onDeleteClick() {
				deleteBtnClick();
			}
		});
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	
	/**
	 * Either the server id or the local id can match. If re-reading returns null, the old object
	 * is kept but the screen is still refreshed.
	 */
	public void onEventMainThread(BaseSaveModel.DataChangedEvent event){
		if(event.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName())){
			long id = event.getId();
			if(id==mCustomer.id || id == mCustomer.localId){
				if(event.getChangedType()==BaseSaveModel.DataChangedType.MODIFY){
					CustomerV3 temp = Utils.getDataManager().getCustomer(id);
					if(temp !=null){
						mCustomer = temp;
					}
					updateData();
				}else if(event.getChangedType()==BaseSaveModel.DataChangedType.DELETE){
				}
			}
			
		}
	}
	
	private void updateData(){
		customerDetailView.setCustomer(mCustomer);
		updateTitle(mCustomer);
		showDiscardView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}     

	/**
	 * Editing reuses CustomerAddActivity, with the id under "customer", and records an analytics
	 * event.
	 */
	private void editCustomer() {

		Bundle bundle = new Bundle();
		bundle.putLong("customer", mCustomer.id);
		startActivity(CustomerAddActivity.class, bundle);

		MobclickAgent.onEvent(this, "customer-edit");
	}

	/**
	 * Not private because the injector's click listeners call it from another class.
	 */
	protected void onViewClick(View v) { 
		switch (v.getId()) {
		case R.id.common_edit_left_btn:// 返回
			finish();
			this.alphaOut();
			break;
		case R.id.common_edit_right_btn:// 编辑客户
			editCustomer();
		
			break;
		case R.id.discard_btn:// 重置
			resetCustomer();
			break;

		default:
			break;
		}

	}
	
	
	/**
	 * A nonzero syncErrorCode marks a failed upload, and syncErrorMsg is formatted into the banner
	 * text.
	 */
	private void showDiscardView(){
		if(mCustomer.syncErrorCode!=0){
			mDiscardView.setVisibility(View.VISIBLE);
			mUploadFailedText.setText(getString(R.string.upload_error_message, mCustomer.syncErrorMsg));
		}else{
			mDiscardView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Closes right after asking the view model to discard, without waiting for a signal.
	 */
	private void resetCustomer(){
		mDiscardView.setVisibility(View.GONE);
		viewModel.discardDraftChanges(mCustomer);
		finish();
	}
	
	
	
	/**
	 * Only the first back press (repeat count 0) finishes with the fade-out; super.onKeyDown is
	 * never called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			this.alphaOut();
		}
		return false;
	}
	
	/**
	 * Deletion runs only after OK is pressed in the confirmation dialog; the outcome arrives later
	 * through the FINISHED or FAILED signal.
	 */
	private void deleteBtnClick() {
		final CommAlertDialog dialog = new CommAlertDialog(this);
		dialog.setMessage(getResources().getString(
				R.string.del_customer_dialog_msg));
		dialog.setCancelText(getResources().getString(R.string.cancel));
		dialog.setOkText(getResources().getString(R.string.ok));
		dialog.setCancelClick(new com.norrovan.csp.customer.view.CommAlertDialog.CancelClick() {

			@Override
			public void CancelClick() {
				dialog.dismiss();
			}
			
		});
		dialog.setOkClick(new com.norrovan.csp.customer.view.CommAlertDialog.OkClick() {
			
			@Override
			public void OkClick() {
			dialog.dismiss();
			delCustomer();
			}
		});
		dialog.show();
	}
	
	/**
	 * Removing the observer first stops further view-model signals from reaching this finishing
	 * activity.
	 */
	private void closeActivity() {
		if (viewModel != null) {
			viewModel.removeObserver(this);
		}
		finish();
	}
	
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal sign) {
		closeActivity();
	}
	
	

	/**
	 * Shows the view model's message and closes the screen.
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal sign) {
		Event event = (Event) sign.getObject();

		if (event.getType() == 400) {
			alert(viewModel.getMessage());
			finish();
		} else {
			alert(viewModel.getMessage());
			finish();
		}
	}

	public void delCustomer(){
		viewModel.markForDeletion(mCustomer);
		
	}
	
}
