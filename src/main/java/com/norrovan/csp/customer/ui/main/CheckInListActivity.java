/*
 * Shows the check-in record list: a searchable, filterable list grouped into date sections, backed
 * by CheckInListViewModel and CheckInAdapter. onCreate only inflates the layout, injects views and
 * registers with EventBus. init runs from the first onResume after a 50 ms timer and builds the
 * view models, listeners and adapter. Keyword, tag and owner filters are written into the view
 * model and the first page is reloaded. The view models answer through the FINISHED/FAILED UI
 * signals, which rebind the list, or open the add screen after a server-time fetch. EventBus
 * events from sync and from check-in edits reload or patch the list.
 */
package com.norrovan.csp.customer.ui.main;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.CheckInAdapter;
import com.norrovan.csp.customer.adapter.PopMenuListAdapter;
import com.norrovan.csp.customer.data.CheckInListItem;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.CheckInListViewModel;
import com.norrovan.csp.customer.model.ServerTimeViewModel;
import com.norrovan.csp.customer.module.UserListView;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.SetWorkTimeActivity;
import com.norrovan.csp.customer.ui.other.CheckInActivity;
import com.norrovan.csp.customer.ui.other.CheckInDetailActivity;
import com.norrovan.csp.customer.utils.Preferences;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.XListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @功能描述: 签到记录主界面
 */
public class CheckInListActivity extends BaseActivity {

	private static final String TAG = "CustomerManager";

	EditText searchText;
	ImageView delSearch;
	TextView dateView;
	ImageView commonHomeHeaderOverflowImg;
	ImageView search_bar_btn;
	TextView title_tv;
	ViewStub emtpy_view;
	ViewStub filter_emtpy_view;// 筛选条件后的无数据提示界面
	XListView listView;

	private Context mCtx;
	private CheckInListViewModel viewModel;
	private ServerTimeViewModel serverTimeViewModel;
	private CheckInAdapter mAdapter;
	/**
	 * Becomes true when the posted init runs; onResume schedules init only while it is still
	 * false.
	 */
	private boolean isCreate = false;
	Dialog dialog;
	/**
	 * Stays null until emtpy_view is first inflated, so setNoDataView checks it before setting the
	 * role-specific text.
	 */
	private TextView emptyTextView;
	/**
	 * The adapter index of the top row at the last scroll callback; the floating date label is
	 * rewritten only when this changes.
	 */
	int lastVisibleIndex;
	/**
	 * The filter menu position last chosen, so a reopened menu highlights the current filter.
	 */
	int lastSelectIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
		setContentView(R.layout.checkin_list_main);
		ButterKnife.inject(this);
		EventBus.getDefault().register(this);

		AccountPreferences app = Application.getAccountPreferences();
		// The tip flag is cleared before the dialog is shown, so the prompt appears only once even
		// if it is dismissed.
		if(app.isLoggedIn() && app.isShowWorkTimeTip()) {
			if(!app.isWorkTimeSet()) {
				app.setShowWorkTimeTip(false);
				showSetWorkTimeDialog();
			}
		}
	}

	/**
	 * Pull indicators stop on any sync end; every event type except 1 also reloads the first page.
	 */
	public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent event) {
		this.listView.stopRefresh();
		this.listView.stopLoadMore();
		
		if (event.type != 1) {
			loadData();
		}
	}

	private void initListView() {
		// Pull-up loading starts disabled; bindData turns it on only when the view model reports
		// more pages.
		this.listView.setPullLoadEnable(false);

		this.listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-down refresh starts a full sync with no dialog; the list reloads when
				// SyncLoadEndEvent arrives.
				CheckInListActivity.this.syncLoad(false);
			}

			@Override
			public void onLoadMore() {
				CheckInListActivity.this.LoadNext();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the list's own adapter at the raw position; a null item
				// opens nothing.
				CheckInListItem item = (CheckInListItem) listView.getAdapter().getItem(position);
				if (item != null) {
					gotoDetail(item.id);
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// One row is treated as a header, so index is the adapter position of the top data
				// row. For example, firstVisibleItem 5 gives index 4. Index 0 is skipped here;
				// setNoDataView sets the label for the first item.
				int headerNum = 1;
				int index = firstVisibleItem - headerNum;
				if(index > 0) {
					int sectionIndex = mAdapter.getSectionIndex(index);
					int nextSectionItem = mAdapter.getSectionFirstPosition(sectionIndex + 1);
					
					float y = view.getY();
					if (lastVisibleIndex != index) {
						dateView.setText(mAdapter.getSectionLabel(sectionIndex));
					}
					// 下一分组即将顶上来时，把日期标题往上推
					if (index + 1 == nextSectionItem  ) {
						// Example: with a 40 px date label and the top row's bottom at 25 px, y
						// becomes -15. The label slides up 15 px as the next section arrives.
						int bottom = view.getChildAt(0).getBottom();
						if (bottom < dateView.getHeight()) {
							y = bottom - dateView.getHeight();
						}
					}
					dateView.setY(y);
					
					lastVisibleIndex = index;
					
				}
			}
		});
		
		listView.addPullListener(new XListView.pullListener() {
            @Override
            public void onPull() {
                // The floating date label is hidden while pulling so it does not overlap the
                // refresh header.
                dateView.setVisibility(View.GONE);
            }

            @Override
            public void onPullEnd() {
                dateView.setVisibility(View.VISIBLE);
            }
        });
	}

	private void showOwnerFilter() {
		// The employee picker drops from the search button. A picked id filters the list, and an
		// empty id clears the filter in queryByEmployee.
		UserListView userListView = new UserListView(this);
		userListView.showView(search_bar_btn);
		userListView.setListener(new UserListView.OnItemClickListener() {
			@Override
			public void onItemClick(String id, String name) {
				MobclickAgent.onEvent(CheckInListActivity.this, "checkins-list-tag-choose");
				queryByEmployee(id, name);
			}
		});
	}

	private void initMainView() {
		// Inflation happens the first time the stub is made visible; only then do emptyTextView
		// and the add button exist.
		emtpy_view.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				emptyTextView = (TextView)inflated.findViewById(R.id.empty_text);
				emptyTextView.setText("您还没有签到记录哦！");
				Button button = (Button) inflated.findViewById(R.id.add);
				button.setText("新增签到");
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The empty view's add button starts the same server-time-first add flow
						// as the header add button.
						getServerTimeForCheckIn();
					}
				});
			}
		});

		commonHomeHeaderOverflowImg.setVisibility(View.VISIBLE);
		title_tv.setText("全部签到");
		search_bar_btn.setImageResource(R.drawable.teammember);
		if (Utils.isManager()) {
			search_bar_btn.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the header layout the same for non-managers.
			search_bar_btn.setVisibility(View.INVISIBLE);
		}

		searchText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// Every edit reloads the first page. Empty text resets the keyword to "" so the
				// unfiltered list returns, and the clear icon shows only while text is present.
				String name = CheckInListActivity.this.searchText.getText().toString().trim();
				if(!TextUtils.isEmpty(name)) {
					CheckInListActivity.this.delSearch.setVisibility(View.VISIBLE);
					CheckInListActivity.this.viewModel.setKeyword(name);
					CheckInListActivity.this.loadData();
				} else {
					CheckInListActivity.this.viewModel.setKeyword("");
					CheckInListActivity.this.delSearch.setVisibility(View.INVISIBLE);
					CheckInListActivity.this.loadData();
				}
			}
		});
		delSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which resets the keyword and reloads.
				CheckInListActivity.this.searchText.setText("");
			}
		});

		// The field is not focusable until touched, so the keyboard does not open on entry. The
		// touch handler returns false so the EditText still handles the touch itself.
		this.searchText.setFocusable(false);
		this.searchText.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				CheckInListActivity.this.searchText.setFocusable(true);
				CheckInListActivity.this.searchText
						.setFocusableInTouchMode(true);
				CheckInListActivity.this.searchText.requestFocus();

				return false;
			}
		});

		// This replaces the injected onViewClick listener, so a title tap opens the filter menu
		// instead.
		title_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFilterMenu();
			}
		});
	}

	static class ViewHolder {
		RelativeLayout all;
		RelativeLayout visitcustomer;
		RelativeLayout out;
		RelativeLayout work;
		RelativeLayout outWork;
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	private void showFilterMenu() {
		View view = LayoutInflater.from(this).inflate(R.layout.list_popmenu, null);
		int width = Utils.dip2px(this, 200);
		// The height fits four 48 dp menu rows plus 10 dp of padding.
		int height = Utils.dip2px(this, 48 * 4 + 10); // 将dp转为像素
		final PopupWindow popupwindow = new PopupWindow(view, width, height);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ListView menuList = (ListView) view.findViewById(R.id.menuList);
		final PopMenuListAdapter adapter = new PopMenuListAdapter(this);
		menuList.setAdapter(adapter);
		adapter.setSelectedIndex(lastSelectIndex);
		
		List<EnumValue> menuValueList = new ArrayList<EnumValue>();
		EnumValue menu1 = new EnumValue();
		menu1.label = "全部签到";
		menu1.name = "all";
		menuValueList.add(menu1);

		EnumValue menu2 = new EnumValue();
		menu2.label = "外出办公";
		menu2.name = "out";
		menuValueList.add(menu2);

		EnumValue menu3 = new EnumValue();
		menu3.label = "上班打卡";
		menu3.name = "goWork";
		menuValueList.add(menu3);

		EnumValue menu4 = new EnumValue();
		menu4.label = "下班打卡";
		menu4.name = "outWork";
		menuValueList.add(menu4);

		adapter.setItems(menuValueList);
		
		// all out goWork outWork 
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String action = ((EnumValue)adapter.getItem(position)).name;
				String title = ((EnumValue)adapter.getItem(position)).label;
				// The position is stored for highlighting. The label becomes the title, and the
				// name is mapped to a tag by doAction.
				lastSelectIndex = position;
				
				title_tv.setText(title);
				doAction(action);
				
				dismissPopMenu(popupwindow);
			}
		});
		
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				commonHomeHeaderOverflowImg.setImageResource(R.drawable.head_bar_drop);
			}
		});
		
		commonHomeHeaderOverflowImg.setImageResource(R.drawable.head_bar_up);
		// The x offset centres the popup under the title; for example, a 600 px popup under a 200
		// px title gives -200. The arrow icon points up until the dismiss listener restores it.
		popupwindow.showAsDropDown(title_tv, -(width - title_tv.getWidth())/2, Utils.dip2px(this, 9));
	}
	
	
	private void dismissPopMenu(PopupWindow popupwindow) {
		if (popupwindow!=null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		}
	}
	
	/**
	 * Menu names map to tags: all gives "" (no tag), out gives EGRESS, goWork gives ONDUTY, and
	 * outWork gives OFFDUTY. An unknown name changes nothing, and each match reloads the first
	 * page.
	 */
	private void doAction(String action) {
		if("all".equals(action)) {
			viewModel.setCheckinTag("");
			viewModel.firstPage();
		} else if("visit".equals(action)) {
			viewModel.setCheckinTag("VISIT");
			viewModel.firstPage();
		} else	if("out".equals(action)) {
			viewModel.setCheckinTag("EGRESS");
			viewModel.firstPage();
		} else	if("goWork".equals(action)) {
			viewModel.setCheckinTag("ONDUTY");
			viewModel.firstPage();
		} else	if("outWork".equals(action)) {
			viewModel.setCheckinTag("OFFDUTY");
			viewModel.firstPage();
		}
	}
	
	/**
	 * 根据员工id筛选签到列表
	 */
	private void queryByEmployee(String id, String name) {
		// A null or empty id both become "", which setNoDataView treats as no owner filter.
		if(!TextUtils.isEmpty(id)) {
			viewModel.setOwnerFilter(id);
		} else {
			viewModel.setOwnerFilter("");
		}
		loadData();
	}

	/**
	 * Order matters: the view models must exist before the listeners and initAdapter read
	 * viewModel. The adapter must be set before loadData, because its result arrives in bindData,
	 * which uses mAdapter. The loading dialog shown by the add flow is also created here.
	 */
	private void init() {
		this.viewModel = new CheckInListViewModel(this.mCtx);
		this.viewModel.addObserver(this);

		this.serverTimeViewModel = new ServerTimeViewModel(this);
		this.serverTimeViewModel.addObserver(this);

		this.dialog = Utils.createLoadingDialog(this, true);

		initMainView();
		initListView();
		initAdapter();
		loadData();
	}

	public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
		// Only check-in changes matter: an added id is prepended, a modified one refreshed, and a
		// deleted one removed asynchronously; other types are ignored.
		if (event.getTypeName().equals(BaseSaveModel.OperationType.CHECKIN.getTypeName())) {
			if (event.getChangedType() == BaseSaveModel.DataChangedType.ADD) {
				long id = event.getId();
				this.viewModel.prependItem(id);
			} else if (event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY) {
				long id = event.getId();
				this.viewModel.refreshItem(id);
			} else if (event.getChangedType() == BaseSaveModel.DataChangedType.DELETE) {
				long id = event.getId();
				this.viewModel.removeItemAsync(id);
			}
		}
	}

	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.common_home_header_left_btn :
			finish();
			break;
		case R.id.common_home_header_search_btn :
			showOwnerFilter();
			break;
		case R.id.common_home_header_right_btn :
		// Both add sources fetch the server time first; gotoAdd runs only once that fetch
		// succeeds.
		case R.id.customer_home_add :
			// 获取服务器时间再新增
			getServerTimeForCheckIn();
			MobclickAgent.onEvent(this, "checkins-list-add");
			break;
		}
	}

	private void getServerTimeForCheckIn() {
		// The dialog stays up until loadComplete or loadFailed dismisses it.
		dialog.show();
		this.serverTimeViewModel.fetchServerTime();
	}

	private void gotoAdd() {
		Log.d("CustomerManager", "-->CustomerAddActivity");
		Bundle bundle = new Bundle();

		// 获取服务器时间作为参数传过去
		long time = serverTimeViewModel.getServerTime();
		bundle.putLong("checkin_time", time);
		startActivity(CheckInActivity.class, bundle);
		MobclickAgent.onEvent(this, "customer-list-add");
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CustomerManager");
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CustomerManager");
		MobclickAgent.onResume(this);
		if (!this.isCreate) {
			// init runs after 50 ms on the Timer's thread and is posted to the main looper,
			// because it touches views. Until then viewModel and mAdapter are null.
			new Timer().schedule(new TimerTask() {
				public void run() {
					new Handler(CheckInListActivity.this.getMainLooper()).post(new Runnable() {
						public void run() {
							CheckInListActivity.this.isCreate = true;
							CheckInListActivity.this.init();
						}
					});
				}
			}, 50L);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; only request code 10001 reads the temporary camera picture
		// path and opens the card scan screen.
		if ((resultCode == -1) && (requestCode == 10001)) {
			String fileName = Preferences.getInstance(this).getTempCameraPic();
			gotoCardScan(fileName);
		}
	}

	private void gotoCardScan(String fileName) {
		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		startActivity(CardScanManagerActivity.class, bundle);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; repeats from holding the key are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
		}
		return false;
	}

	public void loadData() {
		// The empty stub is hidden before reloading, so an old empty state does not show while the
		// new page loads.
		if(emtpy_view != null) {
			emtpy_view.setVisibility(View.GONE);
		}
		viewModel.firstPage();
	}
	
	private void gotoDetail(long id) {
		MobclickAgent.onEvent(this, "checkins-list-todetail");
		Bundle bundle = new Bundle();
		bundle.putLong("Checkin", id);

		Intent intent = new Intent(this.mCtx, CheckInDetailActivity.class);
		intent.putExtras(bundle);
		this.mCtx.startActivity(intent);
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void loadComplete(UISignal signal) {
		if (this.dialog != null) {
			this.dialog.dismiss();
		}

		if ((signal.getSource() instanceof CheckInListViewModel)) {
			this.listView.stopRefresh();
			this.listView.stopLoadMore();
			bindData();
		}
		
		if ((signal.getSource() instanceof ServerTimeViewModel)) {
			gotoAdd();
		}
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void loadFailed(UISignal signal) {
		if (this.dialog != null) {
			this.dialog.dismiss();
		}

		if ((signal.getSource() instanceof CheckInListViewModel)) {
			this.listView.stopRefresh();
			this.listView.stopLoadMore();

			// On failure the list still rebinds whatever items the model holds. A non-empty
			// getNameFilter value is shown as a toast.
			bindData();
			if (Utils.isNotEmpty(viewModel.getNameFilter())) {
				Utils.showToast(mCtx, viewModel.getNameFilter());
			}
		}

		if ((signal.getSource() instanceof ServerTimeViewModel)) {
			// 提示获取网络时间失败
			alert(serverTimeViewModel.getNetworkTip());
		}
	}

	private void syncLoad(boolean showDialog) {
		// Load-more is stopped so that a sync refresh and page loading do not run at once.
		this.listView.stopLoadMore();
		Sync.startSync(this.mCtx, showDialog);
	}

	private void setNoDataView() {
		if (viewModel.getItems().size() > 0) {
			// The label shows the month of the first item, since onScroll never updates it for
			// index 0.
			dateView.setText(CheckInAdapter.formatMonthLabel(viewModel.getItems().get(0).checkinTime));
			dateView.setVisibility(View.VISIBLE);
			emtpy_view.setVisibility(View.GONE);
			filter_emtpy_view.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		} else {
			this.listView.setVisibility(View.GONE);
			dateView.setVisibility(View.GONE);
			
			// With no keyword, tag or owner filter, an empty list is truly empty and shows the
			// add-prompt stub. Otherwise the filtered-empty view appears.
			if (TextUtils.isEmpty(viewModel.getKeyword())
					&& TextUtils.isEmpty(viewModel.getCheckinTag()) 
					&& TextUtils.isEmpty(viewModel.getOwnerFilter())) {
				
				emtpy_view.setVisibility(View.VISIBLE);
				// Inflation by setVisibility is synchronous. On the first show, the inflate
				// listener sets its text, which is replaced here at once by the role-specific
				// text.
				if(Utils.isManager()) {
					if(emptyTextView != null) {
						emptyTextView.setText("可以去“企业设置”里设置贵公司的“上下班打卡时间”。依据该时间要求，可以统计出迟到、早退的人哦！");
					}
				} else {
					if(emptyTextView != null) {
						emptyTextView.setText("亲，辛勤工作也别忘记签到打卡呦。");
					}
				}
			} else {
				filter_emtpy_view.setVisibility(View.VISIBLE);
			}
		}
	}

	// 绑定数据
	private void bindData() {
		// Pull-up loading is enabled only while the model reports more pages.
		if (viewModel.isHasMore()) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		// Items are reset from the model after every load, and the empty, filtered-empty or list
		// view is chosen afterwards.
		mAdapter.setItems(viewModel.getItems());
		setNoDataView();
	}

	private synchronized void LoadNext() {
		// Refresh is stopped so that only load-more runs for the next page.
		listView.stopRefresh();
		viewModel.nextPage();
	}

	private void initAdapter() {
		this.mAdapter = new CheckInAdapter(mCtx);
		// The adapter starts with the model's current items; bindData replaces them after each
		// load.
		this.mAdapter.setItems(viewModel.getItems());
		this.listView.setAdapter(mAdapter);
	}

	private void showSetWorkTimeDialog() {
		// OK opens SetWorkTimeActivity and closes the dialog; cancel, or back since it is
		// cancelable, just closes it.
		final CommAlertDialog alertDialog = new CommAlertDialog(this);
		alertDialog.setMessage("在“企业配置”里，设置“外勤上下班时间”后，可以识别出迟到、早退哦！");
		alertDialog.setOkText("去设置");
		alertDialog.setCancelText("知道了");
		alertDialog.setCancelable(true);
		alertDialog.setOkClick(new CommAlertDialog.OkClick() {
			@Override
			public void OkClick() {
				startActivity(SetWorkTimeActivity.class);
				alertDialog.dismiss();
			}
		});
		alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
			
			@Override
			public void CancelClick() {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
