/*
 * Shows a customer's contacts in a pull-to-refresh list backed by ContactListViewModel, inside an
 * inflated layout that callers obtain through getView. loadData clears the list and asks the view
 * model for the first page. The view model's FINISHED and FAILED signals arrive at loadComplete
 * and loadFailed, which stop the list indicators and call bindData to copy the items into the
 * adapter. Pulling down starts a sync and pulling up requests the next page. Taps and the
 * add/import buttons open other activities, and removeItem, reloadItem and addItem patch a single
 * contact without reloading.
 */
package com.norrovan.csp.customer.ui.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.ContactCardAdapter;
import com.norrovan.csp.customer.data.ContactListItem;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.ContactListViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.XListView;

import java.util.ArrayList;

public class CustomerDetailContactView extends View {

	private final Context mCtx;

	private View view;

	private final LayoutInflater mInflater;

	private View contact_Empty_View;
	private Button contact_add;
	private Button contact_import;

	private final ContactListViewModel viewModel;

	private XListView listView;

	private ContactCardAdapter mAdapter;

	private View headView;

	private View contactDetailTip;

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

	}

	public CustomerDetailContactView signalTarget() {
		return this;
	}

	/**
	 * Runs after a page request from loadData or LoadContactNext completes; both list indicators
	 * are stopped before the rebind.
	 */
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void loadComplete(UISignal sign) {
		listView.stopRefresh();
		listView.stopLoadMore();
		bindData();
	}

	/**
	 * On failure the list still rebinds whatever items the view model holds; a message built from
	 * the search key is shown only when that key has text.
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void loadFailed(UISignal sign) {
		listView.stopRefresh();
		listView.stopLoadMore();
		bindData();
		if (Utils.hasText(viewModel.getSearchKey())) {
			Utils.showMessage(this.mCtx, viewModel.getSearchKey());
		}
	}

	/**
	 * Copies the view model's items into the adapter, then enables pull-up loading only while more
	 * pages remain. LoadContactNext turns it off before each request, so this is where it comes
	 * back on.
	 */
	private void bindData() {
		mAdapter.setContactItems(viewModel.getItems());
		mAdapter.notifyDataSetChanged();
		if (!viewModel.isHasMore()) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		setEmptyView();
		// setEmptyView has just shown contact_Empty_View from the same item count, so any empty
		// view attached to the list itself is hidden and the first-use tip stays off.
		if (viewModel.getItems().size() <= 0) {
			if (listView.getEmptyView() != null) {
				listView.getEmptyView().setVisibility(View.GONE);
			}
			contactDetailTip.setVisibility(View.GONE);
		} else {
			// The tip shows only once the user has never opened a contact detail and the
			// "addContact" flag is still true. OPENED_DETAIL defaults to false and "addContact"
			// to true when unset.
			if (!Application.getAccountPreferences().getBoolean(OPENED_DETAIL, false)
					&& Application.getAccountPreferences().getBoolean(
							"addContact", true)) {
				contactDetailTip.setVisibility(View.VISIBLE);
			} else {
				contactDetailTip.setVisibility(View.GONE);
			}
		}

	}

	public View getView() {
		return this.view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * init must run before onClickLister, because the listeners are attached to listView, which
	 * init looks up.
	 */
	public CustomerDetailContactView(Context context) {
		super(context);
		mCtx = context;
		viewModel = new ContactListViewModel(mCtx);
		viewModel.addObserver(this);
		mInflater = LayoutInflater.from(mCtx);
		// Inflated without a parent, so it is not attached anywhere here; the caller adds
		// getView() to its own hierarchy.
		view = mInflater.inflate(R.layout.customer_contact, null);
		init(view);
		onClickLister();

	}

	/**
	 * Extras are copied only when a bundle is given.
	 */
	private void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent();
		intent.setClass(mCtx, cls);

		if (extras != null) {
			intent.putExtras(extras);
		}

		mCtx.startActivity(intent);
	}

	private void onClickLister() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long itemId) {
				// A null item is ignored. Otherwise OPENED_DETAIL is saved as true so that
				// bindData stops showing the tip, the tip is hidden at once, and the contact id is
				// passed under "contact".
				Object object = (Object) parent.getAdapter().getItem(position);
				if (object != null) {
					ContactListItem item = (ContactListItem) object;

					Application.getAccountPreferences().putBoolean(OPENED_DETAIL, true,
							true);
					contactDetailTip.setVisibility(View.GONE);

					Bundle bundle = new Bundle();
					bundle.putLong("contact", item.id);
					startActivity(ContactDetailActivity.class, bundle);
				}
			}
		});
		// Pull-down runs a non-silent sync instead of reloading a page; pull-up requests the next
		// page.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 同步数据
				syncLoad(false);
			}

			@Override
			public void onLoadMore() {
				LoadContactNext();

			}
		});
	}

	/**
	 * Preference key that is set true on the first contact tap and read by bindData with default
	 * false.
	 */
	private static final String OPENED_DETAIL = "openedDetail";

	/**
	 * The adapter starts with whatever items the view model holds now, and pull-up loading stays
	 * off until bindData sees more pages.
	 */
	private void init(View view) {
		mAdapter = new ContactCardAdapter(mCtx);
		mAdapter.setContactItems(viewModel.getItems());
		listView = (XListView) view.findViewById(R.id.content_listview);
		headView = LayoutInflater.from(mCtx).inflate(R.layout.add_contact_header, null);
		listView.setAdapter(mAdapter);
		listView.setPullLoadEnable(false);

		contact_Empty_View = view.findViewById(R.id.customer_contact_emtpy_view);
		contact_add = (Button) view.findViewById(R.id.contact_empty_add);
		contact_import = (Button) view.findViewById(R.id.contact_empty_import);
		contact_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addContact();
			}
		});
		contact_import.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoImportContact();
			}
		});
		initHeadView(this.headView);
		// Giving the placeholder a click listener makes it clickable, so taps on it do not fall
		// through to views beneath.
		contact_Empty_View.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("View","contact_Empty_View click");
			}
		});
		contactDetailTip = view.findViewById(R.id.contactDetailTip);
	}
	
	/**
	 * 从手机导入联系人
	 */
	private void gotoImportContact(){
		// The id goes under "customerId", while addContact puts the same value under "customer";
		// each key has to match what its target activity reads.
		Bundle bundle = new Bundle();
		bundle.putLong("customerId", viewModel.getCustomerId());
		startActivity(ImportContactFromLocalActivity.class, bundle);
	}

	// 初始化headView
	private void initHeadView(View headView) {
		View addContact = headView.findViewById(R.id.add_new_contact);
		View importContact = headView.findViewById(R.id.import_contact);
		addContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addContact();
			}
		});
		importContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 从本机导入
				gotoImportContact();
			}
		});
	}
	
	/**
	 * 添加联系人
	 */
	private void addContact(){
		Bundle bundle = new Bundle();
		bundle.putLong("customer", viewModel.getCustomerId());
		startActivity(ContactAddActivity.class, bundle);
	}

	/**
	 * Turning pull-up off before the request stops a second pull from starting another page load
	 * while one is pending.
	 */
	private synchronized void LoadContactNext() {
		listView.setPullLoadEnable(false);
		viewModel.nextPage();
	}

	/**
	 * Selects the row before the removed one. Removing at index 4 selects 3, and any result below
	 * 1 ends at 0.
	 */
	public void removeItem(long rId) {
		int pos = mAdapter.removeItem(rId);
		pos--;
		if (pos < 0) {
			pos = 0;
		}
		listView.setSelection(pos);
		setEmptyView();

	}

	/**
	 * Takes a fresh copy from the view model and moves it to the top; a negative position from the
	 * adapter skips the selection.
	 */
	public void reloadItem(long rId) {
		ContactListItem item = viewModel.getContactItem(rId);

		if (item != null) {
			int pos = mAdapter.moveItemToTop(item);
			if (pos >= 0) {
				listView.setSelection(pos);
			}
		}
		setEmptyView();
	}

	public void addItem(long rId) {
		ContactListItem item = viewModel.getContactItem(rId);
		if (item != null) {
			mAdapter.addItem(item);
			listView.setSelection(0);
		}
		setEmptyView();
	}

	/**
	 * The old customer's contacts are cleared right away, and the customer id is set before
	 * firstPage is requested.
	 */
	public void loadData(long customer) {
		contact_Empty_View.setVisibility(View.INVISIBLE);
		mAdapter.setContactItems(new ArrayList());
		mAdapter.notifyDataSetChanged();
		viewModel.setCustomerId(customer);
		viewModel.firstPage();
	}

	// 同步数据
	private void syncLoad(boolean silent) {
		// Only the load-more indicator is stopped here; the refresh indicator stays until stopLoad
		// or a view-model signal stops it.
		listView.stopLoadMore();
		Sync.startSync(mCtx, silent);
	}

	/**
	 * Uses the adapter count rather than the view model's list, so single-item edits from
	 * removeItem and addItem are reflected.
	 */
	private void setEmptyView() {
		if (mAdapter.getCount() > 0) {
			contact_Empty_View.setVisibility(View.INVISIBLE);
		} else {
			contact_Empty_View.setVisibility(View.VISIBLE);
		}
	}

	public void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

}
