/*
 * Shows a paged list of check-in records with a floating month label, keyword search, owner and
 * tag filters, and two empty states. init builds a list view model and a server-time view model.
 * Both report back through the FINISHED and FAILED UI signals, and loadComplete and loadFailed
 * pick the action by signal source: they either bind list items into the adapter or open the add
 * screen. The isRefreshing and isFirstPage flags link loadData and doAction to those callbacks. A
 * load starts only when none is running, and a first page clears the adapter caches and scroll
 * position. EventBus events from sync and save trigger reloads for as long as the view exists.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.CheckInAdapter;
import com.norrovan.csp.customer.data.CheckInListItem;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.CheckInListViewModel;
import com.norrovan.csp.customer.model.ServerTimeViewModel;
import com.norrovan.csp.customer.module.UserListView;
import com.norrovan.csp.customer.ui.SetWorkTimeActivity;
import com.norrovan.csp.customer.ui.other.CheckInActivity;
import com.norrovan.csp.customer.ui.other.CheckInDetailActivity;
import com.norrovan.csp.customer.utils.Preferences;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class CheckInListFragment extends Fragment {
    private final static String TAG = "CheckInListFragment";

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

    EditText searchText;
    ImageView delSearch;
    TextView dateView;
    ViewStub emtpy_view;
    ViewStub filter_emtpy_view;
    XListView listView;
    private CheckInAdapter mAdapter;
    /**
     * Set to true when a first-page load starts and reset by bindData, so only the next bind after
     * that load clears section caches and scrolls to the top.
     */
    private boolean isFirstPage = false;
    /**
     * Set when a load starts and cleared in both loadComplete and loadFailed. While it is true,
     * loadData does nothing, so overlapping first-page requests are dropped rather than queued.
     */
    private boolean isRefreshing = false;
    private RecordFragment.PopMenuCallback listener;
    private CheckInListViewModel viewModel;
    private ServerTimeViewModel serverTimeViewModel;
    private TextView emptyTextView;
    Dialog dialog;
    /**
     * Decides whether clearing the search text reloads the list. It becomes true once the user
     * touches the search box, or when a caller passes true to clearKeywords.
     */
    private boolean needReloadData;

    public CheckInListFragment signalTarget() {
        return this;
    }

    public void setPopMenuListener(RecordFragment.PopMenuCallback listener) {
        this.listener = listener;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.checkin_list_main, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with the unregister in onDestroyView, so events arrive only
        // while the views that the handlers use exist.
        EventBus.getDefault().register(this);
        init();
    }

    /**
     * Runs on the main thread under EventBus's onEventMainThread naming rule. It always stops both
     * list indicators, and reloads only when the event type is not 1 and the change set contains
     * 8.
     */
    public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent event) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if(event.type != 1 && event.dataChange != null && event.dataChange.contains(8)) {
            loadData();
        }
    }

    private void initListView() {
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts a full sync instead of a page reload. Its indicator is
                // stopped by the SyncLoadEndEvent handler.
                syncLoad(false);
            }

            @Override
            public void onLoadMore() {
                LoadNext();
            }
        });
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckInListItem item = (CheckInListItem) listView.getAdapter().getItem(position);
                if(item != null) {
                    gotoDetail(item.id);
                }
            }
        });
        // This listener moves dateView as a sticky section header; lastVisibleIndex limits text
        // updates to the moments when the top row changes.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Trace: with firstVisibleItem 6, currentSection is 5. beforeSection is the
                // section holding position 5, and headerLocation is the first position of the
                // section after it. Positions at or below 0 leave the label alone.
                int currentSection = firstVisibleItem - 1;
                if(currentSection > 0) {
                    int beforeSection = mAdapter.getSectionIndex(currentSection);
                    int headerLocation = mAdapter.getSectionFirstPosition(beforeSection + 1);
                    float y = view.getY();
                    if(lastVisibleIndex != currentSection) {
                        dateView.setText(mAdapter.getSectionLabel(beforeSection));
                    }
                    // When the next section's first row comes right after the top row, the label
                    // is pushed up by the amount the top child is shorter than it. For example, a
                    // bottom of 20 with a label height of 48 sets y to -28, so the incoming header
                    // appears to push the label off screen.
                    if(currentSection + 1 == headerLocation) {
                        int bottom = view.getChildAt(0).getBottom();
                        if(bottom < dateView.getHeight()) {
                            y = bottom - dateView.getHeight();
                        }
                    }
                    dateView.setY(y);
                    lastVisibleIndex = currentSection;
                }
            }
        });
        // The label is hidden while the list is pulled so that it does not overlap the pull
        // header, and it is shown again when the pull ends.
        listView.addPullListener(new XListView.pullListener() {
            @Override
            public void onPull() {
                dateView.setVisibility(View.GONE);
            }

            @Override
            public void onPullEnd() {
                dateView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Closes the keyboard before opening the user picker anchored on the search box. Picking a
     * user applies the owner filter through queryByEmployee.
     */
    public void showOwnerFilter() {
        hideInput(searchText);
        UserListView listView = new UserListView(getActivity());
        listView.showView(searchText);
        listView.setListener(new UserListView.OnItemClickListener() {

            @Override
            public void onItemClick(String ownerID, String ownerName) {
                MobclickAgent.onEvent(getActivity(), "checkins-list-tag-choose");
                queryByEmployee(ownerID, ownerName);
            }

        });
    }

    private void initMainView() {
        // The empty-state stub inflates on its first setVisibility(VISIBLE) call. Only then does
        // emptyTextView get a value, and until that happens it stays null, which is why
        // setNoDataView checks it.
        emtpy_view.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                emptyTextView = (TextView) inflated.findViewById(R.id.empty_text);
                emptyTextView.setText("您还没有签到记录哦！");
                Button btn = (Button) inflated.findViewById(R.id.add);
                btn.setText("新增签到");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add button first fetches the server time. When that fetch finishes,
                        // loadComplete sees a ServerTimeViewModel source and opens the add screen
                        // with that time.
                        getServerTimeForCheckIn();
                    }
                });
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
                String keyword = searchText.getText().toString().trim();
                // Each edit that leaves a non-empty trimmed keyword sets it on the view model and
                // asks for a reload. A reload is skipped when one is already running, because of
                // isRefreshing.
                if(!TextUtils.isEmpty(keyword)) {
                    delSearch.setVisibility(View.VISIBLE);
                    viewModel.setKeyword(keyword);
                    loadData();
                } else {
                    viewModel.setKeyword("");
                    delSearch.setVisibility(View.INVISIBLE);
                    // An empty box always clears the keyword, but it reloads only when
                    // needReloadData is set. This keeps the initial empty text, or a caller that
                    // passes false to clearKeywords, from starting a load.
                    if(needReloadData) {
                        loadData();
                    }
                }
            }
        });

        delSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                searchText.setText("");
            }
        });

        // The box begins non-focusable so that it does not take focus when the fragment appears.
        // The touch listener makes it focusable on first touch and returns false, so the EditText
        // still handles the touch itself.
        searchText.setFocusable(false);
        searchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                searchText.setFocusable(true);
                searchText.setFocusableInTouchMode(true);
                searchText.requestFocus();
                needReloadData = true;
                return false;
            }
        });
    }

    int lastSelectIndex = 0;
    /**
     * Holds the currentSection from the last onScroll call that changed the label, so the section
     * text is set only when the top row moves.
     */
    int lastVisibleIndex;

    private void dismissPopMenu(PopupWindow popMenu) {
        if(popMenu != null && popMenu.isShowing()) {
            popMenu.dismiss();
        }
    }

    /**
     * Maps an action name to a check-in tag filter, with an empty string meaning no tag, and
     * requests the first page. Unlike loadData, it sets the flags and loads even while a load is
     * running. An unknown type still sets both flags but requests nothing.
     */
    private void doAction(String type) {
        isFirstPage = true;
        isRefreshing = true;
        if("all".equals(type)) { //全部
            viewModel.setCheckinTag("");
            viewModel.firstPage();
        } else if("visit".equals(type)) { //拜访客户
            viewModel.setCheckinTag("VISIT");
            viewModel.firstPage();
        } else if("out".equals(type)) { //离开
            viewModel.setCheckinTag("EGRESS");
            viewModel.firstPage();
        } else if("goWork".equals(type)) { //上班
            viewModel.setCheckinTag("ONDUTY");
            viewModel.firstPage();
        } else if("outWork".equals(type)) {//下班
            viewModel.setCheckinTag("OFFDUTY");
            viewModel.firstPage();
        }
    }

    /**
     * 按照某个员工查询列表
     * @param employeeID
     * @param employeeName
     */
    public void queryByEmployee(String employeeID, String employeeName) {
        if(viewModel != null) {
            // A null or empty employeeID clears the owner filter. The title callback receives the
            // name and ID either way, and loadData may skip the reload if one is already running.
            if(!TextUtils.isEmpty(employeeID)) {
                viewModel.setOwnerFilter(employeeID);
            } else {
                viewModel.setOwnerFilter("");
            }
            if(listener != null) {
                listener.updateTitle(employeeName, employeeID);
            }
            loadData();
        }
    }

    public void clearKeywords(boolean needReload) {
        if(searchText != null) {
            // needReloadData has to be set before setText, because setText runs the text watcher
            // at once and the watcher reads this flag to decide whether to reload.
            needReloadData = needReload;
            searchText.setText("");
            viewModel.setKeyword("");
        }
    }

    /**
     * Order matters here. The view models must exist before initAdapter reads their items, and the
     * adapter must be attached before loadData's result is bound.
     */
    private void init() {
        viewModel = new CheckInListViewModel(getActivity());
        viewModel.addObserver(this);
        serverTimeViewModel = new ServerTimeViewModel(getActivity());
        serverTimeViewModel.addObserver(this);
        dialog = Utils.createLoadingDialog(getActivity(), true);
        initMainView();
        initListView();
        initAdapter();
        loadData();
    }

    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
        // Only save events whose type name matches CHECKIN reload this list.
        if (event.getTypeName().equals(BaseSaveModel.OperationType.CHECKIN.getTypeName())) {
           loadData();
        }
    }


    private void hideInputMethodWindow() {
        // The delay of 100 ms defers hiding the keyboard until after the current main-thread work
        // runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInput(searchText);
            }
        }, 100);
    }

    private void hideInput(EditText editText) {
        // Exceptions, such as the one thrown when getActivity() returns null after detach, are
        // printed and ignored, so hiding the keyboard never crashes the fragment.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getServerTimeForCheckIn(){
        // The loading dialog is dismissed in both loadComplete and loadFailed, whichever signal
        // the server-time request ends with.
        dialog.show();
        serverTimeViewModel.fetchServerTime();
    }

    private void gotoAdd() {
        Log.d(TAG, "-->CustomerAddActivity");
        Bundle b = new Bundle();
        // The check-in time comes from the server-time view model, which is filled by the fetch
        // started in getServerTimeForCheckIn.
        b.putLong("checkin_time",serverTimeViewModel.getServerTime());

        Intent intent = new Intent(getActivity(), CheckInActivity.class);
        intent.putExtras(b);
        startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "customer-list-add");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        // a photo was taken: open the card scan screen with it
        if (requestCode == 10001) {
            gotoCardScan(Preferences.getInstance(getActivity())
                    .getTempCameraPic());
        }
    }

    private void gotoCardScan(String fileName) {
        Bundle b = new Bundle();
        b.putString("fileName", fileName);
        Intent intent = new Intent(getActivity(), CardScanManagerActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    private void loadData() {
        // Does nothing while a load is in flight. Otherwise it hides the empty stub, marks a first
        // page and requests page one, and the result arrives through loadComplete or loadFailed.
        if(!isRefreshing) {
            if(null != emtpy_view) {
                emtpy_view.setVisibility(View.GONE);
            }
            isRefreshing = true;
            isFirstPage = true;
            viewModel.firstPage();
        }
    }

    private void gotoDetail(long id) {
        MobclickAgent.onEvent(getActivity(), "checkins-list-todetail");
        Bundle b = new Bundle();
        b.putLong("Checkin", id);
        Intent intent = new Intent(getActivity(), CheckInDetailActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void loadComplete(UISignal data) {
        // Both view models send this signal. isRefreshing is cleared before the source is checked,
        // so a finished server-time fetch also allows list loads again.
        isRefreshing = false;
        if(null != dialog) {
            dialog.dismiss();
        }
        if (data.getSource() instanceof CheckInListViewModel) {
            listView.stopRefresh();
            listView.stopLoadMore();
            bindData();
        }
        if (data.getSource() instanceof ServerTimeViewModel) {
            gotoAdd();
        }
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void loadFailed(UISignal data) {
        isRefreshing = false;
        if(null != dialog) {
            dialog.dismiss();
        }
        if (data.getSource() instanceof CheckInListViewModel) {
            listView.stopRefresh();
            listView.stopLoadMore();
            // Binds even on failure so that the list and empty views match whatever items the view
            // model already holds. When the name filter is non-empty, its text is shown as a
            // toast.
            bindData();
            if(Utils.isNotEmpty(viewModel.getNameFilter())) {
                Utils.showToast(getActivity(), viewModel.getNameFilter());
            }
        }
        if (data.getSource() instanceof ServerTimeViewModel) {
            // A failed server-time fetch shows the view model's network tip instead of opening the
            // add screen.
            Utils.showToast(getActivity(), serverTimeViewModel.getNetworkTip());
        }
    }

    private void syncLoad(boolean silence) {
        // Stops any load-more indicator before starting the sync, so the two indicators are not
        // active together.
        listView.stopLoadMore();
        Sync.startSync(getActivity(), silence);
    }

    private void setNoDataView() {
        // With items, the month label shows the first item's checkinTime. With none, an empty list
        // with no keyword, tag or owner filter shows the general empty stub, and a filtered empty
        // list shows the filter stub.
        if (viewModel.getItems().size() > 0) {
            dateView.setText(CheckInAdapter.formatMonthLabel(((CheckInListItem) viewModel.getItems().get(0)).checkinTime));
            emtpy_view.setVisibility(View.GONE);
            filter_emtpy_view.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(viewModel.getKeyword())  && TextUtils.isEmpty(viewModel.getCheckinTag())&& TextUtils.isEmpty(viewModel.getOwnerFilter())) {
                // The stub is made visible before its text is set, so on first use it inflates and
                // sets emptyTextView before the admin or non-admin message replaces the default.
                emtpy_view.setVisibility(View.VISIBLE);
                if(Utils.isAdmin()) {
                    if(null != emptyTextView) {
                        emptyTextView.setText("可以去“企业设置”里设置贵公司的“上下班打卡时间”。依据该时间要求，可以统计出迟到、早退的人哦！");
                    }
                } else {
                    if(null != emptyTextView) {
                        emptyTextView.setText("亲，辛勤工作也别忘记签到打卡呦。");
                    }
                }
            } else {
                filter_emtpy_view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindData() {
        // Load-more is enabled only while the view model reports more pages.
        if (viewModel.isHasMore()) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        // On a first page the section caches are cleared; the view model's items hold every page.
        if (isFirstPage) {
            mAdapter.clearCaches();
        }
        mAdapter.setItems(viewModel.getItems());
        // Only a first page jumps back to the top. Later pages keep the scroll position because
        // isFirstPage is cleared just after.
        if (mAdapter.getCount() > 0 && isFirstPage) {
            listView.setSelection(0);
        }
        isFirstPage = false;
        setNoDataView();
    }

    /**
     * Stops the refresh indicator and asks for the next page. When it arrives, loadComplete binds
     * the whole item list without clearing caches.
     */
    private synchronized void LoadNext() {
        listView.stopRefresh();
        viewModel.nextPage();
    }

    private void initAdapter() {
        mAdapter = new CheckInAdapter(getActivity());
        // The adapter starts with the view model's current items, which may be empty before the
        // first load finishes.
        mAdapter.setItems(viewModel.getItems());
        listView.setAdapter(mAdapter);
    }

    private void showSetWorkTimeDialog(){
        // The dialog offers two buttons: OK opens the work-time settings screen and then dismisses
        // the dialog, and cancel only dismisses it.
        final CommAlertDialog alertDialog = new CommAlertDialog(getActivity());
        alertDialog.setMessage("在“企业配置”里，设置“外勤上下班时间”后，可以识别出迟到、早退哦！");
        alertDialog.setOkText("去设置");
        alertDialog.setCancelText("知道了");
        alertDialog.setCancelable(true);
        alertDialog.setOkClick(new CommAlertDialog.OkClick() {
            @Override
            public void OkClick() {
                Intent intent = new Intent(getActivity(), SetWorkTimeActivity.class);
                startActivity(intent);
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
