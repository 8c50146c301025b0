/*
 * Shows a list of work summaries, where each row holds counts of new customers, work records and
 * check-ins for one time range, and routes taps on those rows. onCreate sets the layout, binds the
 * views and then runs init, which registers this activity as the adapter's click listener and as
 * an observer of a MyWorkingViewModel. When the view model sends a RELOADED signal, its list is
 * pushed into the adapter. Each tap reads the row's MyWorkingDataItem from the tapped view's tag,
 * logs an analytics event and then opens the time wheel dialog, the team screen or the customer
 * screen. Range types 1, 2 and 3 (month, week and day in the event names) map to dialog types 0, 1
 * and 2, and back again in selectDate.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.myworking.model.MyWorkingViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleBarRelativeLayout;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.MyWorkingWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 我的工作/员工工作 界面
 */
public class MyWorkingActivity extends BaseActivity 
implements View.OnClickListener,MyWorkingWheelDialog.MyWorkingWheelDialogListener{
	
	@SuppressWarnings("unused")
	private static final String TAG = "MyWorkingActivity";
	/**
	 * These fields are package-private so the injector class in the same package can assign them
	 * during ButterKnife.inject.
	 */
	CustomerTitleTextView commonViewTitle;
	CustomerTitleBackButton commonViewLeftBtn;
	CustomerTitleAddButton commonViewRightBtn;
	CustomerTitleBarRelativeLayout commonViewHeaderLayout;
	ListView tableView;
	private MyWorkingAdapter adapter;
	private MyWorkingViewModel viewModel;
	private Context context;

	/**
	 * Stops a second wheel dialog from opening while one is showing. chooseTime sets it and the
	 * dialog's dismiss listener clears it.
	 */
	private boolean isShowDialog = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_working_activity);

		// Must come after setContentView because the views are looked up in the inflated layout,
		// and before init, which uses them.
		ButterKnife.inject(this);
		context = this;
		init();
	}
	@Override
	public void onClick(View v) {

		// The adapter stores the row's item as the tag on every view it gives this listener, so
		// the tag identifies which row was tapped.
		MyWorkingDataItem item = (MyWorkingDataItem)v.getTag();
		// The analytics event is sent before the action, so every tap is logged whichever branch
		// follows.
		mobileClick(item.timeRangeType,v.getId());

		switch (v.getId()) {
		case R.id.timeLabel:
			chooseTime(item.rangeDate,item.timeRangeType);
			break;
		// The adapter makes the arrow visible only for user levels 1 and 2, and the arrow opens
		// the team view for this row's time range.
		case R.id.arrow:

			Intent intent=new Intent();
			intent.putExtra("MyWorkingDataItem", item);
			intent.setClass(context, MyWorkingWithTeamActivity.class);
			startActivity(intent);
			break;
		case R.id.new_customer_layout:
			gotoWorkingCustomerActivity(item, MyWorkingCustomerActivity.MyWorkingReportIndicatorType.MyWorkingReportIndicatorNewCustomer);
			break;
		case R.id.new_workrecord_layout:
			gotoWorkingCustomerActivity(item, MyWorkingCustomerActivity.MyWorkingReportIndicatorType.MyWorkingReportIndicatorRecordCustomer);
			break;
		case R.id.new_checkin_layout:
			gotoWorkingCustomerActivity(item, MyWorkingCustomerActivity.MyWorkingReportIndicatorType.MyWorkingReportIndicatorCheckinCustomer);
			break;
		}
	}
	/**
	 * Chooses the event name from the tapped view and the range type: 1 month, 2 week, 3 day. For
	 * example, timeLabel with type 2 sends the week event. A range type outside 1 to 3, or an id
	 * not listed, sends nothing.
	 */
	private void mobileClick(int timeRangeType,int vID) {
		switch (vID) {
			case R.id.timeLabel:
				if(timeRangeType == 1) {
					MobclickAgent.onEvent(context,"click-staff-work-month");
				}else if(timeRangeType == 2){
					MobclickAgent.onEvent(context,"click-staff-work-week");
				}else if(timeRangeType == 3){
					MobclickAgent.onEvent(context,"click-staff-work-day");
				}
				break;
			case R.id.arrow:
				if(timeRangeType == 1) {
					MobclickAgent.onEvent(context,"click-month-employee-details");
				}else if(timeRangeType == 2){
					MobclickAgent.onEvent(context,"click-week-employee-details");
				}else if(timeRangeType == 3){
					MobclickAgent.onEvent(context,"click-day-employee-details");
				}
				break;
			case R.id.new_customer_layout:
				if(timeRangeType == 1) {
					MobclickAgent.onEvent(context,"click-month-new-customer");
				}else if(timeRangeType == 2){
					MobclickAgent.onEvent(context,"click-week-new-customer");
				}else if(timeRangeType == 3){
					MobclickAgent.onEvent(context,"click-day-new-customer");
				}
				break;
			case R.id.new_workrecord_layout:
				if(timeRangeType == 1) {
					MobclickAgent.onEvent(context,"click-month-follow-customer");
				}else if(timeRangeType == 2){
					MobclickAgent.onEvent(context,"click-week-follow-customer");
				}else if(timeRangeType == 3){
					MobclickAgent.onEvent(context,"click-day-follow-customer");
				}
				break;
			case R.id.new_checkin_layout:
				if(timeRangeType == 1) {
					MobclickAgent.onEvent(context,"click-month-sign-customer");
				}else if(timeRangeType == 2){
					MobclickAgent.onEvent(context,"click-week-sign-customer");
				}else if(timeRangeType == 3){
					MobclickAgent.onEvent(context,"click-day-sign-customer");
				}
				break;
		}

	}
	/**
	 * The title defaults to the employee-work text. A user level of 1 or 2 keeps it, any other
	 * level switches to the my-work text, and a missing level keeps the default.
	 */
	private void init(){
		commonViewTitle.setText(getString(R.string.employee_work));
		String userId = Application.getAccountPreferences().getUserId();
		UserLevel level = Utils.getLevelHelper().getUserLevel(userId);
		if(level != null){
			if (level.userLevel!=1 && level.userLevel!=2) {
				commonViewTitle.setText(getString(R.string.my_work));
			}
		}

		commonViewLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyWorkingActivity.this.finish();
			}
		});
		// INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not
		// shift.
		commonViewRightBtn.setVisibility(View.INVISIBLE);
		adapter = new MyWorkingAdapter(context);
		adapter.setViewClickListener(this);
		tableView.setAdapter(adapter);
		// The adapter is set up before the observer is added, so reloadComplete has an adapter to
		// fill as soon as signals arrive.
		viewModel = new MyWorkingViewModel(null);
		viewModel.addObserver(this);
	}
	/**
	 * Signals may come from sources other than this view model, so only MyWorkingViewModel sources
	 * are handled. The adapter check covers a signal that arrives before init has created it.
	 */
	@AsUISignal(name = "signal.ViewModel.RELOADED")
	public void reloadComplete(UISignal uiSignal) {
		if(uiSignal.getSource() instanceof MyWorkingViewModel && adapter!=null){
			adapter.setDataList(viewModel.getDataList());
		}
	}
	private void gotoWorkingCustomerActivity(MyWorkingDataItem item,MyWorkingCustomerActivity.MyWorkingReportIndicatorType type){
		Intent intent=new Intent();
		intent.putExtra("data", item);
		intent.putExtra("type", type);
		intent.setClass(context, MyWorkingCustomerActivity.class);
		startActivity(intent);
	}

	/**
	 * Converts range type to the dialog's type: 1 becomes 0, 2 becomes 1 and 3 becomes 2. Any
	 * other value stays 0. For example, a day row (3) opens the dialog with type 2.
	 */
	private void chooseTime(Date date ,int timeRangeType){
		if(!isShowDialog){
			isShowDialog = true;
			int type = 0;
			switch(timeRangeType){
				case 1:
					break;
				case 2:
					type = 1;
					break;
				case 3:
					type = 2;
					break;
				default:
					break;
			}
			// Both buttons get null listeners. The chosen date comes back through selectDate via
			// the wheel listener, and the dismiss listener resets the guard however the dialog
			// closes.
			new MyWorkingWheelDialog.Builder(this)
					.setDate(date)
					.setType(type)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.ok), null)
					.setWheelListener(this)
					.create(new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							isShowDialog = false;
						}
					})
					.show();
		}

	}

	/**
	 * Reverses the mapping in chooseTime: dialog type 0 becomes range 1, 1 becomes 2 and 2 becomes
	 * 3. For example, a week pick (1) calls setRangeDate with 2. An unknown type passes 0.
	 */
	@Override
	public void selectDate(Date date,int type) {
		int rangeType = 0;
		switch(type){
			case 0:
				rangeType = 1;
				break;
			case 1:
				rangeType = 2;
				break;
			case 2:
				rangeType = 3;
				break;
			default:
				break;
		}
		viewModel.setRangeDate(date,rangeType);
	}

}
