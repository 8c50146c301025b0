/*
 * A picker that lists customers page by page, filters them by a typed keyword and returns the
 * chosen id to the caller. The id goes back in a "customer" extra with RESULT_OK, and the screen
 * closes. The "title", "hideClear" and "company" extras set the header, the adapter's clear item
 * and the starting keyword. Pages come from a CustomerListViewModel that skips temp customers and
 * reports back through the FINISHED and FAILED signals. EventBus events keep the list in step with
 * customer adds, edits and deletes, and also return a customer created through the right-hand add
 * button.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.SelectCustomerAdapter;
import com.norrovan.csp.customer.data.CustomerListItem;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.CustomerListViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.XListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class SelectCustomerActivity extends com.norrovan.csp.customer.ui.BaseActivity {
	private static final String TAG = "SelectCustomer";
	public static final int SELECT_CUSTOMER = 10000;
	public static final int NO_ID = -9999;
	/**
	 * These view fields are package-private because SelectCustomerActivity$$ViewInjector assigns
	 * them directly, so they cannot become private.
	 */
	TextView mCommonViewTitle;
	ImageView mCommonViewLeftBtn;
	ImageView mCommonViewRightBtn;
	XListView mList;
	RelativeLayout mBody;
	View top_bar;
	EditText searchText;
	ImageView delSearch;
	View mEmptyView;
	/**
	 * Loading dialog shown in initView and dismissed by whichever load signal arrives first.
	 */
	private Dialog dialog;
	private String title;
	private boolean hideClear = false;
	private Context mContext;
	private SelectCustomerAdapter adapter;

	private CustomerListViewModel viewModel;
	
	/**
	 * Initial search text and keyword, taken from the "company" extra.
	 */
	private String company;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_customer_main);
		ButterKnife.inject(this);
		mContext = this;
		getData();
		viewModel = new CustomerListViewModel(this);
		viewModel.addObserver(this);
		viewModel.setExcludeTemp(true);
		initAdapter();
		initView();
		viewModel.firstPage();
	}

	private void getData() {
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			this.title = bundle.getString("title");
			this.hideClear = bundle.getBoolean("hideClear");
			this.company = bundle.getString("company");
		} 
	}

	@AsUISignal(name="signal.ViewModel.FINISHED")
	public void loadComplete(UISignal signal){
		if (dialog != null) {
			dialog.dismiss();
		}
		mList.stopRefresh();
		mList.stopLoadMore();
		bindData();
	}
	@AsUISignal(name="signal.ViewModel.FAILED")
	public void loadFailed(UISignal signal){
		if (dialog != null) {
			dialog.dismiss();
		}
		mList.stopRefresh();
		mList.stopLoadMore();
		bindData();
		if (Utils.isNotEmpty(viewModel.getFilterText())) {
			Utils.showToast(this, viewModel.getFilterText());
		}
	}
	private void initAdapter(){
		adapter = new SelectCustomerAdapter(this);
		adapter.setItems(viewModel.getItems());
		mList.setAdapter(adapter);
	}
	/**
	 * Treats the end of a sync as a finished load and rebinds; loadComplete ignores its signal
	 * argument, so null is passed.
	 */
	public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent event) {
		loadComplete(null);
	}
	// 快速新增客户后，将其作为选中的客户返回
	public void onEventMainThread(Event event) {
		// Only this event name, compared case-insensitively, is handled; the payload is cast to
		// Long.
		if ("Event.fastAddCustomer".equalsIgnoreCase(event.getName())) {
            Bundle mBundle = new Bundle();
            // The event's payload is passed back as the new customer's id.
            mBundle.putSerializable("customer", (Long) event.getPayload());
            Intent intent = new Intent();
            intent.putExtras(mBundle);
            setResult(RESULT_OK, intent);
            quit();
		}
	}
	public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
		// Ignores changes to anything but customers. Adds and edits move the customer to the top
		// and deletes remove it, and the list is rebound at once without reloading.
		if(event.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName())){
			if(event.getChangedType() == BaseSaveModel.DataChangedType.ADD){
				viewModel.addCustomerToTop(event.getId());
				bindData();
			}else if(event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY){
				viewModel.refreshCustomerToTop(event.getId());
				bindData();
			}else if(event.getChangedType() == BaseSaveModel.DataChangedType.DELETE){
				viewModel.removeCustomer(event.getId());
				bindData();
			}
		}
	}
	/**
	 * INVISIBLE, unlike GONE, keeps the hidden view's layout space. An empty item list shows the
	 * empty view.
	 */
	private void bindData() {
		if(!viewModel.hasMore()) {
			mList.setPullLoadEnable(false);
		} else {
			mList.setPullLoadEnable(true);
		}
		adapter.setItems(viewModel.getItems());
	    if (viewModel.getItems().size() <= 0) {
	        mEmptyView.setVisibility(View.VISIBLE);
			mList.setVisibility(View.INVISIBLE);
	    } else {
	        mEmptyView.setVisibility(View.INVISIBLE);
	        mList.setVisibility(View.VISIBLE);
	    }

	}

	protected void onViewClick(View targetView) {
		// Only the left title button is handled; other ids fall through.
		switch (targetView.getId()) {
			case R.id.common_view_left_btn:
				quit();
				break;
			default:
				break;
		}
	}

	private void initView() {
		if(TextUtils.isEmpty(title)){
			mCommonViewTitle.setText("选择跟进的客户");
		} else {
			mCommonViewTitle.setText(title);
		}
		mCommonViewRightBtn.setVisibility(View.VISIBLE);
		// The dialog is shown before onCreate calls firstPage, and a load signal dismisses it.
		dialog = Utils.showLoadingDialog(this, true);
		// The EventBus registration here is matched by an unregister in onDestroy.
		EventBus.getDefault().register(this);
		mEmptyView.setVisibility(View.INVISIBLE);
		mList.setPullRefreshEnable(false);
		mList.setPullLoadEnable(true);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomerListItem item = (CustomerListItem)parent.getAdapter().getItem(position);
				if(item != null){
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("customer", item.id);
                    Intent intent = new Intent();
                    intent.putExtras(mBundle);
                    setResult(RESULT_OK, intent);
                    quit();
                }
			}
		});
		mList.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
                viewModel.firstPage();
			}

			@Override
			public void onLoadMore() {
                viewModel.nextPage();
			}
		});
		// Limits the search text to 64 characters.
		searchText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
		// The text is set before the watcher is added, so this does not trigger a search; the
		// keyword is set on the next line instead.
		searchText.setText(company);
		viewModel.setKeyword(company);
        searchText.addTextChangedListener(new TextWatcher() {          
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            }           
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {                
            } 
			@Override
			public void afterTextChanged(Editable s) {
                // Every change restarts at page one. A non-empty key is logged and shows the clear
                // button, while an empty key clears the keyword and reloads the unfiltered list.
                String key = searchText.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                	MobclickAgent.onEvent(mContext, "click-search-contact");
                	delSearch.setVisibility(View.VISIBLE);
                	viewModel.setKeyword(key);
                	viewModel.firstPage();
                } else {
                	viewModel.setKeyword("");
                	delSearch.setVisibility(View.INVISIBLE);
                	viewModel.firstPage();
                }
			}
        });
        delSearch.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					// Clearing the text fires the watcher above, which reloads the full list.
					searchText.setText("");
				}
		});
        // Starting unfocusable keeps the keyboard down when the screen opens; the first touch
        // makes the box focusable and focuses it. Returning false lets the EditText handle the
        // touch as usual.
        searchText.setFocusable(false);
        searchText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchText.setFocusable(true);
				searchText.setFocusableInTouchMode(true);
				searchText.requestFocus();
				return false;
			}
		});
        adapter.setHideClearItem(hideClear);
        mCommonViewRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		Bundle mBundle = new Bundle();
        		// Passes the current trimmed text to the add screen; a customer added there comes
        		// back through the Event.fastAddCustomer handler.
        		mBundle.putString("searchTxt", searchText.getText().toString().trim());
        		startActivity(FastAddCustomerActivity.class, mBundle);
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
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
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			quit();
		}
		return false;
	}
	/**
	 * Every exit path goes through here: finish, then alphaOut.
	 */
	private void quit(){
		finish();
		alphaOut();
	}
}
