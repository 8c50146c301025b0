/*
 * Shows customers in a pull-to-refresh XListView fed by CustomerListViewModel and CustomerAdapter,
 * with a keyword search box, a filter popup, an add menu and per-row toolbar actions. onCreate
 * only injects views and registers on EventBus. The real setup in init waits for the first
 * onResume, so viewModel, mAdapter and cardScanOperation stay null until then. Search text, filter
 * choices and sync-end events set the keyword or filters on the view model and ask for a page. The
 * view model answers through the signal handlers loadComplete and loadFailed, which call bindData
 * to fill the adapter and choose between the list and its two empty views.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.CustomerAdapter;
import com.norrovan.csp.customer.adapter.PhoneListAdapter;
import com.norrovan.csp.customer.adapter.PopMenuListAdapter;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerListItem;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.EnumItem;
import com.norrovan.csp.customer.data.ExpandableListItem;
import com.norrovan.csp.customer.logical.CardScanOperation;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.ContactCacheViewModel;
import com.norrovan.csp.customer.model.CustomerListViewModel;
import com.norrovan.csp.customer.module.ExpandableView;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.TodoNewActivity;
import com.norrovan.csp.customer.ui.other.ContactAddActivity;
import com.norrovan.csp.customer.ui.other.CustomerAddActivity;
import com.norrovan.csp.customer.ui.other.CustomerDetailActivity;
import com.norrovan.csp.customer.ui.other.WorkRecordAddActivity;
import com.norrovan.csp.customer.utils.Preferences;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.XListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CustomerManagerActivity extends BaseActivity {
	private static final String TAG = "CustomerManager";
	/**
	 * These view fields are package-visible because the generated view injector assigns them
	 * directly; they are null before injection and after its reset.
	 */
	ImageView delSearch;
    EditText searchText;	
	ViewStub mCustomerFilterEmptyView;
	ImageView right_btn;
	ImageView search_bar_btn;
	TextView title_tv;
	ViewStub emtpy_view;
	XListView listView;	
	private CustomerListViewModel viewModel;
	private CardScanOperation cardScanOperation;
	private CustomerAdapter mAdapter;
	private Context mCtx;
	/**
	 * Set once the deferred init has run, so later resumes don't rebuild the view model and
	 * adapter.
	 */
	private boolean isCreate = false;
	/**
	 * The committed filter selection: replaced on OK, emptied on clear, and handed back to the
	 * filter popup when non-empty; previews in onFilterChange reach the view model without
	 * changing its contents.
	 */
	private List<ExpandableListItem> mFilterList = new ArrayList<ExpandableListItem>();	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this; 
		setContentView(R.layout.customer_list_main);
		// Injection must follow setContentView so the ids it looks up exist in the inflated
		// layout.
		ButterKnife.inject(this);
		// Registration lets the onEventMainThread handlers receive sync-end and data-change
		// events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		/*第一次呈现介绍说明窗口*/
		AccountPreferences accountPref = Application.getService(AccountPreferences.class);
		// The preference flag is cleared before the popup is scheduled, so the introduction is
		// attempted once; it is posted 100 ms later and any exception while showing it is printed
		// and ignored.
		if(accountPref != null && accountPref.isShowIntroduction()){
			accountPref.setShowIntroduction(false);
			new Handler().postDelayed(new Runnable() {					
				@Override
				public void run() {
					try{
						popupIntroductionDialog();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 100);	
		}
	}
	
	public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent e) {
		// Type 1 only stops the refresh and load-more indicators; any other type reloads the first
		// page through loadData.
		if(e.type == 1)
		{
			listView.stopRefresh();	
			listView.stopLoadMore();
			
		}else{
			loadData();
			
		}
	}

	/**
	 * Load-more starts off and is turned on by bindData only while the view model reports more
	 * pages. Pull-to-refresh starts a non-quiet sync, load-more asks for the next page, and a
	 * tapped row opens the detail screen for its customer id when the item is not null.
	 */
	private void initListView(){				
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {					
			@Override
			public void onRefresh() {
					syncLoad(false);				
			}		
			@Override
			public void onLoadMore() {
				 LoadNext();				
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CustomerListItem data = (CustomerListItem)listView.getAdapter().getItem(position);						
					if(data != null)
						gotoCustomerDetail(data.id);					
				}
			});
	}

	
	private void initMainView(){
		// The stub's buttons only exist once it inflates, which happens the first time
		// setNoDataView makes it visible, so they are wired in the inflate callback.
		emtpy_view.setOnInflateListener(new ViewStub.OnInflateListener() {
		
		@Override
		public void onInflate(ViewStub stub, View inflated) {
			inflated.findViewById(R.id.customer_home_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoAddCustomer();				
				}
			});
			inflated.findViewById(R.id.customer_home_import).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoImport();					
				}
			});
		}
	});
		
		
		
		title_tv.setText("客户列表");
		search_bar_btn.setVisibility(View.VISIBLE);
		// Every edit reloads the first page: trimmed non-empty text becomes the keyword and shows
		// the clear button, while empty or all-space text resets the keyword to an empty string
		// and hides the button with INVISIBLE, which keeps its layout space.
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {	}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = searchText.getText().toString().trim();
				if(!TextUtils.isEmpty(text)){
					delSearch.setVisibility(View.VISIBLE);
					viewModel.setKeyword(text);
					loadData();
				}else{
					viewModel.setKeyword("");
					delSearch.setVisibility(View.INVISIBLE);
					loadData();
				}
			}});
		delSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher above, which resets the keyword and
				// reloads.
				searchText.setText("");

			}
		});
		// The field starts unfocusable so it does not take focus when the screen opens; the first
		// touch makes it focusable and requests focus, and returning false leaves the touch to the
		// EditText's normal handling.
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
	}
	
	/**
	 * Order matters: the view model exists and observes this activity before the listeners that
	 * use it are set and before the adapter takes its item list; then a quiet sync starts and
	 * loadData requests the first page.
	 */
	private void init(){
		cardScanOperation = new CardScanOperation(this);
		viewModel = new CustomerListViewModel(mCtx);		
		viewModel.addObserver(this);
		initMainView();
		initListView();		
		initAdapter();
		syncLoad(true);
		search_bar_btn.setImageResource(R.drawable.filter_ico);
		loadData();
	}
	
	private void gotoImport() {
		MobclickAgent.onEvent(this, "click import_contact_view");
		// Import needs the network; without it an alert shows the no_net_import string and nothing
		// opens.
		if(isNetWorkOk())
			startActivity(ImportContactActivity.class);
		else
			alert(getResources().getString(R.string.no_net_import));
	}
	
	// 监听数据变化
	public void onEventMainThread(BaseSaveModel.DataChangedEvent e) {
		
		if(e.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER_TODO.getTypeName())){
			final long customerId = e.getParentId();			
			viewModel.restoreCustomer(customerId);
		}else if(e.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER_CONTACT.getTypeName())){
			final long customerId = e.getParentId();
			viewModel.restoreCustomer(customerId);
		}else if(e.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER_RECORD.getTypeName())){
			final long customerId = e.getParentId();
			viewModel.refreshCustomerToTop(customerId);
		}else if(e.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName())){
			if(e.getChangedType() == BaseSaveModel.DataChangedType.ADD){
				final long customerId = e.getId();				
				viewModel.addCustomerToTop(customerId);
				
			}else if(e.getChangedType() == BaseSaveModel.DataChangedType.MODIFY){
				final long customerId = e.getId();					
				viewModel.refreshCustomerToTop(customerId);
				
			}else if(e.getChangedType() == BaseSaveModel.DataChangedType.DELETE){
				final long customerId = e.getId();
				viewModel.removeCustomer(customerId);

			}
		}
	}
	
	/**
	 * Receives the debounced header clicks wired by the view injector: left closes the screen,
	 * search opens the filter popup and right opens the add menu; unmatched ids do nothing.
	 */
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.common_home_header_left_btn:	
			finish();			
			break;	
		case R.id.common_home_header_search_btn:
			showFilterPopMenu();
			break;
		case R.id.common_home_header_right_btn:
			showAddPopMenu();
			break;
		case R.id.customer_home_add:
			gotoAddCustomer();
			break;
		default:
			break;
		}
	}
	private void gotoAddCustomer(){
		Log.d(TAG, "-->CustomerAddActivity");
		startActivity(CustomerAddActivity.class);
		MobclickAgent.onEvent(this, "customer-list-add");
	}
	/**
	 * Builds a 140 by 154 dp menu of three entries whose name is the key for doAction and whose
	 * label is the shown text; a pick runs the action, then dismisses the menu. A background plus
	 * outside touch and focus lets a tap outside close it, and it drops below right_btn shifted
	 * 100 dp left.
	 */
	private void showAddPopMenu(){
		View view = LayoutInflater.from(this).inflate(R.layout.list_popmenu, null);
		int width = Utils.dip2px(this, 140.0F);
		int height = Utils.dip2px(this, 154.0F);
		final PopupWindow popupWindow = new PopupWindow(view, width, height);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ListView menuListView = (ListView) view.findViewById(R.id.menuList);
		final PopMenuListAdapter adapter = new PopMenuListAdapter(this);
		adapter.setShowCheck(false);
		menuListView.setAdapter(adapter);
		List<EnumValue> items = new ArrayList<EnumValue>();
		EnumValue enumValue = new EnumValue();
		enumValue.label = "新增客户";
		enumValue.name = "add";
		items.add(enumValue);
        EnumValue enumValue1 = new EnumValue();
		enumValue1.label = "导入通讯录";
		enumValue1.name = "import";
		items.add(enumValue1);
		EnumValue enumValue2 = new EnumValue();
		enumValue2.label = "名片扫描";
		enumValue2.name = "scan";
		items.add(enumValue2);
		adapter.setItems(items);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EnumValue enumValue = (EnumValue) adapter.getItem(position);
				String actionName = enumValue.name;
				doAction(actionName);
				dismissPopMenu(popupWindow);
			}
		});
		popupWindow.showAsDropDown(right_btn, -Utils.dip2px(this, 100.0F), 0);
	}
	
	/**
	 * Names other than add, import and scan are ignored; scan logs an analytics event and hands
	 * this activity to the card scan operation.
	 */
	private void doAction(String actionName) {
		if("add".equals(actionName)){
			gotoAddCustomer();
		}else if("import".equals(actionName)){
			gotoImport();
		}else if("scan".equals(actionName)){				
			MobclickAgent.onEvent(this, "customer-list_scan_card");
			cardScanOperation.startCardScan(this);
		}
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
		//统计接口
		MobclickAgent.onPageStart(TAG);	
		MobclickAgent.onResume(this);	
		//只第一次进行初始化
		if(!isCreate)
			new Timer().schedule(new TimerTask() {
				// The timer runs this on its own thread after 50 ms, so init is posted to the main
				// looper because it changes views; isCreate is set there once init has run.
				public void run() {
					new Handler(getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							init();
							isCreate = true;						
						}
					});
				}
			}, 50);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 10001 continues, reading the temporary camera
		// picture path kept in Preferences and passing it on as the fileName extra.
		if(resultCode == RESULT_OK && requestCode == 10001){
			gotoCardScan(Preferences.getInstance(this).getTempCameraPic());
		}
	}
	private void gotoCardScan(String imagePath){
		Bundle bundle = new Bundle();
		bundle.putString("fileName", imagePath);
		startActivity(CardScanManagerActivity.class, bundle);
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The first back press (repeat count 0) finishes the screen; the method returns false for
		// every key, marking none as handled here.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){   
            finish();
        }
		return false;
	}
	
	/**
	 * Collects dialable numbers for one customer: the customer's own phone, labelled with the
	 * customer_label string, then each cached contact's phone and mobile, labelled with the
	 * contact's name. A customer missing from the DAO gives an empty list, and each stored field
	 * may yield several entries through splitPhoneNumber.
	 */
	private List<EnumValue> getPhoneList(long customerId) {
    	CustomerV3 customer = Utils.getCustomerDao().getCustomerById(customerId);
    	List<EnumValue> dataList = new ArrayList<EnumValue>();
    	if(customer == null){
    		return dataList;
    	}
    	String customerPhone = customer.phone;
    	if(Utils.isNotEmpty(customerPhone)){
    		dataList.addAll(wrapDataList(splitPhoneNumber(customerPhone), mCtx.getString(R.string.customer_label)));
    	}
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("customer", customer.id);
    	ContactCacheViewModel contactCacheViewModel = new ContactCacheViewModel(mCtx);
    	List<ContactV3> contactList = contactCacheViewModel.queryContacts(0,params);
    	if(contactList != null){
    		int size = contactList.size();    		
    		for(int i = 0; i < size; ++i){
    			ContactV3 contact = contactList.get(i);
    			//电话可能是多个
    			if(Utils.isNotEmpty(contact.phone)){
    				dataList.addAll(wrapDataList(splitPhoneNumber(contact.phone), contact.name));
    			}
    			if(Utils.isNotEmpty(contact.mobile)){
    				dataList.addAll(wrapDataList(splitPhoneNumber(contact.mobile), contact.name));
    			}
    		}
    	}    	
    	return dataList;
    }
	/**
	 * A value that is 11 digits starting with 1 once spaces are removed stays one number without
	 * spaces, so "150 0000 0000" gives "15000000000". Otherwise ASCII or full-width commas and
	 * semicolons split it, dropping empty pieces and keeping spaces inside pieces: "123,,456;"
	 * gives "123" and "456". With no such separator, spaces split it; else the whole string is one
	 * entry.
	 */
	private List<String> splitPhoneNumber(String phoneNumber){
    	List<String> phoneList = new ArrayList<String>();
    	String str = "" + phoneNumber;
    	String tempStr = str.replaceAll(" ", "");
    	if(tempStr.matches("^1[0-9]\\d{9}$")){  
    		phoneList.add(tempStr);
        }else{
        	int length = phoneNumber.length();
        	if(phoneNumber.contains(",") || phoneNumber.contains(";") || phoneNumber.contains("；") || phoneNumber.contains("，")){
        		String tempChar = "";
        		String tempNumber = "";
        		for(int i = 0; i < length; i++){
        			tempChar = phoneNumber.substring(i, i + 1);
        			if(";".equals(tempChar) || ",".equals(tempChar) || "；".equals(tempChar) || "，".equals(tempChar)){
	        			if(!TextUtils.isEmpty(tempNumber)){
	        				phoneList.add(tempNumber);
	        				tempNumber = "";
	        			}
	        		}else{
	        			tempNumber = tempNumber + tempChar;
	        		}
        		}
        		if(!TextUtils.isEmpty(tempNumber)){
        			phoneList.add(tempNumber);
        		}
        	}else if(phoneNumber.contains(" ")){
        		String tempChar = "";
        		String tempNumber = "";
        		for(int i = 0; i < length; i++){
        			tempChar = phoneNumber.substring(i, i + 1);
        			if(" ".equals(tempChar)){
	        			if(!TextUtils.isEmpty(tempNumber)){
	        				phoneList.add(tempNumber);
	        				tempNumber = "";
	        			}
	        		}else{
	        			tempNumber = tempNumber + tempChar;
	        		}
        		}
        		if(!TextUtils.isEmpty(tempNumber)){
        			phoneList.add(tempNumber);
        		}
        	}else{
        		phoneList.add(phoneNumber);
        	}
        }
    	return phoneList;
    }
    
    /**
     * Each EnumValue carries the number in label, which showPhoneDialog dials, and the owner text
     * in name.
     */
    private List<EnumValue> wrapDataList(List<String> phoneList, String labelName){
    	List<EnumValue> dataList = new ArrayList<EnumValue>();
    	for (String phoneNumber : phoneList) {
    		EnumValue enumValue = new EnumValue();
    		enumValue.name = labelName;
    		enumValue.label = phoneNumber;
    		dataList.add(enumValue);
		}
    	return dataList;
    }
    
    private void showPhoneDialog(final long customerId){
    	List<EnumValue> phoneList = getPhoneList(customerId);
    	// With no numbers a toast is shown instead of a dialog. Otherwise the adapter gets a
    	// freshly built list, tapping an entry dials its label and closes the dialog, and a tap
    	// outside cancels it.
    	if(phoneList != null && phoneList.size() != 0){
	    	final Dialog dialog = new Dialog(mCtx);
			dialog.setContentView(R.layout.phonecall_dialog);
			Window window = dialog.getWindow();
			dialog.setCanceledOnTouchOutside(true);
			window.setBackgroundDrawableResource(android.R.color.transparent);
			final ListView listView = (ListView) dialog.findViewById(R.id.phoneList);
			final PhoneListAdapter adapter = new PhoneListAdapter(mCtx);
			adapter.setEnumValues(getPhoneList(customerId));
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					EnumValue enumValue = (EnumValue) adapter.getItem(position);
					Utils.callPhone(mCtx, enumValue.label);
					dialog.dismiss();
				}
			});
			dialog.show();
    	}else{
    		Utils.showToast(this, "没有电话哦!");
    	}
    }
    
    // 弹出菜单
	private void showFilterPopMenu() {
		// Opens the filter popup on the search bar button, seeded with the committed selection
		// when it has any. onFilterChange applies a selection to the view model and reloads while
		// mFilterList keeps its old contents in a new list. Cancel reapplies those committed
		// filters and reloads, OK commits the popup's list, and clear empties it; each outcome
		// re-enables the button.
		MobclickAgent.onEvent(mCtx, "customer-filter");
		ExpandableView view = new ExpandableView(mCtx);
		if (mFilterList.size() > 0) {
			view.setFilterList(mFilterList);
		}
		view .showView(search_bar_btn);	
		view.setListener(new ExpandableView.OnExpandableListener() {

			@Override
			public void onCancelClick(List<ExpandableListItem> list) {
				changeFilterIcon();
				viewModel.setExpandableFilters(mFilterList);
				viewModel.firstPage();
				search_bar_btn.setEnabled(true);
				MobclickAgent.onEvent(mCtx, "customer-filter-cancel");
			}

			@Override
			public void onOkClick(List<ExpandableListItem> list) {
				mFilterList.clear();
				mFilterList.addAll(list);
				changeFilterIcon();
				search_bar_btn.setEnabled(true);
				setNoDataView();
				MobclickAgent.onEvent(mCtx, "customer-filter-check");
			}

			@Override
			public void onClearClick() {
				mFilterList.clear();
				changeFilterIcon();
				search_bar_btn.setEnabled(true);
				setNoDataView();
			}

			@Override
			public void onFilterChange(List<ExpandableListItem> list) {
				List<ExpandableListItem> tempList = new ArrayList<ExpandableListItem>();
				tempList.addAll(mFilterList);
				viewModel.setExpandableFilters(list);
				viewModel.firstPage();
				mFilterList = tempList;
			}

			@Override
			public void onDissmiss() {
				search_bar_btn.setEnabled(true);
			}
		});
	}
	
	/**
	 * Shows the focused filter icon while any group in mFilterList has a selected item.
	 */
	private void changeFilterIcon() {
		if (hasSelectedItem())
			search_bar_btn.setImageResource(R.drawable.filter_focus_ico);
		else
			search_bar_btn.setImageResource(R.drawable.filter_ico);
	}

	/**
	 * Returns true at the first group holding a selected EnumItem; an empty filter list gives
	 * false.
	 */
	private boolean hasSelectedItem() {
		boolean selected;
		for (ExpandableListItem item : mFilterList) {
			selected = false;
			List<EnumItem> items = item.getItems();
			for (EnumItem enumItem : items) {
				if (enumItem.selected == true) {
					selected = true;
					break;
				}
			}
			if (selected) {
				return true;
			}
		}
		return false;
	}
	
	public void loadData() {		
		// Hides the plain empty view before requesting the first page; setNoDataView decides again
		// when the result is bound.
		if(emtpy_view != null)
			emtpy_view.setVisibility(View.GONE);
		viewModel.firstPage();
	}
	
	/**
	 * A null or already closed popup is left alone, so callers need not check.
	 */
	private void dismissPopMenu(final PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing())	
			popupWindow.dismiss();
	}
	
	private void gotoCustomerDetail(final long customerId) {
		Bundle bundle = new Bundle();
		bundle.putLong("customer", customerId);

		Intent intent = new Intent(mCtx, CustomerDetailActivity.class);
		intent.putExtras(bundle);
		mCtx.startActivity(intent);
	}
	
	/**
	 * Runs when the view model, which init made this activity observe, raises its FINISHED signal.
	 */
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void loadComplete(UISignal signal) {				
		listView.stopRefresh();	
		listView.stopLoadMore();
		
		bindData();	
	}

	/**
	 * On FAILED the indicators also stop and the current items are still bound; a non-empty filter
	 * text from the view model is shown as a toast.
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void loadFailed(UISignal signal) {
		listView.stopRefresh();		
		listView.stopLoadMore();
		
		bindData();	
		if(Utils.isNotEmpty(viewModel.getFilterText()))
			Utils.showToast(mCtx, viewModel.getFilterText());			
	}
	
	/**
	 * The quite flag is passed to Sync.startSync: true from init, false from pull-to-refresh.
	 */
	private void syncLoad(boolean quite){
		listView.stopLoadMore();
		Sync.startSync(mCtx, quite);
	}
	
	/**
	 * With items, only the list shows. With none, both empty views are hidden first. Then the
	 * plain one with its add and import buttons shows if no filter item is selected and the
	 * keyword is empty; otherwise the filter empty view shows, so keyword "abc" with no results
	 * gives the filter empty view.
	 */
	private void setNoDataView(){
		if(viewModel.getItems().size() > 0)
		{
			emtpy_view.setVisibility(View.GONE);
			mCustomerFilterEmptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		else{
			listView.setVisibility(View.GONE);		
			mCustomerFilterEmptyView.setVisibility(View.GONE);
			emtpy_view.setVisibility(View.GONE);
			
			if(!hasSelected(mFilterList) && TextUtils.isEmpty(viewModel.getKeyword()))
				emtpy_view.setVisibility(View.VISIBLE);			
			else			
				mCustomerFilterEmptyView.setVisibility(View.VISIBLE);			
		}		
	}
	
	/**
	 * Returns true at the first group in the given list holding a selected EnumItem; an empty list
	 * gives false.
	 */
	private boolean hasSelected(List<ExpandableListItem> filterList) {
		boolean selected;
		for (ExpandableListItem item : filterList) {
			selected = false;
			List<EnumItem> items = item.getItems();
			for (EnumItem enumItem : items) {
				if (enumItem.selected == true) {
					selected = true;
					break;
				}
			}
			if (selected) {
				return true;
			}
		}
		return false;
	}
	
	private void bindData(){		
		
		// Load-more is offered only while the view model reports further pages.
		if(viewModel.hasMore())
			listView.setPullLoadEnable(true);
		else
			listView.setPullLoadEnable(false);
		
		List<CustomerListItem> items = viewModel.getItems();
		mAdapter.setItems(items);
		setNoDataView();
		
		// The introduction view is revealed when there are customers; with an empty list its popup
		// is dismissed, which also clears the preference and the view.
		if(items != null && items.size() > 0)
		{
			if(introductionPopView != null)
				introductionPopView.setVisibility(View.VISIBLE);
		}else{
			dismissPopMenu(introductionPopupWindow);
		}
			
	}
	
	/**
	 * Stops any refresh indicator before asking the view model for the next page.
	 */
	private synchronized void LoadNext() {
		listView.stopRefresh();
		viewModel.nextPage();
	}
	
	/**
	 * The adapter starts with the view model's current list; row toolbar names are matched
	 * ignoring case and unknown names do nothing.
	 */
	private void initAdapter(){
		mAdapter = new CustomerAdapter(mCtx);
		mAdapter.setItems(viewModel.getItems());			
		listView.setAdapter(mAdapter);
		
		mAdapter.setToolBarClickListener(new CustomerAdapter.ToolBarClickListener() {
			@Override
			public void onFunctionClick(String funName, long customerId) {
				if("call".equalsIgnoreCase(funName)){
					showPhoneDialog(customerId);					
				}else if("editCustomer".equalsIgnoreCase(funName)){					
					gotoEditCustomer(customerId);				
				}else if("newContact".equalsIgnoreCase(funName)){
					addContact(customerId);					
				}else if("newRecord".equalsIgnoreCase(funName)){
					addRecord(customerId);					
				}else if("newTodo".equalsIgnoreCase(funName)){
					addTodo(customerId);					
				}
			}				
		});
	}
	
	/**
	 * Checks run in order: a customer missing from the DAO, then no view privilege, each ending in
	 * an alert. A system id gets the demo-data tip, and any other customer opens the add screen
	 * with its id for editing.
	 */
	private void gotoEditCustomer(final long customerId){
		MobclickAgent.onEvent(this, "customer-list-edit");
		CustomerV3 currentCustmerV3 = Utils.getCustomerDao().getCustomerById(customerId);
		if(currentCustmerV3 == null){	
			alert("客户已经不存在！");
		}else if(!PrivilegeOperation.getInstance().canViewEntity(currentCustmerV3.privilege, customerId)){
			alert("您没有权限编辑！");
		}
		else if(!PrivilegeOperation.isSystemId(customerId)){
			Bundle bundle = new Bundle();
			bundle.putLong("customer", customerId);
			startActivity(CustomerAddActivity.class,bundle);
		}else{
			showDemoDataTip();
		}		
	}
	
	private void addContact(final long customerId){
		// System ids get the demo-data tip instead of the contact screen; addRecord and addTodo
		// follow the same rule.
		if(!PrivilegeOperation.isSystemId(customerId)){
			Bundle bundle = new Bundle();
			bundle.putLong("customer", customerId);

			startActivity(ContactAddActivity.class, bundle);			
		}else{
			showDemoDataTip();	
		}
	}
	
	private void addRecord(final long customerId){
		MobclickAgent.onEvent(this, "customer-list_record-add");
		if(!PrivilegeOperation.isSystemId(customerId)){
			Bundle bundle = new Bundle();
			bundle.putLong("customer", customerId);
			startActivity(WorkRecordAddActivity.class, bundle);
		}else{
			showDemoDataTip();
		}
		
	}
	
	private void addTodo(final long customerId){
		if(!PrivilegeOperation.isSystemId(customerId)){
			Bundle bundle = new Bundle();
			bundle.putLong("customer", customerId);
			startActivity(TodoNewActivity.class, bundle);
		}else{
			showDemoDataTip();			
		}
	}
	
	private void showDemoDataTip(){
		alert(getResources().getString(R.string.demo_customer_list_tip));
	}
	
	/**
	 * Built lazily and set back to null on dismiss, so each showing inflates a fresh view;
	 * bindData reads it to reveal the view once customers are loaded.
	 */
	private View introductionPopView = null;
	private PopupWindow introductionPopupWindow;
	/**
	 * Shows the popup at the top right, 40 dp below the list's top edge on screen, and dims the
	 * whole window to alpha 0.4. Dismissing, by a tap on the view or outside, restores alpha 1 and
	 * clears the show-introduction preference again.
	 */
	private void popupIntroductionDialog(){
		
		if(introductionPopView == null){		
			introductionPopView = LayoutInflater.from(this).inflate(R.layout.customer_manager_introduction_dialog, null);
			introductionPopView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dismissPopMenu(introductionPopupWindow);	
				}
			});
		}
		if(introductionPopView != null){
			introductionPopupWindow = new PopupWindow(introductionPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int[] location = new int[2];	
			// location[1] is the list's top on screen, the base for the popup's y offset.
			listView.getLocationOnScreen(location);
			
			final  Window window = this.getWindow();
			
			introductionPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			introductionPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			introductionPopupWindow.setOutsideTouchable(true);
			introductionPopupWindow.setFocusable(true);
			introductionPopupWindow.update();
			introductionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams params1 = window.getAttributes();
					params1.alpha = 1f;
					window.setAttributes(params1);
					AccountPreferences accountPref = Application.getService(AccountPreferences.class);
					if(accountPref != null){
						accountPref.setShowIntroduction(false);
					}
					introductionPopView = null;
				}
			});
			
			WindowManager.LayoutParams params = window.getAttributes();
			params.alpha = 0.4f;
			window.setAttributes(params);
			introductionPopupWindow.showAtLocation(listView, Gravity.TOP | Gravity.RIGHT, 0, location[1] + Utils.dpToPx((Context)this, 40));
		}
	}
}
