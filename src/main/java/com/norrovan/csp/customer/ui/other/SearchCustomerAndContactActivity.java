package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.CustomerNewAdapter;
import com.norrovan.csp.customer.adapter.PhoneListAdapter;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerListItem;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.model.ContactCacheViewModel;
import com.norrovan.csp.customer.model.CustomerListViewModel;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.TodoNewActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.swipemenu.RefreshSwipeMenuListView;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenu;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuCreator;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCustomerAndContactActivity extends BaseActivity {

    /**
     * Holds the keyword, the loaded pages and the hasMore flag; the adapter and the empty view are
     * always rebuilt from its getItems().
     */
    private CustomerListViewModel viewModel;
    private EditText searchEditText;
    private RefreshSwipeMenuListView listView;
    /**
     * Stays null until setNoDataViewVisible first inflates the ViewStub, so every other use must
     * check for null.
     */
    private View emptyView;
    private CustomerNewAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_customer_contact_activity);
        
        viewModel = new CustomerListViewModel(this);
        // Registering as observer is what routes the model's signals to loadComplete and
        // loadFailed below.
        viewModel.addObserver(this);
        
        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // The back button does not finish directly; hideInputMethodWindow finishes after
                // it has hidden the keyboard.
                hideInputMethodWindow();
            }
        });
        
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			// Fires on every edit, including deletions, so each keystroke restarts the search;
			// trimming makes a box of only spaces count as empty.
			public void afterTextChanged(Editable s) {
				String key =searchEditText.getText().toString().trim();

				doSearch(key);
			}
		});
        
        listView = (RefreshSwipeMenuListView) findViewById(R.id.listview);
        // Load-more stays off until bindData sees hasMore; pull-to-refresh is never enabled,
        // matching the empty onRefresh below.
        listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
        
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				// Each button is 60 dp wide, converted to pixels for the screen density.
				int dp50 = Utils.dipToPx(SearchCustomerAndContactActivity.this, 60.0F);
				
				SwipeMenuItem callItem = new SwipeMenuItem(SearchCustomerAndContactActivity.this);
				callItem.setTitle(getString(R.string.call_phone));
				callItem.setTitleColor(Color.WHITE);
				callItem.setTitleSize(14);
				callItem.setBackground(new ColorDrawable(0xffcbcbcb));
				callItem.setWidth(dp50);
				menu.addMenuItem(callItem);

				SwipeMenuItem followItem = new SwipeMenuItem(SearchCustomerAndContactActivity.this);
				followItem.setTitle("+跟进");
				followItem.setTitleColor(Color.WHITE);
				followItem.setTitleSize(14);
				followItem.setBackground(new ColorDrawable(0xffffb71e));
				followItem.setWidth(dp50);
				menu.addMenuItem(followItem);
				
				SwipeMenuItem todoItem = new SwipeMenuItem(SearchCustomerAndContactActivity.this);
				todoItem.setTitle("+待办");
				todoItem.setTitleColor(Color.WHITE);
				todoItem.setTitleSize(14);
				todoItem.setBackground(new ColorDrawable(0xff18b4ed));
				todoItem.setWidth(dp50);
				menu.addMenuItem(todoItem);
			}
		};
    	listView.setMenuCreator(creator);
    	listView.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {
			
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// getItemId returns 0 when the position is past the adapter's end.
				long id = getItemId(position);
				switch (index) {
				case 0:
					showPhoneDialog(id);
					break;
				case 1:
					addRecord(id);
					break;
				case 2:
					addTodo(id);
					break;
				}
				
			}
		});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The item is read through the list view's own adapter, and a null item is
				// ignored.
				CustomerListItem item = (CustomerListItem) listView.getAdapter().getItem(position);
				if (item != null) {
					gotoCustomerDetail(item.id);
				}
			}
		});
        
        listView.setXListViewListener(new RefreshSwipeMenuListView.IXListViewListener() {
			
			public void onRefresh() {
			}
			
			public void onLoadMore() {
				// Only fires after bindData has enabled pull-load because the model reported more
				// pages.
				loadNext();
			}
		});
        
        mAdapter = new CustomerNewAdapter(this);
        mAdapter.setItems(viewModel.getItems());
        listView.setAdapter(mAdapter);
        
        // Runs once at creation, so the count in the hint is not refreshed by later searches.
        showCustomerCount();
    }

	private void showDemoDataTip() {
		Utils.showToast(this, getResources().getString(R.string.demo_customer_list_tip));
	}
	
	/**
	 * Logs an analytics event first. System ids (demo data) only show a tip; otherwise it opens
	 * the work-record screen with the id under the "customer" extra.
	 */
	private void addRecord(long id) {
		MobclickAgent.onEvent(this, "customer-list_record-add");
        if (PrivilegeOperation.isSystemId(id)) {
        	showDemoDataTip();
        	return;
        }
        Bundle mBundle = new Bundle();
        mBundle.putLong("customer", id);
		Intent intent = new Intent(SearchCustomerAndContactActivity.this, WorkRecordAddActivity.class);
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	
	/**
	 * Shows a toast and no dialog when the customer and its contacts have no numbers. Otherwise it
	 * lists every number in a transparent dialog that closes on an outside touch; tapping a row
	 * dials that row's label and dismisses the dialog.
	 */
	private void showPhoneDialog(long id) {
		
		final List<EnumValue> phoneList = getPhoneList(id);
		if (phoneList == null || phoneList.size() == 0) {
			Utils.showToast(this, "没有电话哦!");
			return;
		}
		
		final Dialog phoneDialog = new Dialog(SearchCustomerAndContactActivity.this);
		phoneDialog.setContentView(R.layout.phonecall_dialog);
		Window dialogWindow = phoneDialog.getWindow();
		phoneDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);  
		
		ListView listView = (ListView) phoneDialog.findViewById(R.id.phoneList);
		
		final PhoneListAdapter adapter = new PhoneListAdapter(this);
		adapter.setEnumValues(getPhoneList(id));
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EnumValue val = (EnumValue) adapter.getItem(position);
				Utils.callPhone(SearchCustomerAndContactActivity.this, val.label);
				phoneDialog.dismiss();
			}
		});
		phoneDialog.show();
	}
	
	/**
	 * Puts the customer's own numbers first, labelled with the customer_label string, then each
	 * contact's phone and mobile, labelled with the contact's name. Each field may hold several
	 * numbers that splitPhoneNumber separates, so one customer phone field with two numbers plus
	 * one contact with a mobile gives three entries. If the contact query returns null, only the
	 * customer's numbers are returned.
	 */
	private List<EnumValue> getPhoneList(long id) {
		
		CustomerV3 customer = Utils.getCustomerCache().getCustomer(id);
		List<EnumValue> enumValueList = new ArrayList<EnumValue>();
		
		String phone = customer.phone;
		if (Utils.isNotEmpty(phone)) {
			enumValueList.addAll(wrapDataList(splitPhoneNumber(phone), getString(R.string.customer_label)));
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customer", customer.id);
		List<ContactV3> contacts = new ContactCacheViewModel(this).queryContacts(0, params);
		if (contacts != null) {
			int size = contacts.size();
			ContactV3 contact;
			for (int i = 0; i < size; i ++) {
				contact = contacts.get(i);
				if (Utils.isNotEmpty(contact.phone)) {
					enumValueList.addAll(wrapDataList(splitPhoneNumber(contact.phone), contact.name));
				}
				if (Utils.isNotEmpty(contact.mobile)) {
					enumValueList.addAll(wrapDataList(splitPhoneNumber(contact.mobile), contact.name));
				}
			}
		}
		
		return enumValueList;
	}
	
	private void addTodo(long id) {
        if (PrivilegeOperation.isSystemId(id)) {
        	showDemoDataTip();
        	return;
        }
        Bundle mBundle = new Bundle();
        mBundle.putLong("customer", id);
		Intent intent = new Intent(SearchCustomerAndContactActivity.this, TodoNewActivity.class);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * The result comes from SyncToolUtils.splitPhoneNumbers; each string it returns becomes one
	 * row in the phone dialog.
	 */
	public List<String> splitPhoneNumber(String phone) {
        List<String> splits = new ArrayList<String>();
        return SyncToolUtils.splitPhoneNumbers(phone);
    }

	/**
	 * Sets name to the owner and label to the number; callPhone later dials the label. An empty
	 * phoneList gives an empty result.
	 */
	private List<EnumValue> wrapDataList(List<String> phoneList, String name) {
		List<EnumValue> resultList = new ArrayList<EnumValue>();
		EnumValue data;
		for (String phone : phoneList) {
			data = new EnumValue();
			data.name = name;
			data.label = phone;
			resultList.add(data);
		}
		
		return resultList;
	}
	
	/**
	 * Only the upper bound is checked; any position at or past getCount() yields 0.
	 */
	private long getItemId(int index) {
		if (index < mAdapter.getCount()) {
			CustomerListItem customerListItem = (CustomerListItem) mAdapter.getItem(index);
			return customerListItem.id;
		} 
		return 0;
	}
    
    private void hideInput(EditText searchEditText){
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
    	imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); //强制隐藏键盘
    }
    
    /**
     * A Handler on the calling thread runs the task 100 ms later, hiding the keyboard and then
     * finishing.
     */
    private void hideInputMethodWindow() {
    	
    	Handler handle = new Handler();
    	handle.postDelayed(new Runnable() {
			public void run() {
				hideInput(searchEditText);
				finish();
			}
		}, 100);
	}
    
    /**
     * The next page arrives asynchronously through the FINISHED or FAILED signal, which then calls
     * stopLoadMore and rebinds.
     */
    private void loadNext() {
    	listView.stopRefresh();
    	viewModel.nextPage();
    }
    
    private void gotoCustomerDetail(long id) {
		Bundle bundle = new Bundle();
		bundle.putLong("customer", id);

		Intent intent = new Intent(SearchCustomerAndContactActivity.this, CustomerDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
    
    /**
     * A non-empty key triggers a first-page load. An empty key does not query at all: it clears
     * the keyword, disables load-more, gives the adapter a fresh empty list and shows the empty
     * view.
     */
    private void doSearch(String key) {
		if (!TextUtils.isEmpty(key)) {
			viewModel.setKeyword(key);
			loadData();
		} else {
			viewModel.setKeyword("");
			listView.setPullLoadEnable(false);
			mAdapter.setItems(new ArrayList<CustomerListItem>());
			setNoDataViewVisible(true);
		}
	}
    
    /**
     * Hides the empty view only if it has already been inflated, then requests page one; the
     * results are bound when a signal arrives.
     */
    public void loadData() {
    	if (emptyView != null) {
    		emptyView.setVisibility(View.GONE);
    	}
    	viewModel.firstPage();
    }
    
    /**
     * Load-more follows hasMore, so the last page disables it. A null or empty item list shows the
     * empty view instead of the list.
     */
    private void bindData() {
		if(viewModel.hasMore()) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		
		List<CustomerListItem> list = viewModel.getItems();
		
		mAdapter.setItems(list);
		if(list != null && list.size() > 0){
			setNoDataViewVisible(false);
		}else{
			setNoDataViewVisible(true);
		}
    }
    
    /**
     * Still binds whatever items the model holds, then shows the model's filter text as a toast
     * when it is not empty.
     */
    @AsUISignal(name="signal.ViewModel.FAILED")
	public void loadFailed(UISignal signal) {
    	listView.stopRefresh();
    	listView.stopLoadMore();
		bindData();
		if (Utils.isNotEmpty(viewModel.getFilterText())) {
			Utils.showToast(this, viewModel.getFilterText());
		}
	}
    
    @AsUISignal(name="signal.ViewModel.FINISHED")
	public void loadComplete(UISignal signal) {
    	listView.stopRefresh();
    	listView.stopLoadMore();
		bindData();
	}
    
    /**
     * A ViewStub can be inflated only once, so the inflated view is cached in emptyView and reused
     * afterwards. The list and the empty view are always toggled together, with GONE on the hidden
     * one.
     */
    private void setNoDataViewVisible(boolean isVisible) {
    	if (emptyView == null) {
    		ViewStub viewStub = (ViewStub) findViewById(R.id.emptyView);
    		emptyView = viewStub.inflate();
    	}
    	if (isVisible) {
    		listView.setVisibility(View.GONE);
    		emptyView.setVisibility(View.VISIBLE);
    	} else {
    		emptyView.setVisibility(View.GONE);
    		listView.setVisibility(View.VISIBLE);
    	}
	}
    
    /**
     * A positive count is built into the hint, so 25 customers puts 25 in the hint text; zero, or
     * a missing view model, falls back to the plain hint resource.
     */
    private void showCustomerCount() {
    	long customerCount = 0;
    	if (viewModel != null) {
			customerCount = viewModel.countCustomers();
		}
    	
    	if (customerCount > 0) {
    		searchEditText.setHint("搜索(" + customerCount + "个客户)");
    	} else {
    		searchEditText.setHint(getResources().getString(R.string.search_customer_contact_hint));
    	}
    }
}
