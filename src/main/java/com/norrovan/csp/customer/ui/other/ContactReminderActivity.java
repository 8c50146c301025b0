/*
 * Shows a searchable list of contact reminders with a swipe menu on each row. The list is fed by a
 * view model and a save model, both of which report back to the activity through FINISHED and
 * FAILED UI signals. onCreate sets the layout, injects the views and wires every listener in
 * initView, then loadData starts the first reload. doSuccess and doFail bind the adapter and
 * switch between the loading, content and empty panes. Opening settings takes two steps: the title
 * button sets needSwitch and refetches the settings, and the save model's reply then starts the
 * setting screen. lastCustomerId remembers the customer last acted on, so onResume can refresh
 * just that row in the background.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.ContactReminderAdapter;
import com.norrovan.csp.customer.data.ContactReminderItem;
import com.norrovan.csp.customer.logical.CustomerHelper;
import com.norrovan.csp.customer.model.ContactReminderSaveModel;
import com.norrovan.csp.customer.model.ContactReminderViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.SwipeMenuListener;
import com.norrovan.csp.customer.view.swipemenu.RefreshSwipeMenuListView;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenu;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuCreator;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuItem;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuLayout;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuView;
import com.umeng.analytics.MobclickAgent;

public class ContactReminderActivity extends BaseActivity {
	/**
	 * Request code for the setting screen; onActivityResult reloads the list only when this code
	 * comes back with RESULT_OK.
	 */
	private static final int REQUEST_SETTING = 1;
	private ContactReminderAdapter adapter;
	private Context context;
	/**
	 * -1 means no row is waiting to be refreshed. Menu and item clicks set it, onResume checks it,
	 * and the background task puts it back to -1 after a load that throws nothing.
	 */
	private long lastCustomerId = -1;
	private ContactReminderViewModel contactReminderViewModel;
	private ContactReminderSaveModel contactReminderSaveModel;
	/**
	 * True only between a settings-button click and the save model's reply. It decides whether
	 * that reply opens the settings screen or merely may reload the list.
	 */
	private boolean needSwitch = false;
	/**
	 * Loading dialog shown while settings are fetched after a button click; doSuccess or doFail
	 * dismiss it only while needSwitch is set.
	 */
	private Dialog dialog;

	/** Butterknife View Injection **/
	CustomerTitleTextView commonEditTitle;
	CustomerTitleBackButton commonEditLeftBtn;
	CustomerTitleSaveTextView commonEditRightBtn;
	EditText search;
	ImageView delSearch;
	RelativeLayout searchBar;

	RefreshSwipeMenuListView listView;
	LinearLayout contentView;
	RelativeLayout emptyView;
	RelativeLayout loadingView;
	TextView emptyText;
	ImageView listEmptyIco;
	View rootLayout;

	/**
	 * Kept as fields so the close handlers and dismissPopMenu can reach the popup that is showing.
	 */
	private PopupWindow introductionPopupWindow;
	private PopupWindow settingIntroductionPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_reminder_activity);
		context = this;
		// Must follow setContentView, because the views are looked up in that layout, and must
		// precede initView, which uses them.
		ButterKnife.inject(this);
		initView();
		// Runs after initView because it needs the view model created there.
		loadData();
	}

	private void initView() {
		commonEditTitle.setText("联络提醒");
		commonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// finish runs 100 ms after the click, after the soft keyboard has been hidden.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setSoftInputHidden();
						finish();
					}
				}, 100);
			}
		});

		dialog = Utils.createLoadingDialog(this, true);
		contactReminderSaveModel = new ContactReminderSaveModel(this);
		// Registers the activity so that the save model's signals reach doSuccess and doFail.
		contactReminderSaveModel.addObserver(this);
		// prefetch setting
		contactReminderSaveModel.fetchReminderSettings();

		// This label may be replaced by a help icon at the end of initView, depending on
		// isReminderSettingEnabled.
		commonEditRightBtn.setText("设置");
		commonEditRightBtn.setVisibility(View.VISIBLE);
		commonEditRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(ContactReminderActivity.this, "click-contact-reminder-setting");
				if (isNetWorkOk()) {
					dialog.show();
					// needSwitch is set before the fetch so that the signal answering this fetch
					// opens the settings screen. When offline, only the alert is shown and
					// needSwitch stays false.
					needSwitch = true;
					contactReminderSaveModel.fetchReminderSettings();
				} else {
					alert(getString(R.string.no_net_error));
				}
			}
		});

		contactReminderViewModel = new ContactReminderViewModel(context);
		contactReminderViewModel.addObserver(context);
		adapter = new ContactReminderAdapter(this);
		listView.setAdapter(adapter);
		// Pull-to-load and pull-to-refresh are both off; the list only refreshes through reload2.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "phone call" item
				SwipeMenuItem callCustomerItem = new SwipeMenuItem(context);
				callCustomerItem.setTitle(getString(R.string.call_phone));
				callCustomerItem.setTitleColor(Color.WHITE);
				callCustomerItem.setTitleSize(14);
				callCustomerItem.setBackground(new ColorDrawable(0xffcbcbcb));
				// Each button is 60 dp wide; on a screen of density 3.0, dp2px(60) gives 180 px.
				callCustomerItem.setWidth(dp2px(60));
				// add to menu
				menu.addMenuItem(callCustomerItem);

				// create "add record" item
				SwipeMenuItem recordItem = new SwipeMenuItem(context);
				recordItem.setTitle("+跟进");
				recordItem.setTitleColor(Color.WHITE);
				recordItem.setTitleSize(14);
				recordItem.setBackground(new ColorDrawable(0xffffb71e));
				recordItem.setWidth(dp2px(60));
				// add to menu
				menu.addMenuItem(recordItem);

				// create "add todo" item
				SwipeMenuItem todoItem = new SwipeMenuItem(context);
				todoItem.setTitle("+待办");
				todoItem.setTitleColor(Color.WHITE);
				todoItem.setTitleSize(14);
				todoItem.setBackground(new ColorDrawable(0xff18b4ed));
				todoItem.setWidth(dp2px(60));
				// add to menu
				menu.addMenuItem(todoItem);
			}
		};

		listView.setMenuCreator(menuCreator);

		listView.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// getItemId returns 0 for a position at or past the adapter's count.
				long customerId = getItemId(position);
				lastCustomerId = customerId;
				switch (index) {
					// phone call
					case 0:
						CustomerHelper.showPhoneCallDialog(context, customerId);
						break;
					// add work record
					case 1:
						addRecord(customerId);
						break;
					// add todo
					case 2:
						addTodo(customerId);
				}
			}
		});

		listView.setSwipeMenuListener(new SwipeMenuListener() {
			@Override
			public void onGetView(SwipeMenuLayout swipeMenuLayout, int position) {
				try {
					// An out-of-range position or a failed cast is caught below and only printed,
					// which leaves the menu as it was.
					ContactReminderItem contactReminderItem = (ContactReminderItem) adapter
							.getItems().get(position);
					SwipeMenuView menuView = swipeMenuLayout.getMenuView();
					// the first menu item is the phone call
					if (!contactReminderItem.isActive) {
						menuView.getChildAt(0).setVisibility(View.GONE);
					} else {
						menuView.getChildAt(0).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactReminderItem item = (ContactReminderItem) parent.getAdapter().getItem(position);
				// A position with no item does nothing and leaves lastCustomerId unchanged.
				if (item != null) {
					lastCustomerId = item.id;
					gotoCustomerDetail(item.id);
				}
			}
		});

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the field rather than s and trims it, so input made only of spaces
				// searches with an empty keyword and hides the clear button. Every text change
				// triggers a reload.
				String strSearch = search.getText().toString().trim();
				searchKeyword(strSearch);
				if (strSearch.length() > 0) {
					delSearch.setVisibility(View.VISIBLE);
				} else {
					delSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		delSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which reloads with an empty keyword and
				// hides this button.
				search.setText("");
			}
		});

		// introduction
		if (Application.getInstance().isIntroPending()) {
			// The intro popup is shown 100 ms later, and only if the activity is not finishing by
			// then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (!isFinishing()) {
							popupIntroductionDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 100);
		}
		// With reminder settings enabled, the button shows text and no icon. Otherwise it shows
		// only the help icon, whose bounds must be set because setCompoundDrawables draws a
		// drawable within its own bounds.
		if (Application.getInstance().isReminderSettingEnabled()) {
			commonEditRightBtn.setText("设置");
			commonEditRightBtn.setCompoundDrawables(null,null,null,null);
		} else {
			commonEditRightBtn.setText("");
			Drawable drawable = getResources().getDrawable(R.drawable.help_icon);
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				commonEditRightBtn.setCompoundDrawables(drawable,null,null,null);
			}
		}
	}

	private void searchKeyword(String keyword) {
		// Both branches reload; an empty or null keyword is stored as an empty string.
		if (TextUtils.isEmpty(keyword)) {
			contactReminderViewModel.setSearchKeyword("");
			contactReminderViewModel.reload2();
		} else {
			contactReminderViewModel.setSearchKeyword(keyword);
			contactReminderViewModel.reload2();
		}
	}

	private void addRecord(long customerId){
		CustomerHelper.openWorkRecordAdd(context, customerId);
	}

	private void addTodo(long customerId){
		CustomerHelper.openTodoNew(context, customerId);
	}

	private void gotoCustomerDetail(long customerId){
		CustomerHelper.openCustomerDetail(context, customerId);
	}

	/**
	 * Returns 0 instead of throwing when the position is at or past the adapter's count.
	 */
	private long getItemId(int position) {
		if (position < adapter.getCount()) {
			return ((ContactReminderItem)adapter.getItem(position)).id;
		}
		return 0;
	}

	/**
	 * The cast truncates; for example, 45 dp at density 1.5 is 67.5 and becomes 67 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void loadData() {
		// The loading pane stays up until a signal arrives and bindData picks the content or empty
		// pane.
		showLoadingView();
		contactReminderViewModel.reload2();
	}

	private void showLoadingView() {
		contentView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	private void setEmptyView() {
		if (adapter.getCount() > 0) {
			showContentView();
		} else {
			showEmptyView();
		}
	}

	private void showEmptyView() {
		contentView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		// With no keyword, the empty pane shows the no-data text and icon. With a keyword, it
		// shows the filter error message and the search icon.
		if (TextUtils.isEmpty(contactReminderViewModel.getSearchKeyword())) {
			emptyText.setText("勤劳的人这里都是空的");
			listEmptyIco.setImageResource(R.drawable.icon_empty_nodata);
		} else {
			emptyText.setText(getString(R.string.filter_error_message));
			listEmptyIco.setImageResource(R.drawable.icon_empty_search);
		}
	}

	private void showContentView() {
		contentView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSuccess(UISignal uiSignal) {
		// The title shows the item count; for example, 5 items put "(5)" after the title text.
		if (uiSignal.getSource() instanceof ContactReminderViewModel) {
			bindData();
			commonEditTitle.setText(String.format("联络提醒(%s)", ""
					+ adapter.getCount()));
		}
		// A save-model signal with a non-null object either opens settings, when the button asked
		// for it, or reloads the list when the object is Boolean true. The cast assumes the object
		// is a Boolean.
		if (uiSignal.getSource() instanceof ContactReminderSaveModel && uiSignal.getObject() != null) {
			if (needSwitch) {
				needSwitch = false;
				dialog.dismiss();
				// Uses REQUEST_SETTING so that a RESULT_OK return reloads the list in
				// onActivityResult.
				startForresultActivity(REQUEST_SETTING, ContactReminderSettingActivity.class, new Bundle());
			} else {
				if ((Boolean) uiSignal.getObject()) {
					contactReminderViewModel.reload2();
				}
			}
		}
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doFail(UISignal uiSignal) {
		if (uiSignal.getSource() instanceof ContactReminderViewModel) {
			alert(contactReminderViewModel.getGroupKey());
			// Binds whatever items the view model holds, so the loading pane is replaced even
			// after a failure.
			bindData();
		}
		// Save-model failures are reported only when the button started the fetch; a failed
		// prefetch shows nothing.
		if (uiSignal.getSource() instanceof ContactReminderSaveModel && needSwitch) {
			needSwitch = false;
			dialog.dismiss();
			alert(contactReminderSaveModel.getErrorMessage());
		}
	}

	/**
	 * Replaces the adapter's items with the view model's items, then picks the pane from the new
	 * count.
	 */
	private void bindData() {
		adapter.setItems(contactReminderViewModel.getItems());
		setEmptyView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SETTING) {
				contactReminderViewModel.reload2();
			}
		}
	}

	private void popupIntroductionDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.contact_remind_introduction_dialog, null);
		if (view != null) {
			Button closeButton = (Button) view.findViewById(R.id.closeButton);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPopMenu(introductionPopupWindow);
				}
			});
			// Full-screen popup; its close button dismisses it, which runs the dismiss listener
			// below.
			introductionPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			introductionPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			introductionPopupWindow.setOutsideTouchable(true);
			introductionPopupWindow.setFocusable(true);
			introductionPopupWindow.update();
			// On dismiss, the intro flag is cleared. If settings are enabled, the button goes back
			// to text, and a pending setting intro is chained 500 ms later if the activity is not
			// finishing.
			introductionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// record that a user read the tips
					Application.getInstance().setIntroPending(false);

					if (Application.getInstance().isReminderSettingEnabled()) {
						commonEditRightBtn.setText("设置");
						commonEditRightBtn.setCompoundDrawables(null,null,null,null);
						if (Application.getInstance().isSettingIntroPending()) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										if (!isFinishing()) {
											popupSettingIntroductionDialog();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 500);
						}
					}
				}
			});
			// Centered on rootLayout.
			introductionPopupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
		}
	}

	private void popupSettingIntroductionDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.contact_remind_setting_introduction_dialog, null);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPopMenu(settingIntroductionPopupWindow);
				}
			});
			settingIntroductionPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			settingIntroductionPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			// A background drawable is set because PopupWindow needs one on older platform
			// versions for outside touches to dismiss it.
			settingIntroductionPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			settingIntroductionPopupWindow.setOutsideTouchable(true);
			settingIntroductionPopupWindow.setFocusable(true);
			settingIntroductionPopupWindow.update();
			settingIntroductionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// record that a user read the tips
					Application.getInstance().setSettingIntroPending(false);
				}
			});
			// Measured with UNSPECIFIED specs to get the view's natural width before it is shown,
			// since a WRAP_CONTENT popup has no size yet.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
					.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int width = view.getMeasuredWidth();
			// With a width of 300 px at density 2, the x offset is -300 + 90 = -210 px, so the
			// popup extends left of the button. The y offset of -26 px lifts it 13 dp over the
			// button.
			settingIntroductionPopupWindow .showAsDropDown(commonEditRightBtn, -width + Utils.dipToPx(this, 45),
					-Utils.dipToPx(this, 13));
		}
	}

	/**
	 * Dismisses only a popup that exists and is showing; popups never opened are still null here.
	 */
	private void dismissPopMenu(PopupWindow pop) {
		if (pop != null) {
			if (pop.isShowing()){
				pop.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only when a row was opened or acted on since the last refresh.
		if (lastCustomerId != -1) {
			new LoadItemAsyncTask().execute();
		}
	}

	class LoadItemAsyncTask extends AsyncTask<Void, Void, ContactReminderItem>{

		@Override
		protected void onPostExecute(ContactReminderItem contactReminderItem) {
			super.onPostExecute(contactReminderItem);
			if (contactReminderItem != null) {
				adapter.updateItem(contactReminderItem);
			}
		}

		@Override
		protected ContactReminderItem doInBackground(Void... voids) {
			ContactReminderItem item = null;
			try {
				item = contactReminderViewModel.loadReminderItem(lastCustomerId);
				lastCustomerId = -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return item;
		}
	}


}
