/*
 * Lists customers near a location passed in by the caller, pages and searches them, and returns
 * the id of the chosen one. onCreate injects views, creates the view model, binds the adapter,
 * wires listeners, reads the location and then requests the first page. Each FINISHED or FAILED
 * signal dismisses the dialog, stops list animations and rebinds the items. EventBus events
 * trigger a rebind or a reload when customers change. Picking a row returns its id under
 * "customer" with RESULT_OK.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.SelectNearCustomerAdapter;
import com.norrovan.csp.customer.data.NearCustomerItem;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.NearCustomerListViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.XListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class SelectNearCustomerActivity extends BaseActivity {

	private double longitude;
	private double latitude;
	/**
	 * Request code callers can use when starting this screen for a result.
	 */
	public static final int SELECT_CUSTOMER = 10000;
	private static final String TAG = "SelectCustomer";


	TextView mCommonViewTitle;

	ImageView mCommonViewLeftBtn;

	ImageView mCommonViewRightBtn;

	XListView mList;

	EditText searchText;

	ImageView delSearch;

	View mEmptyView;


	Button customerHomeAdd;


	private SelectNearCustomerAdapter adapter;

	private Dialog dialog;

	private NearCustomerListViewModel viewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_near_customer_main);
		ButterKnife.inject(this);

		viewModel = new NearCustomerListViewModel(this);
		viewModel.addObserver(this);

		initAdapter();
		initView();
		// Must run before setLocation; without the extras both coordinates stay 0.0.
		getData();
		viewModel.setLocation(longitude, latitude);
		viewModel.firstPage();
	}

	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			longitude = bundle.getDouble("longitude");
			latitude = bundle.getDouble("latitude");
		}
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void loadComplete(UISignal sender) {

		if (dialog != null) {
			dialog.dismiss();
		}

		mList.stopRefresh();
		mList.stopLoadMore();

		bindData();
	}

	/**
	 * Rebinds like loadComplete so the list and empty view match the current items, then toasts
	 * the view model's last message if there is one.
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void loadFailed(UISignal sender) {

		if (dialog != null) {
			dialog.dismiss();
		}

		mList.stopRefresh();
		mList.stopLoadMore();
		bindData();
		if (Utils.isNotEmpty(viewModel.getLastValue())) {
			Utils.showToast(SelectNearCustomerActivity.this, viewModel.getLastValue());
		}
	}

	private void initAdapter() {
		adapter = new SelectNearCustomerAdapter(this);
		// The adapter gets the view model's list up front; bindData sets it again after each load.
		adapter.setItems(viewModel.getItems());
		mList.setAdapter(adapter);
	}

	public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent event) {
		// Called with a null sender, which loadComplete never reads.
		loadComplete(null);
	}

	/**
	 * Only customer changes matter; an add, modify or delete each reloads from the first page with
	 * the current keyword.
	 */
	public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
		if (event.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName())) {
			if (event.getChangedType() == BaseSaveModel.DataChangedType.ADD) {
				// 添加成功，重新获取数据
				viewModel.firstPage();
			} else if (event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY) {
				viewModel.firstPage();
			} else if (event.getChangedType() == BaseSaveModel.DataChangedType.DELETE) {
				viewModel.firstPage();
			}
		}
	}

	private void bindData() {
		// Fewer than 10 items disables pull-to-load-more: 7 items turns it off, 10 or more turns
		// it on.
		if (viewModel.getItems().size() < 10) {
			mList.setPullLoadEnable(false);
		} else {
			mList.setPullLoadEnable(true);
		}
		adapter.setItems(viewModel.getItems());
		// An empty result hides the list and shows the empty view.
		if (viewModel.getItems().size() <= 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mList.setVisibility(View.INVISIBLE);
		} else {
			mEmptyView.setVisibility(View.INVISIBLE);
			mList.setVisibility(View.VISIBLE);
		}
	}

	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.common_view_left_btn:
				quit();
				break;

			default:
				break;
		}
	}

	private void initView() {

		mCommonViewTitle.setText("选择客户");
		mCommonViewRightBtn.setVisibility(View.INVISIBLE);
		// Created here, but onCreate never shows it; it is only dismissed after loads.
		dialog = Utils.createLoadingDialog(this, true);
		// Registered here and unregistered in onDestroy.
		EventBus.getDefault().register(SelectNearCustomerActivity.this);

		mList.setPullRefreshEnable(true);
		mList.setPullLoadEnable(true);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				NearCustomerItem customer = (NearCustomerItem) parent.getAdapter()
						.getItem(position);
				if (customer != null) {
					Bundle bundle = new Bundle();
					// Only the customer's id is returned, not the whole item.
					bundle.putSerializable("customer", customer.id);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					SelectNearCustomerActivity.this.setResult(RESULT_OK, intent);
					quit();

				}
			}
		});

		mList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from the first page, while load-more asks for the next
				// one.
				viewModel.firstPage();
			}

			@Override
			public void onLoadMore() {
				viewModel.nextPage();
			}

		});

		searchText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Runs after every edit, so each change reloads the first page with the
						// new keyword; an empty key clears the keyword and hides the clear icon.
						String key = searchText.getText().toString().trim();
						if (!TextUtils.isEmpty(key)) {
							delSearch.setVisibility(View.VISIBLE);
							viewModel.setKeyword(key);
							viewModel.firstPage();
						} else {
							viewModel.setKeyword("");
							delSearch.setVisibility(View.INVISIBLE);
							viewModel.firstPage();
						}
					}
				}
		);

		delSearch.setOnClickListener(new View.OnClickListener(
		) {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher above, which resets the keyword and reloads.
				searchText.setText("");
			}
		});

		// Not focusable until touched, so the keyboard does not open when the screen appears.
		searchText.setFocusable(false);
		searchText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchText.setFocusable(true);
				searchText.setFocusableInTouchMode(true);
				searchText.requestFocus();
				// Returns false so the touch still reaches the field and places the cursor.
				return false;
			}
		});

		customerHomeAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Passes the current search text so the add screen can prefill it.
				bundle.putString("searchTxt", searchText.getText().toString().trim());
				startActivity(FastAddCustomerActivity.class, bundle);
			}
		});
		customerHomeAdd.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super so no event reaches a destroyed activity.
		EventBus.getDefault().unregister(SelectNearCustomerActivity.this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press counts; returning false leaves the key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			quit();

		}
		return false;
	}

	private void quit() {
		// Finishes, then plays the fade-out transition from alphaOut.
		finish();
		alphaOut();
	}


}
