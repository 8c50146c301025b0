/*
 * Shows the list of users whose privilege can be stopped, and lets the user stop one after a
 * confirmation. PrivilegeViewModel loads the list and stops privileges, and it reports through
 * signals tagged with an action id. After a successful stop the list is reloaded. InviteModel is
 * observed as well, but only its failures for one action id are shown. A shared loading dialog is
 * shown before each request and dismissed in both signal handlers.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.StopPrivilegeAdapter;
import com.norrovan.csp.customer.model.InviteModel;
import com.norrovan.csp.customer.model.PrivilegeViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.XListView;

import java.util.Map;

public class PrivilegeControlActivity extends BaseActivity implements View.OnClickListener {
	private InviteModel tool;
	private View top_bar;
	private TextView error_tv, count_tv;
	private View error_view;
	private ImageView _backButton;
	private Dialog dialog;
	private XListView listView;
	private StopPrivilegeAdapter mAdapter;
	private PrivilegeViewModel viewModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privilege_control_activity);
		// initView runs first because getPrivilegeList below needs the dialog created just before
		// it.
		initView();
		refreshActivityTheme();
		tool = new InviteModel(this);
		tool.addObserver(this);
		viewModel = new PrivilegeViewModel(this);
		viewModel.addObserver(this);
		dialog = Utils.createLoadingDialog(this, true);
		getPrivilegeList();
	}

	private void refreshActivityTheme(){
	}
	private void initView() {
		top_bar = findViewById(R.id.apply_head);
		((TextView)findViewById(R.id.common_edit_title)).setText(getResources().getString(R.string.stop_privilege));
		_backButton = (ImageView)this.findViewById(R.id.common_edit_left_btn);
		_backButton.setOnClickListener(this);

		View rightView = findViewById(R.id.common_edit_right_btn);
		rightView.setVisibility(View.INVISIBLE);

		listView = (XListView) findViewById(R.id.user_list);
		mAdapter = new StopPrivilegeAdapter(this);
		listView.setAdapter(mAdapter);
		// Pull refresh and pull load are both disabled here. The listener's onRefresh reloads the
		// list, and onLoadMore does nothing.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setDivider(null);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getPrivilegeList();
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal uiSignal) {
		if (dialog != null) {
			dialog.dismiss();
		}

		// Both values are read from the InviteModel whatever the signal source, but they are used
		// only when the source is an InviteModel.
		String actionId = tool.getInviteUserId();
		String failReason = tool.getErrorMessage();
		
		if (uiSignal.getSource() instanceof InviteModel) {
			// InviteModel failures with any other action id only dismiss the loading dialog.
			if ("get_app_authroize_for_entuser".equals(actionId)) {
				alert(failReason);
			}
		}
		
		if(uiSignal.getSource() instanceof PrivilegeViewModel){
			// Every PrivilegeViewModel failure shows its error message.
			alert(viewModel.getErrorMessage());
		}
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal uiSignal) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (uiSignal.getSource() instanceof PrivilegeViewModel) {
			// The signal object is cast to a String action id and compared ignoring case, so
			// "stopprivilege" also matches; other ids only dismiss the dialog.
			String actionId = (String)uiSignal.getObject();
			if ("getPrivilegeList".equalsIgnoreCase(actionId)) {
				mAdapter.setItems(viewModel.getUsers());
			}else if ("StopPrivilege".equalsIgnoreCase(actionId)) {
				// A successful stop triggers a fresh load, which shows the dialog again and
				// refills the adapter on the next FINISHED.
				getPrivilegeList();
			}
		}
	}
	
	
	private int curIndex = -1;
	/**
	 * Asks for confirmation using the "name" value from the row map. Cancel only closes the alert,
	 * while OK shows the loading dialog and passes the same map to stopPrivilege.
	 */
	public void StopData(final Map<String ,Object> curr){
		final CommAlertDialog alert = new CommAlertDialog(this);
		alert.setCancelText("取消");
		alert.setOkText("确定");
		alert.setCancelClick(new CommAlertDialog.CancelClick() {
			
			@Override
			public void CancelClick() {
				alert.dismiss();
			}
		});
		alert.setOkClick(new CommAlertDialog.OkClick() {
			
			@Override
			public void OkClick() {
				alert.dismiss();
				dialog.show();
				viewModel.stopPrivilege(curr);
			}
		});
		alert.setMessage("确实要停用"+Utils.getMapValue(curr, "name")+"的权限？");
		alert.show();
		
		
		
	}
	private void getPrivilegeList(){
		// Shown before the request; either signal handler dismisses it.
		dialog.show();
		viewModel.loadPrivilegeList();
	}
	/**
	 * 显示错误信息
	 * 
	 * @param message
	 */
	private void showError(String message) {
		error_tv.setText(message);
		error_view.setVisibility(View.VISIBLE);
		// Fades from fully opaque to transparent over 3000 ms. Because fillAfter is false, the
		// view returns to full opacity afterwards and stays VISIBLE.
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(3000);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		error_view.startAnimation(animation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here.
		switch (v.getId()) {
		case R.id.common_edit_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
