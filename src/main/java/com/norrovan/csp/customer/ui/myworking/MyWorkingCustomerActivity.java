/*
 * Shows the customers behind one indicator of a work report (new, followed-up or checked-in
 * customers) for a time range, optionally for another user. onCreate reads the range item,
 * indicator and user id from the intent extras and builds the title and list behaviour in
 * initView. It then creates the adapter and the view model, registers as an observer, and fills
 * the list. Later reloads arrive through reloadComplete. Typing in the search box filters through
 * the view model and re-feeds the adapter. Each row has a swipe menu for calling, adding a work
 * record or adding a to-do, and the call item is hidden for rows without a phone number.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.logical.CustomerHelper;
import com.norrovan.csp.customer.model.ContactCacheViewModel;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.myworking.model.MyWorkingCustomerViewModel;
import com.norrovan.csp.customer.ui.other.CustomerDetailActivity;
import com.norrovan.csp.customer.utils.DateTime;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.SwipeMenuListener;
import com.norrovan.csp.customer.view.swipemenu.RefreshSwipeMenuListView;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenu;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuCreator;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuItem;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuLayout;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWorkingCustomerActivity extends BaseActivity {

	/**
	 * Extra keys: "data" holds a serialized MyWorkingDataItem, "type" a
	 * MyWorkingReportIndicatorType and "userId" a string id, which may be absent.
	 */
	public static final String bundle_key_data = "data";
	public static final String bundle_key_type = "type";
	public static final String bundle_key_userId = "userId";
	private static final String TAG = "MyWorkingCustomerActivity";

	/**
	 * Chooses the word in the title and is passed to the view model to select which customers it
	 * lists.
	 */
	public enum MyWorkingReportIndicatorType {
		// 新增客户
		MyWorkingReportIndicatorNewCustomer,
		// 跟进客户
		MyWorkingReportIndicatorRecordCustomer,
		// 签到客户
		MyWorkingReportIndicatorCheckinCustomer
	}

	/**
	 * Filled by ButterKnife.inject in onCreate from the ids of my_working_customer_activity, so
	 * these are null before that call.
	 */
	CustomerTitleTextView commonViewTitle;
	CustomerTitleBackButton commonViewLeftBtn;
	CustomerTitleAddButton commonViewRightBtn;
	EditText searchContact;
	RelativeLayout searchBar;
	ImageView delSearch;
	RefreshSwipeMenuListView listView;
	RelativeLayout emptyView;

	private MyWorkingCustomerViewModel viewModel;
	private Context context;
	private MyWorkingCustomerAdapter adapter;
	private MyWorkingDataItem dataItem;
	private MyWorkingReportIndicatorType indicatorType;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_working_customer_activity);
		// Must follow setContentView because the views are looked up in the layout just inflated.
		ButterKnife.inject(this);
		context = this;
		// The intent must carry extras including the "data" item; a missing bundle or item makes
		// this line or initView throw.
		Bundle bundle = this.getIntent().getExtras();
		dataItem = (MyWorkingDataItem) bundle.getSerializable(bundle_key_data);
		indicatorType = (MyWorkingReportIndicatorType) bundle
				.get(bundle_key_type);
		userId = bundle.getString(bundle_key_userId);
		// Normalised to an empty string so initView can call length() and the view model never
		// receives null.
		if (userId == null) {
			userId = "";
		}
		// initView reads dataItem, indicatorType and userId, so those must be set first. Its
		// listeners use adapter and viewModel only when they fire later, after both are assigned
		// below.
		initView();

		adapter = new MyWorkingCustomerAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyWorkingCustomerDataItem itemData = (MyWorkingCustomerDataItem) parent
						.getAdapter().getItem(position);
				if (itemData != null) {
					// customerId is a string in the item; a non-numeric value throws
					// NumberFormatException here.
					gotoCustomerDetail(Long.parseLong(itemData.customerId));
				}
			}
		});
		viewModel = new MyWorkingCustomerViewModel(dataItem, indicatorType,
				userId);
		// Registering lets the view model's RELOADED signal reach reloadComplete.
		viewModel.addObserver(this);

		// refresh ui
		List<MyWorkingCustomerDataItem> list = viewModel.getDataList();
		adapter.setDataList(list);

		// show empty data
		if (list == null || list.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Ignores signals from any other source. A reload that returns an empty list changes only the
	 * adapter and leaves the empty view and search bar as they were.
	 */
	@AsUISignal(name = "signal.ViewModel.RELOADED")
	public void reloadComplete(UISignal uiSignal) {
		if (uiSignal.getSource() instanceof MyWorkingCustomerViewModel) {
			if (adapter != null) {
				List<MyWorkingCustomerDataItem> list = viewModel.getDataList();
				adapter.setDataList(list);
				if (list != null && list.size() > 0) {
					emptyView.setVisibility(View.GONE);
					searchBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Builds the title as "[user name ]indicator word(range)", for example "新增客户(" + formatted
	 * range + ")" when no user id was given. Then it wires the back button, swipe menu, search
	 * box, scroll handling and per-row menu visibility.
	 */
	private void initView() {
		// set title
		StringBuilder sb = new StringBuilder();
		if (userId.length() > 0) {
			// A non-numeric user id is ignored and the title simply omits the name; an unknown id
			// also leaves the name out.
			try {
				long uid = Long.parseLong(userId);
				User user = Utils.getInstance().getUserById(uid);
				if (user != null) {
					sb.append(user.name).append(" ");
				}
			} catch (NumberFormatException e) {
			}
		}
		if (indicatorType == MyWorkingReportIndicatorType.MyWorkingReportIndicatorNewCustomer) {
			sb.append("新增客户");
		} else if (indicatorType == MyWorkingReportIndicatorType.MyWorkingReportIndicatorRecordCustomer) {
			sb.append("跟进客户");
		} else if (indicatorType == MyWorkingReportIndicatorType.MyWorkingReportIndicatorCheckinCustomer) {
			sb.append("签到客户");
		}
		// dataItem must not be null; its range date and type decide the bracketed text.
		sb.append("(").append(DateTime.formatRange(dataItem.rangeDate, dataItem.timeRangeType))
				.append(")");
		commonViewTitle.setText(sb.toString());

		commonViewRightBtn.setVisibility(View.INVISIBLE);
		this.commonViewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Item order is a contract: index 0 is the call item, 1 adds a work record and 2 adds a
		// to-do. onMenuItemClick switches on these indexes, and onGetView hides child 0 as the
		// phone item. Each item is 60 dp wide.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem phoneItem = new SwipeMenuItem(context);
				phoneItem.setTitle(MyWorkingCustomerActivity.this.getString(R.string.call_phone));
				phoneItem.setTitleColor(Color.WHITE);
				phoneItem.setTitleSize(14);
				phoneItem.setBackground(new ColorDrawable(0xFFCBCBCB));
				phoneItem.setWidth((int) dp2px(60));
				menu.addMenuItem(phoneItem);

				SwipeMenuItem genJinItem = new SwipeMenuItem(context);
				genJinItem.setTitle("+跟进");
				genJinItem.setTitleColor(Color.WHITE);
				genJinItem.setTitleSize(14);
				genJinItem.setBackground(new ColorDrawable(0xFFFFB71E));
				genJinItem.setWidth((int) dp2px(60));
				menu.addMenuItem(genJinItem);

				SwipeMenuItem daiBanItem = new SwipeMenuItem(context);
				daiBanItem.setTitle("+待办");
				daiBanItem.setTitleColor(Color.WHITE);
				daiBanItem.setTitleSize(14);
				daiBanItem.setBackground(new ColorDrawable(0xFF18B4ED));
				daiBanItem.setWidth((int) dp2px(60));
				menu.addMenuItem(daiBanItem);
			}
		};

		// set creator
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setMenuCreator(creator);
		listView
				.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// getItemId yields 0 for a position beyond the adapter's count, and that 0
						// is then passed to the helper.
						long customerId = getItemId(position);
						switch (index) {
						// 电话
						case 0:
							CustomerHelper.showPhoneCallDialog(MyWorkingCustomerActivity.this, customerId);
							break;
						// 跟进
						case 1:
							CustomerHelper.openWorkRecordAdd(MyWorkingCustomerActivity.this,
									customerId);
							break;
						// 待办
						case 2:
							CustomerHelper.openTodoNew(MyWorkingCustomerActivity.this, customerId);
							break;
						}
					}
				});

		// Only afterTextChanged acts. It shows the clear icon while text exists, filters through
		// the view model and hands the filtered list to the adapter. The empty view is not updated
		// by searching.
		searchContact.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int j, int k) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String condition = editable.toString();
				if (TextUtils.isEmpty(condition)) {
					delSearch.setVisibility(View.INVISIBLE);
				} else {
					delSearch.setVisibility(View.VISIBLE);
				}
				viewModel.doSearch(editable.toString());
				adapter.setDataList(viewModel.getDataList());
			}
		});
		delSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides this icon and reruns the
				// search with an empty condition.
				searchContact.setText("");
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state, including the start of a drag, hides the keyboard.
				setSoftInputHidden();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Runs for every row view the list produces. Both branches set visibility because row
		// views are reused, so a call item hidden for one customer must be shown again for the
		// next. Any exception, such as a bad position, is printed and the row keeps its previous
		// state.
		listView.setSwipeMenuListener(new SwipeMenuListener() {

			@Override
			public void onGetView(SwipeMenuLayout view, int position) {
				try {
					MyWorkingCustomerDataItem itemData = (MyWorkingCustomerDataItem) adapter
							.getItem(position);
					SwipeMenuView menuView = view
							.getMenuView();
					// 电话号码
					if (!itemData.hasPhoneNumber) {
						menuView.getChildAt(0).setVisibility(
								View.GONE);
					} else {
						menuView.getChildAt(0).setVisibility(
								View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Collects the customer's own numbers labelled with the customer_label string, then the phone
	 * and mobile numbers of each cached contact, labelled with the contact's name. Order is the
	 * customer first, then contacts in query order, with phone before mobile for each. An unknown
	 * customer gives an empty list.
	 */
	private List<EnumValue> getPhoneList(long customerId) {

		CustomerV3 customer = Utils.getInstance().getCustomerById(customerId);
		List<EnumValue> list = new ArrayList<EnumValue>();
		if (customer != null) {
			String org = customer.phone;
			if (Utils.isNotEmpty(org)) {
				list.addAll(wrapDataList(SyncToolUtils.splitPhones(org),
						getString(R.string.customer_label)));
			}
			Map<String, Object> map = new HashMap<String, Object>();

			// The contact cache is queried with a map filtering on this customer's id.
			map.put("customer", customer.id);
			ContactCacheViewModel contactModel = new ContactCacheViewModel(
					context);
			List<ContactV3> result = contactModel.queryContacts(0, map);
			if (result != null) {
				int size = result.size();
				for (int i = 0; i < size; i++) {
					ContactV3 contact = result.get(i);
					if (Utils.isNotEmpty(contact.phone)) {
						list.addAll(wrapDataList(
								SyncToolUtils.splitPhones(contact.phone),
								contact.name));
					}
					if (Utils.isNotEmpty(contact.mobile)) {
						list.addAll(wrapDataList(
								SyncToolUtils.splitPhones(contact.mobile),
								contact.name));
					}
				}
			}
		}
		return list;

	}

	/**
	 * Produces one EnumValue per number, with name holding the owner and label holding the number.
	 * For example, ["123", "456"] with "Li" gives two values both named "Li". An empty list gives
	 * an empty result.
	 */
	private List<EnumValue> wrapDataList(List<String> phones, String contactName) {
		List<EnumValue> result = new ArrayList<EnumValue>();

		for (String phone : phones) {
			EnumValue ev = new EnumValue();
			ev.name = contactName;
			ev.label = phone;

			result.add(ev);
		}
		return result;
	}

	/**
	 * dp转像素
	 */
	private int dp2px(int px) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px,
				getResources().getDisplayMetrics());
	}

	/**
	 * Maps a list position to a customer id by parsing the item's string id. A position at or past
	 * the count gives 0, while a negative position is not checked. The local dataItem hides the
	 * field of the same name and leaves it untouched.
	 */
	private long getItemId(int position) {
		if (position < adapter.getCount()) {
			MyWorkingCustomerDataItem dataItem = (MyWorkingCustomerDataItem) adapter
					.getItem(position);
			return Long.parseLong(dataItem.customerId);
		}
		return 0;
	}

	private void gotoCustomerDetail(long id) {
		Bundle bundle = new Bundle();
		// CustomerDetailActivity receives the id as a long under the key "customer".
		bundle.putLong("customer", id);
		Intent intent = new Intent(context, CustomerDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
