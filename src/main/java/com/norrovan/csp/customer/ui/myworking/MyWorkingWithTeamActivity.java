/*
 * Shows team members' work figures for one time range in a list, lets the user pick another date,
 * and opens detail screens for a tapped figure. onCreate reads the MyWorkingDataItem from the
 * launching intent, builds the adapter and a view model on that item, and registers as the view
 * model's observer; reloadComplete then hands the view model's tree to the adapter. Taps on row
 * figures and on the time label all arrive in onClick, which logs an analytics event and then
 * routes by view id. A picked date comes back through selectDate, which updates the shared data
 * item and passes it to the view model.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.myworking.model.MyWorkingWithTeamViewModel;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleBarRelativeLayout;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.MyWorkingWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class MyWorkingWithTeamActivity extends BaseActivity 
implements View.OnClickListener, AbsListView.OnScrollListener, MyWorkingWheelDialog.MyWorkingWheelDialogListener {

	private static final String TAG = MyWorkingWithTeamActivity.class.getSimpleName();
	
	/**
	 * Intent extra key under which the launching screen places a Serializable MyWorkingDataItem,
	 * read in onCreate from the intent's extras.
	 */
	public static final String bundle_item_key = "MyWorkingDataItem";
	
	private Context context;
	
	CustomerTitleTextView commonViewTitle;
	
	CustomerTitleBackButton commonViewLeftBtn;
	
	CustomerTitleAddButton commonViewRightBtn;
	
	CustomerTitleBarRelativeLayout commonViewHeaderLayout;
	
	ListView tableView;
	
	TextView timeLabel;
	
	RelativeLayout topLayout;
	
	private MyWorkingWithTeamAdapter adapter;
	private MyWorkingDataItem workingDataItem;
	/**
	 * True while the date wheel dialog is open, so repeated taps on the time label open only one
	 * dialog; the dialog's dismiss listener clears it.
	 */
	private boolean isShowingTimeDialog;
	private MyWorkingWithTeamViewModel viewModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_working_with_team_activity);
		// Must follow setContentView because injection looks the views up in the inflated layout;
		// initView depends on the injected fields.
		ButterKnife.inject(this);
		
		context = this;
		workingDataItem = (MyWorkingDataItem)getIntent().getExtras().getSerializable(bundle_item_key);
		initView();
		// The adapter exists before the view model, so reloadComplete finds it when a signal
		// arrives. Its click listener is set before any row is built, because the adapter attaches
		// the listener only when it inflates a row.
		adapter = new MyWorkingWithTeamAdapter(context);
		tableView.setAdapter(adapter);
		tableView.setOnScrollListener(this);
		adapter.setViewClickListener(this);
		
		viewModel = new MyWorkingWithTeamViewModel(workingDataItem);
		viewModel.addObserver(this);
	}
	
	/**
	 * Receives the reload signal by name and acts only when the view model sent it; the adapter
	 * then rebuilds its rows from the view model's tree.
	 */
	@AsUISignal(name = "signal.ViewModel.RELOADED")
	public void reloadComplete(UISignal uiSignal) {
		if (uiSignal.getSource() instanceof MyWorkingWithTeamViewModel) {
			if (adapter != null) {
				adapter.setTreeManger(viewModel.getTreeManger());
			}
		}
	}
	
	private void initView() {
		//初始化标题栏
		commonViewTitle.setText(getString(R.string.employee_work));
		//时间标签
		if (workingDataItem != null) {
			timeLabel.setText(workingDataItem.getTitle());
		}
		
		commonViewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyWorkingWithTeamActivity.this.finish();
			}
		});
		
		commonViewRightBtn.setVisibility(View.INVISIBLE);
		
        timeLabel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// The four figure layouts carry the row's user item as their tag, set by the adapter on
		// each bind; the time label case never reads this value.
		MyWorkingWithTeamTreeUserItem dataItem = (MyWorkingWithTeamTreeUserItem)view.getTag();
		mobileClick(workingDataItem.timeRangeType, view.getId());
		switch (view.getId()) {
		case R.id.new_customer_layout:
			gotoMyWorkingCustomerActivity(workingDataItem, MyWorkingCustomerActivity.MyWorkingReportIndicatorType.MyWorkingReportIndicatorNewCustomer, dataItem.userId);
			break;
		case R.id.new_workrecord_layout:
			gotoMyWorkingCustomerActivity(workingDataItem, MyWorkingCustomerActivity.MyWorkingReportIndicatorType.MyWorkingReportIndicatorRecordCustomer, dataItem.userId);
			break;
		case R.id.new_checkin_layout:
			gotoMyWorkingCustomerActivity(workingDataItem, MyWorkingCustomerActivity.MyWorkingReportIndicatorType.MyWorkingReportIndicatorCheckinCustomer, dataItem.userId);
			break;
		case R.id.todo_layout:
			gotoMyWorkingTodoActivity(workingDataItem, dataItem.userId, dataItem.name);
			break;
		case R.id.timeLabel:
			chooseTime(workingDataItem.rangeDate, workingDataItem.timeRangeType);
			break;
		}
	}
	
	private void mobileClick (int timeRangeType, int viewId) {
		switch (viewId) {
		case R.id.new_customer_layout:
			switch (timeRangeType) {
			case 1:
				MobclickAgent.onEvent(context, "click-staff-new-customer-month");
				break;
			case 2:
				MobclickAgent.onEvent(context, "click-staff-new-customer-week");
				break;
			case 3:
				MobclickAgent.onEvent(context, "click-staff-new-customer-day");
				break;
			}
			break;
		case R.id.new_workrecord_layout:
			switch (timeRangeType) {
			case 1:
				MobclickAgent.onEvent(context, "click-staff-follow-customer-month");
				break;
			case 2:
				MobclickAgent.onEvent(context, "click-staff-follow-customer-week");
				break;
			case 3:
				MobclickAgent.onEvent(context, "click-staff-follow-customer-day");
				break;
			}
			break;
		case R.id.new_checkin_layout:
			switch (timeRangeType) {
			case 1:
				MobclickAgent.onEvent(context, "click-staff-sign-customer-month");
				break;
			case 2:
				MobclickAgent.onEvent(context, "click-staff-sign-customer-week");
				break;
			case 3:
				MobclickAgent.onEvent(context, "click-staff-sign-customer-day");
				break;
			}
			break;
		case R.id.todo_layout:
			switch (timeRangeType) {
			case 1:
				MobclickAgent.onEvent(context, "click-month-employee-todo");
				break;
			case 2:
				MobclickAgent.onEvent(context, "click-week-employee-todo");
				break;
			case 3:
				MobclickAgent.onEvent(context, "click-day-employee-todo");
				break;
			}
			break;
		case R.id.timeLabel:
			switch (timeRangeType) {
			case 1:
				MobclickAgent.onEvent(context, "click-staff-client-statistics-month");
				break;
			case 2:
				MobclickAgent.onEvent(context, "click-staff-client-statistics-week");
				break;
			case 3:
				MobclickAgent.onEvent(context, "click-staff-client-statistics-day");
				break;
			}
			break;
		}
	}
	
	/**
	 * userId is the tapped row's user; the receiving screen has to read the extras under these
	 * same keys.
	 */
	private void gotoMyWorkingCustomerActivity(MyWorkingDataItem dataItem,
			MyWorkingCustomerActivity.MyWorkingReportIndicatorType indicatorType, String userId) {
		Intent intent = new Intent();
		intent.putExtra("data", dataItem);
		intent.putExtra("type", indicatorType);
		intent.putExtra("userId", userId);
		intent.setClass(context, MyWorkingCustomerActivity.class);
		startActivity(intent);
	}
	
	private void gotoMyWorkingTodoActivity(MyWorkingDataItem dataItem, String userId, String userName) {
		Intent intent = new Intent();
		intent.putExtra("data", dataItem);
		intent.putExtra("userId", userId);
		intent.putExtra("userName", userName);
		intent.setClass(context, MyWorkingTodoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The wheel dialog uses its own type numbering: range type 2 becomes 1, 3 becomes 2, and 1 or
	 * any other value becomes 0. For example, timeRangeType 3 opens the wheel with type 2.
	 */
	private void chooseTime(Date date, int timeRangeType) {

		if (!isShowingTimeDialog) {
			isShowingTimeDialog = true;
			
			int type = 0;
			switch (timeRangeType) {
			case 2:
				type = 1;
				break;
			case 3:
				type = 2;
				break; 
			case 1:
			default:
				break;
			}
			new MyWorkingWheelDialog.Builder(this).setDate(date).setType(type)
			.setNegativeButton(getString(R.string.cancel), null)
			.setPositiveButton(getString(R.string.ok), null)
			.setWheelListener(this).create(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					isShowingTimeDialog = false;
				}
			}).show();
		}
	}

	@Override
	public void selectDate(Date date, int timeRangeType) {
		workingDataItem.setRangeDate(date);
		timeLabel.setText(workingDataItem.getTitle());
		viewModel.setWorkingDataItem(workingDataItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Sets the top area to opaque white while the first row is at the top, and to opaque light
	 * grey once the list has scrolled past it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (adapter != null) {
			if (firstVisibleItem == 0) {
				topLayout.setBackgroundColor(0xFFFFFFFF);
			} else {
				topLayout.setBackgroundColor(0xFFF3F3F3);
			}	
		}
	}

}
