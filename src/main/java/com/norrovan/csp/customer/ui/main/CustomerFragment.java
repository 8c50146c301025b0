/*
 * Runs the customer list screen: a paged, pull-to-refresh swipe-menu list backed by
 * CustomerListViewModel, with a search entry, an add menu and a filter panel. onViewCreated
 * registers with EventBus and runs init, which builds the view model, listeners and adapter, then
 * starts a sync and loads the first page. The view model reports back through the FINISHED and
 * FAILED UI signals, whose handlers rebind the adapter, pick the empty view and update the count
 * hint. EventBus events from saves and syncs update single customers or reload the list.
 * mFilterList holds the confirmed filter selection, which the filter panel, the icon and the
 * empty-view choice all read.
 */
package com.norrovan.csp.customer.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.CustomerNewAdapter;
import com.norrovan.csp.customer.adapter.PopMenuListAdapter;
import com.norrovan.csp.customer.data.CustomerListItem;
import com.norrovan.csp.customer.data.EnumItem;
import com.norrovan.csp.customer.data.ExpandableListItem;
import com.norrovan.csp.customer.logical.CardScanOperation;
import com.norrovan.csp.customer.logical.CustomerHelper;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.CustomerListViewModel;
import com.norrovan.csp.customer.module.ExpandableView;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.other.CustomerAddActivity;
import com.norrovan.csp.customer.ui.other.CustomerDetailActivity;
import com.norrovan.csp.customer.ui.main.ImportContactActivity;
import com.norrovan.csp.customer.ui.other.SearchCustomerAndContactActivity;
import com.norrovan.csp.customer.ui.sync.SyncMyContactMenuActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.SwipeMenuListener;
import com.norrovan.csp.customer.view.swipemenu.RefreshSwipeMenuListView;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenu;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuCreator;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuItem;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuLayout;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomerFragment extends Fragment {
    private static final String TAG = "CustomerFragment";

    // views are bound by CustomerFragment$$ViewInjector
    TextView searchText;
    /**
     * Shown in place of the list when it is empty while a filter item is selected or a search
     * keyword is set.
     */
    ViewStub mCustomerFilterEmptyView;
    ImageView right_btn;
    ImageView search_bar_btn;
    /**
     * Shown when the list is empty with no filter selection and no keyword; its inflated content
     * carries add and import buttons.
     */
    ViewStub emtpy_view;
    RefreshSwipeMenuListView listView;

    /**
     * Confirmed filter groups: emptied by clearFilter and onClearClick, replaced whole by
     * onOkClick, and swapped for a copy of itself by onFilterChange.
     */
    private List<ExpandableListItem> mFilterList = new ArrayList<ExpandableListItem>();
    private CustomerNewAdapter mAdapter;
    private View introductionPopView;
    private CustomerListViewModel viewModel;
    private CardScanOperation cardScanOperation;

    public CustomerFragment() {
    }

    public CustomerFragment signalTarget() {
        return this;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View showView = inflater.inflate(R.layout.customer_fragment_main, container, false);
        // Must run before init, because init and every listener it sets read the fields the
        // injector fills in here.
        ButterKnife.inject(this, showView);

        return showView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again after being hidden, any active filter is
        // dropped and page one reloads.
        if (!hidden) {
            clearFilter();
        }
    }

    /**
     * Does nothing when no filter is held; otherwise empties it, resets the icon, re-enables the
     * filter button and reloads page one with the empty filters. It reads viewModel, so init must
     * have run first. doAction calls it after every add-menu choice.
     */
    private void clearFilter() {
        if (mFilterList.size() > 0) {
            mFilterList.clear();
            changeFilterIcon();
            search_bar_btn.setEnabled(true);
            viewModel.setExpandableFilters(mFilterList);
            viewModel.firstPage();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the unregister in onDestroyView; the two onEventMainThread methods receive
        // their events on the main thread.
        EventBus.getDefault().register(this);
        init();
    }

    /**
     * Both branches end the refresh and load-more indicators; for any type other than 1 the first
     * page is also reloaded when dataChange contains 3.
     */
    public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent event) {
        if (event.type == 1) {
            listView.stopRefresh();
            listView.stopLoadMore();
        } else {
            listView.stopRefresh();
            listView.stopLoadMore();
            if (null != event.dataChange && event.dataChange.contains(3)) {
                loadData();
            }
        }
    }


    /**
     * Load-more starts disabled, and bindData turns it on only while the view model has more
     * pages. Pull-to-refresh starts a sync, while load-more asks the view model for the next page.
     */
    private void initListView() {
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new RefreshSwipeMenuListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                syncLoad(false);
            }

            @Override
            public void onLoadMore() {
                LoadNext();
            }
        });
        // setting swipemenu
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // Items are added in this order, so positions 0, 1 and 2 are exactly the index
                // values handled in onMenuItemClick below.
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity());      //客户记录通话
                openItem.setTitle(getString(R.string.call_phone));
                openItem.setTitleColor(Color.WHITE);
                openItem.setTitleSize(14);
                openItem.setBackground(new ColorDrawable(0xffcbcbcb));
                // Each item is 60 dp wide, converted for the screen density; at a density of 2.0,
                // dp2px(60) gives 120 pixels.
                openItem.setWidth(dp2px(60));
                menu.addMenuItem(openItem);

                SwipeMenuItem addRecord = new SwipeMenuItem(getActivity());       //新建客户跟进记录
                addRecord.setTitle("+跟进");
                addRecord.setTitleColor(Color.WHITE);
                addRecord.setTitleSize(14);
                addRecord.setBackground(new ColorDrawable(0xffffb71e));
                addRecord.setWidth(dp2px(60));
                menu.addMenuItem(addRecord);

                SwipeMenuItem addTodo = new SwipeMenuItem(getActivity());       //添加待办
                addTodo.setTitle("+待办");
                addTodo.setTitleColor(Color.WHITE);
                addTodo.setTitleSize(14);
                addTodo.setBackground(new ColorDrawable(0xff18b4ed));
                addTodo.setWidth(dp2px(60));
                menu.addMenuItem(addTodo);
            }
        };

        listView.setMenuCreator(creator);
        // listener item click event
        listView.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu,
                                        int index) {
                // getItemId returns 0 for a position at or past the adapter's count, so the chosen
                // action then runs with customer id 0.
                long customerId = getItemId(position);
                switch (index) {
                    case 0:
                        //phone dialog
                        CustomerHelper.showPhoneCallDialog(getActivity(), customerId);
                        break;
                    case 1:
                        addRecord(customerId);
                        break;
                    case 2:
                        addTodo(customerId);
                        break;
                    default:
                        break;

                }
            }
        });

        // 客户列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the adapter the list itself reports; a null item opens
                // nothing.
                CustomerListItem item = (CustomerListItem) parent.getAdapter().getItem((int) position);
                if (item != null) {
                    gotoCustomerDetail(item.id);
                }
            }
        });
        listView.setSwipeMenuListener(new SwipeMenuListener() {
            @Override
            public void onGetView(SwipeMenuLayout swipeMenuLayout, int position) {

                // Any failure here, such as a position outside the adapter's items, is caught and
                // printed, and the menu is left as it was.
                try {
                    CustomerListItem item = (CustomerListItem) mAdapter.getItems().get(position);
                    SwipeMenuView rightSwipeView = swipeMenuLayout.getMenuView();
                    // Child 0 is the call item: it is hidden for rows not marked deleted and shown
                    // only for deleted ones.
                    if (!item.deleted) {
                        rightSwipeView.getChildAt(0).setVisibility(View.GONE);
                    } else {
                        rightSwipeView.getChildAt(0).setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Maps a list position to the customer id at that position in mAdapter, or 0 when the position
     * is not below getCount.
     */
    private long getItemId(int position) {
        long customerId = 0;
        if (position < mAdapter.getCount()) {
            CustomerListItem listItem = (CustomerListItem) mAdapter.getItem(position);
            customerId = listItem.id;

        }
        return customerId;
    }

    /**
     * Converts dp to pixels using the display metrics and truncates toward zero; at density 1.5,
     * 60 dp gives 90.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Returns the list from SyncToolUtils.splitPhoneNumber as is.
     */
    public List<String> splitPhoneNumber(String customerPhone) {
        List<String> myPhoneList;
        List<String> phoneList = new ArrayList<String>();
        myPhoneList = SyncToolUtils.splitPhoneNumber(customerPhone);
        return myPhoneList;
    }

    /**
     * Public entry to the same add menu that the right header button opens.
     */
    public void showAddMenu() {
        showAddPopMenu();
    }

    private void initMainView() {
        // The listener is set before the stub can inflate, so the add and import buttons are wired
        // when setNoDataView first makes emtpy_view visible and inflates it.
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
        // The search text acts as a button: a tap opens the search activity instead of taking
        // input here.
        searchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchCustomerAndContactActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Order matters: the view model must exist before initAdapter reads its items, and the
     * listeners and adapter must be in place before syncLoad and loadData start the work whose
     * results they display.
     */
    private void init() {
        cardScanOperation = new CardScanOperation(getActivity());
        viewModel = new CustomerListViewModel(getActivity());
        viewModel.addObserver(this);
        initMainView();
        initListView();
        initAdapter();
        syncLoad(true);
        loadData();
    }


    private void gotoImport() {
        // The analytics event is logged before the network check, so it counts taps even when the
        // import is refused with a toast.
        MobclickAgent.onEvent(getActivity(), "click import_contact_view");
        if (Utils.isNetworkAvailable((Context) getActivity())) {

            startActivity(new Intent(getActivity(), ImportContactActivity.class));
        } else {
            Utils.showToast(getActivity(),
                    getResources().getString(R.string.no_net_import));
        }
    }



    /**
     * Dispatches on the operation type name: a contact change restores its parent customer, and a
     * record change refreshes its parent to the top. A customer change adds, refreshes or removes
     * that customer by its own id. Other type names and changed types are ignored.
     */
    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
        if (event.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER_CONTACT.getTypeName())) {
            long nParentId = event.getParentId();
            viewModel.restoreCustomer(nParentId);
        } else if (event.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER_RECORD.getTypeName())) {
            long nParentId = event.getParentId();
            viewModel.refreshCustomerToTop(nParentId);
        } else if (event.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName())) {
            if (event.getChangedType() == BaseSaveModel.DataChangedType.ADD) {
                long customerId = event.getId();
                viewModel.addCustomerToTop(customerId);
            } else if (event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY) {
                long customerId = event.getId();
                viewModel.refreshCustomerToTop(customerId);
            } else if (event.getChangedType() == BaseSaveModel.DataChangedType.DELETE) {
                long customerId = event.getId();
                viewModel.removeCustomer(customerId);
            }
        }
    }


    /**
     * Reached through the injector's listeners on the two header buttons; any other id does
     * nothing.
     */
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.common_home_header_right_btn:
                showAddPopMenu();
                break;
            case R.id.common_home_header_left_btn:
                showFilterPopMenu();
                break;

        }
    }

    private void gotoAddCustomer() {

        Log.d(TAG, "-->CustomerAddActivity");
        startActivity(new Intent(getActivity(), CustomerAddActivity.class));
        MobclickAgent.onEvent(getActivity(), "customer-list-add");
    }

    /**
     * Builds a new popup on every call: a 160 by 202 dp list with four fixed entries, whose name
     * keys go to doAction. Outside-touchable, focusable and given a background, the popup can
     * close on a touch outside it.
     */
    private void showAddPopMenu() {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_popmenu, null);
        final int width = Utils.dip2px(getActivity(), 160);
        final int height = Utils.dip2px(getActivity(), 202);
        final PopupWindow popupwindow = new PopupWindow(contentView, width, height);
        popupwindow.setOutsideTouchable(true);
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new ColorDrawable(0));
        ListView menuList = (ListView) contentView.findViewById(R.id.menuList);
        final PopMenuListAdapter adapter = new PopMenuListAdapter(getActivity());
        adapter.setShowCheck(false);
        menuList.setAdapter(adapter);

        List<EnumValue> enums = new ArrayList<EnumValue>();

        EnumValue add = new EnumValue();
        add.label = "新增客户";
        add.name = "add";
        enums.add(add);

        EnumValue update = new EnumValue();
        update.label = "从通讯录导入";
        update.name = "import";
        enums.add(update);

        EnumValue scan = new EnumValue();
        scan.label = "扫描名片";
        scan.name = "scan";
        enums.add(scan);

        EnumValue sync = new EnumValue();
        sync.label = "同步联系人到手机";
        sync.name = "syncContact";
        enums.add(sync);
        adapter.setItems(enums);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                EnumValue enumValue = (EnumValue) adapter.getItem(position);
                String type = enumValue.name;
                // The action runs before dismissal; dismissPopMenu skips a popup that is null or
                // no longer showing.
                doAction(type);

                dismissPopMenu(popupwindow);
            }
        });
        // Anchored below right_btn and shifted 100 dp to the left of its left edge.
        popupwindow.showAsDropDown(right_btn, -Utils.dip2px(getActivity(), 100), 0);
    }

    /**
     * An unknown type starts nothing, but clearFilter still runs after every call, so any active
     * filter is dropped whenever an add-menu entry is chosen.
     */
    private void doAction(String type) {
        if ("add".equals(type)) {
            gotoAddCustomer();
        } else if ("import".equals(type)) {
            gotoImport();
        } else if ("scan".equals(type)) {
            MobclickAgent.onEvent(getActivity(), "customer-list_scan_card");
            cardScanOperation.startCardScan(getActivity());
        } else if ("syncContact".equals(type)) {
            //跳转同步联系人页面
            syncContact();
        }
        clearFilter();

    }

    private void syncContact() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SyncMyContactMenuActivity.class);
        startActivity(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CustomerFragment");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // EventBus is unregistered and the injected views are nulled before the view goes away;
        // loadComplete and loadFailed check listView for null.
        EventBus.getDefault().unregister(this);
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    /**
     * Opens a new filter panel each time, seeded with the confirmed selection when there is one
     * and anchored to the filter button. The callbacks keep mFilterList as the confirmed state:
     * onOkClick replaces it, onClearClick empties it, and onFilterChange applies the panel's
     * working selection to the view model as a preview.
     */
    private void showFilterPopMenu() {
        MobclickAgent.onEvent(getActivity(), "customer-filter");
        ExpandableView view = new ExpandableView(getActivity());
        if (mFilterList.size() > 0) {
            view.setFilterList(mFilterList);
        }

        view.showView(search_bar_btn);
        view.setListener(new ExpandableView.OnExpandableListener() {
            @Override
            public void onCancelClick(List<ExpandableListItem> expandList) {
                changeFilterIcon();
                viewModel.setExpandableFilters(mFilterList);
                viewModel.firstPage();
                search_bar_btn.setEnabled(true);
                MobclickAgent.onEvent(getActivity(), "customer-filter-cancel");
            }

            @Override
            public void onOkClick(List<ExpandableListItem> expandList) {
                // No view model call is made here; the list shown is whatever the last
                // onFilterChange or reload loaded.
                mFilterList.clear();
                mFilterList.addAll(expandList);
                changeFilterIcon();
                search_bar_btn.setEnabled(true);
                setNoDataView();
                MobclickAgent.onEvent(getActivity(), "customer-filter-check");
            }

            @Override
            public void onClearClick() {
                mFilterList.clear();
                changeFilterIcon();
                search_bar_btn.setEnabled(true);
                setNoDataView();
            }


            @Override
            public void onFilterChange(List<ExpandableListItem> expandList) {
                // A copy of the confirmed list is taken before the view model call and reassigned
                // after it, so mFilterList keeps its confirmed contents while expandList is
                // previewed.
                List<ExpandableListItem> temp = new ArrayList<ExpandableListItem>();
                temp.addAll(mFilterList);
                viewModel.setExpandableFilters(expandList);
                viewModel.firstPage();

                mFilterList = temp;
            }

            @Override
            public void onDissmiss() {
                search_bar_btn.setEnabled(true);
            }
        });
    }


    /**
     * The focused icon appears when any item in any group is selected; an empty mFilterList gives
     * the plain icon.
     */
    private void changeFilterIcon() {
        if (hasSelectedItem()) {
            search_bar_btn.setImageResource(R.drawable.filter_focus_ico);
        } else {
            search_bar_btn.setImageResource(R.drawable.filter_ico);
        }
    }

    private boolean hasSelectedItem() {
        for (ExpandableListItem item : mFilterList) {
            for (EnumItem it : item.getItems()) {
                if (it.selected) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Hides the empty view first; the FINISHED or FAILED signal that follows rebinds the list and
     * chooses which empty view, if any, to show.
     */
    public void loadData() {
        if (null != emtpy_view) {
            emtpy_view.setVisibility(View.GONE);
        }
        viewModel.firstPage();
    }

    private void dismissPopMenu(PopupWindow popupwindow) {
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
        }

    }

    /**
     * The id travels as a long extra under the key "customer".
     */
    private void gotoCustomerDetail(long id) {
        Bundle bundle = new Bundle();
        bundle.putLong("customer", id);
        Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Acts only on signals whose source is a CustomerListViewModel, and only while the views are
     * bound.
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void loadComplete(UISignal signal) {
        if (signal.getSource() instanceof CustomerListViewModel && listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
            bindData();
            showCustomerCount();
        }
    }

    /**
     * Does the same as loadComplete, plus a toast with the view model's filter text when that text
     * is not empty.
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void loadFailed(UISignal signal) {
        if (signal.getSource() instanceof CustomerListViewModel && listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
            bindData();
            if (Utils.isNotEmpty(viewModel.getFilterText())) {
                Utils.showToast(getActivity(), viewModel.getFilterText());
            }
            showCustomerCount();
        }
    }

    /**
     * Stops any load-more in progress, then starts a sync; the flag goes to Sync.startSync as is,
     * true from init and false from pull-to-refresh.
     */
    private void syncLoad(boolean is) {// 同步加载
        listView.stopLoadMore();
        Sync.startSync(getActivity(), is);
    }

    /**
     * 设置空视图
     */
    private void setNoDataView() {
        // With items, only the list is shown. With none, the list and both empty views are hidden
        // first. The plain empty view then appears when no filter item is selected and the keyword
        // is empty; otherwise the filter empty view does. For example, zero items with keyword
        // "abc" shows mCustomerFilterEmptyView.
        if (viewModel.getItems().size() > 0) {
            emtpy_view.setVisibility(View.GONE);
            mCustomerFilterEmptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            mCustomerFilterEmptyView.setVisibility(View.GONE);
            emtpy_view.setVisibility(View.GONE);
            //没有数据

            //判断是否有筛选项且有选择范围内
            if (!hasSelected(mFilterList) && TextUtils.isEmpty(viewModel.getKeyword())) {   //没有选择筛选值
                emtpy_view.setVisibility(View.VISIBLE);
            } else {
                //没有数据，显示筛选空数据页面
                mCustomerFilterEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when any item in any group of expandList is selected; an empty list gives false.
     */
    private boolean hasSelected(List<ExpandableListItem> expandList) {
        for (ExpandableListItem item : expandList) {
            for (EnumItem it : item.getItems()) {
                if (it.selected) {
                    return true;
                }
            }
        }
        return false;
    }

    private void bindData() {
        // Pull-up loading is enabled only while the view model reports more pages, so reaching the
        // last page turns load-more off.
        if (viewModel.hasMore()) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        List<CustomerListItem> items = viewModel.getItems();
        mAdapter.setItems(items);
        setNoDataView();
    }

    /**
     * synchronized on the fragment, so overlapping calls run one at a time; any refresh indicator
     * is ended before the next page is requested.
     */
    private synchronized void LoadNext() {// 下一页
        listView.stopRefresh();
        viewModel.nextPage();
    }


    /**
     * Starts with whatever items the new view model already holds; bindData replaces them after
     * each load.
     */
    private void initAdapter() {
        mAdapter = new CustomerNewAdapter(getActivity());
        List<CustomerListItem> items = viewModel.getItems();
        mAdapter.setItems(items);
        listView.setAdapter(mAdapter);
    }

    private void addRecord(long customerId) {
        MobclickAgent.onEvent(getActivity(), "customer-list_record-add");

        CustomerHelper.openWorkRecordAdd(getActivity(), customerId);
    }

    private void addTodo(long customerId) {
        CustomerHelper.openTodoNew(getActivity(), customerId);
    }

    /**
     * Writes the total from countCustomers into the search hint; a count of 25 gives 搜索(25个客户),
     * while 0 or a null view model leaves the plain hint.
     */
    private void showCustomerCount() {
        long count = 0;
        if (viewModel != null) {
            count = viewModel.countCustomers();
        }
        if (count > 0) {
            searchText.setHint("搜索(" + count + "个客户)");
        } else {
            searchText.setHint("搜索");
        }
    }


}
