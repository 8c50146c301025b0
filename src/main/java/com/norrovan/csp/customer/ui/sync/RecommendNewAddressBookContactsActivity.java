/*
 * Lists address-book contacts recommended for syncing into the app, with search, swipe-to-ignore
 * and an add action. Each onResume runs ReloadContactsTask, which reads raw contacts off the main
 * thread, sorts them by descending raw id, drops ignored, nameless and phoneless ones, and fills
 * pinyin fields. onPostExecute hands the result, plus the unbound and synced id lists, to the
 * adapter and toggles the empty view. mDataList keeps the full list, while the adapter may show a
 * search-filtered subset. Leaving records the highest raw contact id, and a success event opens a
 * dialog for the new contact.
 */
package com.norrovan.csp.customer.ui.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norrovan.core.utils.PinyinHelper;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.synccontact.AddressBookAccessor;
import com.norrovan.csp.customer.synccontact.RawContactItem;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.WebViewActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.SyncContactToApp;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.swipemenu.RefreshSwipeMenuListView;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenu;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuCreator;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuItem;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class RecommendNewAddressBookContactsActivity extends BaseActivity {

	private static final String TAG = "RecommendNewAddressBookContactsActivity";

	/**
	 * Filled by the ViewInjector during ButterKnife.inject in onCreate, so these fields are null
	 * before that call and init has to run after it.
	 */
	View mEmptyView;
	CustomerTitleTextView commonViewTitle;
	CustomerTitleBackButton commonViewLeftBtn;
	CustomerTitleAddButton commonViewRightBtn;
	RefreshSwipeMenuListView list;
	EditText searchContact;
	ImageView delSearch;

	private RecommendNewAddressBookContactsAdapter adapter;
	private Context mContext;
	private Dialog dialog;
	/**
	 * Full list from the last reload; search and ignore build the adapter's list from it rather
	 * than from what is on screen.
	 */
	private ArrayList<RawContactItem> mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_find_new_abcontacts);
		ButterKnife.inject(this);
		// Registration lets onEventMainThread receive events; onDestroy unregisters it, pairing
		// each create with one destroy.
		EventBus.getDefault().register(this);
		mContext = this;
		mDataList = new ArrayList<RawContactItem>();
		init();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	class ReloadContactsTask extends
			AsyncTask<Integer, Integer, List<RawContactItem>> {

		@Override
		protected List<RawContactItem> doInBackground(Integer... arg0) {

			List<RawContactItem> list = null;
			try {
				Collection<RawContactItem> c = SyncABContactManager.getInstance(mContext).getRawContactItems();
				List<RawContactItem> sourceList = new ArrayList<RawContactItem>();
				sourceList.addAll(c);
				// Sort orders by descending rawId, so higher raw ids come first.
				Collections.sort(sourceList, new Sort());

				list = new ArrayList<RawContactItem>();

				Set<Long> ignoredIds = SyncABContactManager.getInstance(mContext).getIgnoredRecommendIds();

				for (RawContactItem rawContact : sourceList) {
					if (!ignoredIds.contains(rawContact.rawId) // 非忽略的
							&& !TextUtils.isEmpty(rawContact.name) // 有名字的
							&& (rawContact.phones != null && rawContact.phones.size() > 0)) { // 有电话号码的
						list.add(rawContact);
					}
					// These assignments sit outside the condition, so pinyin is filled for every
					// contact read, including the ones left out of the result.
					rawContact.simpleSpell = PinyinHelper.getShortPinyin(
							rawContact.name, true);
					rawContact.fullSpell = PinyinHelper.getFullPinyin(
							rawContact.name, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				SyncToolUtils.onSyncError();
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<RawContactItem> result) {
			super.onPostExecute(result);
			// Both id lists are fetched on the main thread after the background work, and they are
			// set before setDataList so the refreshed rows see them.
			List<Long> recommendRawContactIds = SyncABContactManager.getInstance(mContext).getUnboundRawContactIds();
			List<Long> syncRawContactIds = SyncABContactManager.getInstance(mContext).getSyncRawContactIds();
			adapter.setRecommendRawContactIds(recommendRawContactIds);
			adapter.setHasImportRawContactIds(syncRawContactIds);
			hideDialog();
			// The whole list is cleared before the result is added; a null result leaves it empty
			// and shows the empty view.
			mDataList.clear();
			if (result != null) {
				mDataList.addAll(result);
			}
			adapter.setDataList(mDataList);
			if (mDataList.size() <= 0) {
				showEmptyView();
			} else {
				hideEmptyView();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, not only on first creation.
		new ReloadContactsTask().execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelMessages();
		setMaxContactId();
	}
	
	/**
	 * Saves the address book's last raw contact id as the highest synced id. Failures are only
	 * reported through SyncToolUtils.onSyncError and do not stop the screen from closing.
	 */
	private void setMaxContactId() {
		try {
			long maxId = AddressBookAccessor.getInstance(mContext).getLastRawContactId();
			SyncABContactManager.getInstance(mContext).saveMaxSyncedId(maxId);
		} catch(Exception e) {
			e.printStackTrace();
			SyncToolUtils.onSyncError();
		}
	}

	private void init() {
		commonViewTitle.setText(R.string.sync_new_contact);
		commonViewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelMessages();
				setMaxContactId();
				// The Handler is created on the UI thread, so after 100 ms the soft keyboard is
				// hidden and the activity finishes on the main looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setSoftInputHidden();
						finish();
					}
				},100);
			}
		});
		
		commonViewRightBtn.setVisibility(View.VISIBLE);
		commonViewRightBtn.setImageResource(R.drawable.help_icon);
		commonViewRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "click-new-contact-information");
				if(!isNetWorkOk()) {
					alert(getString(R.string.no_net_error));
					return;
				}
				
				Intent intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				// Opens the help page in WebViewActivity; the network check above returns early
				// with an alert when offline.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("page_title", "通讯录同步到管家说明");
				intent.putExtra("page_url", AppURLMapper.getIBaseUrl() + "/syncInfo?id=1");
				intent.putExtra("hide_right_button", true);
				startActivity(intent);
			}
		});

		// Shown at the end of init and dismissed in onPostExecute after each reload.
		dialog = Utils.createLoadingDialog(mContext, true);

		adapter = new RecommendNewAddressBookContactsAdapter(mContext);
		adapter
				.setSelectButtonListner(new RecommendNewAddressBookContactsAdapter.SelectButtonListner() {
					@Override
					public void addButtonClick(
							RawContactItem rawContactItem) {
						syncContact(rawContactItem);
					}
				});

		// Pull-to-load and pull-to-refresh are off, so the list reloads only through onResume.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);

		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// set item title
				deleteItem.setTitle(getString(R.string.delete_customer_text));
				// set item title color
				deleteItem.setTitleColor(Color.WHITE);
				// set item title fontsize
				deleteItem.setTitleSize(14);
				// set item background
				deleteItem.setBackground(new ColorDrawable(0xFFF64947));
				// set item width
				deleteItem.setWidth(dp2px(60));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		list.setMenuCreator(creator);
		
		list.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0: // 忽略
					// position indexes the list the adapter shows, which may be filtered by the
					// search text.
					RawContactItem contact = (RawContactItem) adapter.getItem(position);
					// The ignored id is saved so later reloads drop this contact. The contact is
					// then removed from the full list, and the adapter is refilled with the
					// current search text applied again.
					SyncABContactManager.getInstance(mContext).addIgnoredRecommendId(contact.rawId);
					mDataList.remove(contact);
					adapter.setDataList(SyncToolUtils.filterContacts(mDataList, searchContact.getText().toString().trim()));
					break;
				default:
					break;
				}
			}
		});
		
		list.setAdapter(adapter);

		searchContact.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String search = s.toString();
				if (TextUtils.isEmpty(search)) {
					delSearch.setVisibility(View.INVISIBLE);
				} else {
					delSearch.setVisibility(View.VISIBLE);
				}
				// Each edit filters the full mDataList rather than the subset shown, so deleting
				// characters widens the results again.
				List<RawContactItem> result = SyncToolUtils.filterContacts(mDataList, search.trim());
				adapter.setDataList(result);
			}
		});
		
		// The field starts unfocusable so it does not take focus when the screen opens. The first
		// touch makes it focusable and requests focus, and returning false lets the EditText
		// handle the touch normally.
		searchContact.setFocusable(false);
		searchContact.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				searchContact.setFocusable(true);
				searchContact.setFocusableInTouchMode(true);
				searchContact.requestFocus();
				return false;
			}
		});
		
		delSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text triggers afterTextChanged, which hides this button and
				// restores the full list.
				searchContact.setText("");
			}
		});
		
		showDialog();
	}

	public void onEventMainThread(Event event) {
		// Only events named "Event.syncContactToAppSuccess", matched case-insensitively, are
		// handled; the value from getTimestamp is passed on as the contact id.
		if(event.getName().equalsIgnoreCase("Event.syncContactToAppSuccess")) {
			long contactId = event.getTimestamp();
			SyncContactToApp.showGotoDetailDialog(this, list, contactId);
		}
	}

	private void syncContact(final RawContactItem rci) {
		MobclickAgent.onEvent(mContext, "click-new-contact-add");
		Utils.syncContactToApp(this, rci.rawId);
	}

	/**
	 * Raw Comparator that casts both sides to RawContactItem and returns 1 when the first rawId is
	 * smaller, so raw ids 3 and 9 sort as 9, 3. If either argument is null, it returns 0.
	 */
	class Sort implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			int result = 0;
			if (arg0 != null && arg1 != null) {
				final RawContactItem first = (RawContactItem) arg0;
				final RawContactItem second = (RawContactItem) arg1;
				result = first.rawId < second.rawId ? 1:-1;
			}
			return result;
		}
	}

	/**
	 * Converts density-independent pixels using the display metrics; at density 2.0, 60 dp becomes
	 * 120 px, and the cast truncates any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void showEmptyView() {
		list.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	private void hideEmptyView() {
		list.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}

	private void showDialog() {
		
		try {
			dialog.show();
		} catch (Exception e) {}
		
		dialog.show();
	}

	private void hideDialog() {
		// Exceptions from dismiss are swallowed, so onPostExecute goes on to fill the list even
		// when the dialog cannot be dismissed.
		try {
			dialog.dismiss();
		} catch (Exception e) {}
	}
}
