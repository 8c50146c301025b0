/*
 * Shows one user's to-do items for a single time range and lets the user move that range. onCreate
 * reads the range item, user id and user name from the intent extras, then builds the adapter and
 * a view model. When a range item is present, it sets the range and loads. The view model reports
 * back through the RELOADED signal to reloadComplete, which refills the adapter and switches
 * between the list and the empty view. Tapping the time label opens a wheel dialog whose
 * selectDate callback shifts the range and reloads. The title's right button opens the search
 * screen with the same three extras.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.myworking.model.MyWorkingTodoViewModel;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.MyWorkingWheelDialog;

import java.util.ArrayList;
import java.util.Date;

public class MyWorkingTodoActivity extends BaseActivity implements MyWorkingWheelDialog.MyWorkingWheelDialogListener {

	CustomerTitleTextView commonViewTitle;
	CustomerTitleBackButton commonViewLeftBtn;
	CustomerTitleAddButton commonViewRightBtn;
	ListView listView;
	RelativeLayout emptyView;
	TextView timeLabel;

	private MyWorkingTodoViewModel viewModel;

	public static final String bundle_key_data = "data";
	public static final String bundle_key_userId = "userId";
	public static final String bundle_key_userName = "userName";

	private MyWorkingDataItem workingDataItem;  //当前的时间信息
	private String userId;
	private String userName;

	private MyWorkingTodoAdapter adapter;

	/**
	 * Set when the wheel dialog opens and cleared only by its dismiss listener, so taps on the
	 * label while a dialog is up are ignored.
	 */
	private boolean isShowingTimeDialog; // 避免重复打开

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_working_todo_activity);
		ButterKnife.inject(this);

		Bundle bundle = getIntent().getExtras();

		workingDataItem = (MyWorkingDataItem) bundle.getSerializable(bundle_key_data);
		userId = bundle.getString(bundle_key_userId);
		// Missing ids and names become empty strings, so the title and the search screen's extras
		// never carry null.
		if (userId == null) {
			userId = "";
		}
		userName = bundle.getString(bundle_key_userName);
		if (userName == null) {
			userName = "";
		}

		initView();

		adapter = new MyWorkingTodoAdapter(this, userName);
		listView.setAdapter(adapter);

		viewModel = new MyWorkingTodoViewModel(userId);
		// Registers this activity with the view model; reloadComplete receives its RELOADED
		// signals.
		viewModel.addObserver(this);
		if (workingDataItem != null) {
			// The range must be set before loadData so the first query uses it; with no range item
			// nothing is loaded and the label stays blank.
			viewModel.setTimeRange(workingDataItem.getStartTime(), workingDataItem.getEndTime());
			viewModel.loadData(true);
		}
	}

	private void initView() {
		commonViewTitle.setText(userName + " - 待办");

		commonViewLeftBtn.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												finish();
											}
										}
		);
		commonViewRightBtn.setImageResource(R.drawable.title_search);
		commonViewRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoMyWorkingTodoSearchActivity(workingDataItem, userId, userName);
			}
		});

		if (workingDataItem != null) {
			timeLabel.setText(workingDataItem.getTitle());
		} else {
			timeLabel.setText("");
		}

		timeLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooseTime(workingDataItem.rangeDate, workingDataItem.timeRangeType);
			}
		});
	}

	/**
	 * 选择时间
	 */
	private void chooseTime(Date date, int timeRange) {
		// Maps the item's range type to the dialog type: 2 gives 1, 3 gives 2, and any other value
		// keeps 0.
		int dialogType = 0;
		if (!isShowingTimeDialog) {
			isShowingTimeDialog = true;
			switch (timeRange) {
				case 2:
					dialogType = 1;
					break;
				case 3:
					dialogType = 2;
					break;
			}

			// Both buttons pass null listeners; the chosen date arrives through selectDate on this
			// activity, and the dismiss listener clears the guard.
			new MyWorkingWheelDialog.Builder(this).setDate(date).setType(dialogType)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.ok), null)
					.setWheelListener(this)
					.create(
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									isShowingTimeDialog = false;
								}
							}).show();

		}

	}

	@Override
	public void selectDate(Date date, int type) {
		// Changes the shared range item in place, so the label, the reload and any later
		// search-screen launch all use the new date.
		workingDataItem.setRangeDate(date);
		timeLabel.setText(workingDataItem.getTitle());
		viewModel.setTimeRange(workingDataItem.getStartTime(), workingDataItem.getEndTime());
		viewModel.loadData(true);
	}


	@AsUISignal(name = "signal.ViewModel.RELOADED")
	public void reloadComplete(UISignal uiSignal) {
		// Reload signals from other sources are ignored.
		if (uiSignal.getSource() instanceof MyWorkingTodoViewModel) {
			ArrayList<MyWorkingTodoDataItem> dataItems = viewModel.getDataItems();

			if (adapter != null) {
				adapter.setDataItems(viewModel.getDataItems());
			}

			// A null or empty result shows the empty view in place of the list.
			if (dataItems == null || dataItems.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}


	private void gotoMyWorkingTodoSearchActivity(MyWorkingDataItem item, String userId, String userName) {
		Intent intent = new Intent();
		// Uses the same keys the search activity reads back.
		intent.putExtra(bundle_key_data, item);
		intent.putExtra(bundle_key_userId, userId);
		intent.putExtra(bundle_key_userName, userName);

		intent.setClass(MyWorkingTodoActivity.this, MyWorkingTodoSearchActivity.class);
		startActivity(intent);
	}


}
