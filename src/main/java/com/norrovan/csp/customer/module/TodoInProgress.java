package com.norrovan.csp.customer.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.TodoInProgressAdapter;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.TodoGroup;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.TodoSaveViewModel;
import com.norrovan.csp.customer.model.TodoTodayListViewModel;
import com.norrovan.csp.customer.ui.TodoActivity;
import com.norrovan.csp.customer.ui.TodoNewActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.swipemenu.ExpandableSwipeMenuListView;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenu;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuCreator;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TodoInProgress extends TodoEventPager {

    ImageView deleteTextBtn;

    RelativeLayout mLoadingView;        //加载图

    RelativeLayout mLlNoshow;           //数据为空

    Button todo_add;                    //添加待办

    /**
     * Source of the grouped list; both the adapter and the empty-state check read its getGroups
     * result.
     */
    private TodoTodayListViewModel todayViewModel;

    /**
     * Performs updates and deletes. This page observes it too, but loadComplete rebinds only when
     * the signal comes from the list view model.
     */
    private TodoSaveViewModel saveViewModel;

    private TodoInProgressAdapter mDayAdapter;

    /**
     * Kept so that a tap on its own content can dismiss it; it stays null until
     * popupIntroductionDialog first runs.
     */
    private PopupWindow introductionPopupWindow;    //使用范围介绍引导框

    EditText searchText;

    /// <summary>
    /// 当前编辑中的记录
    /// </summary>
    private Todo currEdit = null;

    public TodoInProgress(Context context) {
        super(context);
    }

    @Override
    protected void deleteTodo(Todo todo) {
        todo.syncState = 3;
        saveViewModel.deleteTodo(todo);
        todayViewModel.reload();
    }

    @Override
    public void updateTodo(Todo todo, boolean sync) {
        saveViewModel.updateTodo(todo, sync);
        todayViewModel.reload();
    }

    @Override
    public void initView() {
        view = View.inflate(context, R.layout.today_pager, null);
        ButterKnife.inject(this, view);

        todayViewModel = new TodoTodayListViewModel(context);
        todayViewModel.addObserver(this);

        saveViewModel = new TodoSaveViewModel(context);
        saveViewModel.addObserver(this);

        // listView is not declared in this class; it is assigned here, before any listener below
        // is attached to it.
        listView = (ExpandableSwipeMenuListView) view.findViewById(R.id.todo_list);
        listView.setGroupIndicator(null);
        // set creator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem doneItem = new SwipeMenuItem(context);
                doneItem.setTitle(context.getString(R.string.generate_record_by_todo));
                doneItem.setTitleColor(Color.WHITE);
                doneItem.setTitleSize(16);
                doneItem.setBackground(new ColorDrawable(0xFFCBCBCB));
                // The record action is twice as wide as the other two, 120 dp against 60 dp,
                // converted with dp2px for the current screen density.
                doneItem.setWidth(dp2px(120));
                menu.addMenuItem(doneItem);

                SwipeMenuItem editItem = new SwipeMenuItem(context);
                editItem.setTitle(context.getString(R.string.modify_todo_text));
                editItem.setTitleColor(Color.WHITE);
                editItem.setTitleSize(16);
                editItem.setBackground(new ColorDrawable(0xFF18B4ED));
                editItem.setWidth(dp2px(60));
                menu.addMenuItem(editItem);

                SwipeMenuItem closeItem = new SwipeMenuItem(context);
                closeItem.setTitle(context.getString(R.string.delete_todo_text));
                closeItem.setTitleColor(Color.WHITE);
                closeItem.setTitleSize(16);
                closeItem.setBackground(new ColorDrawable(0xFFF64E52));
                closeItem.setWidth(dp2px(60));
                menu.addMenuItem(closeItem);
            }
        };
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (click != null) {
                    Todo todo = (Todo) mDayAdapter.getChild(groupPosition, childPosition);
                    click.onChildItemClick(todo);
                }
                return false;
            }
        });
        listView.setMenuCreator(creator);
        mDayAdapter = new TodoInProgressAdapter(context);
        mDayAdapter.setGroups(todayViewModel.getGroups());
        mDayAdapter.setOnStatusClickListener(new TodoInProgressAdapter.OnStatusClickListener() {
            @Override
            public void onClick(Todo todo) {
                MobclickAgent.onEvent(context, "do-day-closed");
                saveViewModel.updateTodo(todo, true);
            }
        });

        // Starts in the loading state; only bindData or loadFailed leaves it, through hideLoading.
        showLoading();

        listView.setOnMenuItemClickListener(new ExpandableSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index) {
                switch (index) {
                    //完成待办并生成工作记录
                    case 0:
                        final Todo todo_record = (Todo) mDayAdapter.getChild(groupPosition, childPosition);
                        todo_record.status = "DONE";
                        todo_record.finishTime = System.currentTimeMillis();
                        if (click != null) {
                            MobclickAgent.onEvent(getContext(), "click-finished-and-records");
                            click.onGenerateWorkRecord(todo_record);
                        }
                        break;
                    //编辑待办
                    case 1:
                        final Todo todo_fl = (Todo) mDayAdapter.getChild(groupPosition, childPosition);
                        if (click != null) {
                            click.onEditPlanTime(todo_fl);
                        }
                        break;
                    //删除待办
                    case 2:
                        // Deletion goes through the inherited deleteBtnClick, and the analytics
                        // event is logged after it.
                        final Todo todo_delete = (Todo) mDayAdapter.getChild(groupPosition, childPosition);
                        deleteBtnClick(todo_delete);
                        MobclickAgent.onEvent(getContext(), "delete-remind");
                        break;
                    default:
                        break;
                }


            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (click != null) {
                    Todo todo = (Todo) mDayAdapter.getChild(groupPosition, childPosition);
                    click.onChildItemClick(todo);
                }
                return false;
            }
        });
        // Only pull-to-refresh is enabled. A refresh starts a sync instead of reading the
        // database, and stopRefresh ends it when a SyncLoadEndEvent, FINISHED or FAILED arrives.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new ExpandableSwipeMenuListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                syncLoad();
            }

            @Override
            public void onLoadMore() {

            }
        });
        todo_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TodoNewActivity.class);
                context.startActivity(intent);
            }
        });
        // Returning true consumes group taps, so groups stay expanded as bindData left them and a
        // tap cannot collapse them.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating; for example 60 dp at
     * density 2.0 gives 120.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Shows only the loading view; the empty-state view stays hidden until setEmptyView decides.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        mLlNoshow.setVisibility(View.GONE);
    }


    /**
     * Starts a sync with false as the second argument. The list is reloaded later, when
     * onEventMainThread receives the sync's end event.
     */
    private void syncLoad() {
        Sync.startSync(context, false);
    }

    /**
     * Stops the refresh spinner on every sync end, but reloads only when the event type is not 1
     * and its changed set is present and contains 7; any other ending leaves the list as it is.
     */
    public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent evt) {
        listView.stopRefresh();
        if (evt.type != 1 && evt.dataChange != null && evt.dataChange.contains(7)) {
            loadData();
        }
    }

    /**
     * 设置为空的显示样式
     */
    private void setEmptyView() {
        // Shows the empty-state view over the list when the view model returned zero groups, and
        // hides it otherwise.
        if (todayViewModel.getGroups().size() == 0) {
            mLlNoshow.setVisibility(View.VISIBLE);
        } else {
            mLlNoshow.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        todayViewModel.reload();
    }

    public TodoInProgress signalTarget() {
        return this;
    }

    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
        if (event.getTypeName().equals(DataHelper.todoTypeName) || event.getTypeName().equals(DataHelper.customerTodoTypeName)) {
            long id = event.getId();

            //重新更新数据库数据，并刷新页面
            Todo data = Utils.getDataHelper().getTodo(id);
            todayViewModel.reload();

            if (data != null) {
                if (event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY) {
                    currEdit = data;
                } else if (event.getChangedType() == BaseSaveModel.DataChangedType.ADD) {
                    currEdit = data;
                }
            }

            ((TodoActivity) getContext()).updateTitle();
        }
    }

    /// <summary>
    /// 跳转指向id的选项位置
    /// </summary>
    private void gotoItem(Todo data) {
        int pos = 0;
        boolean isFinded = false;
        List<TodoGroup> groups = mDayAdapter.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).todos.size(); j++) {
                Todo m = groups.get(i).todos.get(j);
                if (m.id == data.id || m.localId == data.localId) {
                    isFinded = true;
                    break;
                }

                pos++;
            }

            if (isFinded) {
                listView.setSelection(pos);
                break;
            }
        }
    }

    /**
     * Both view models are observed, so FINISHED may come from either. Any source stops the
     * refresh spinner, but only the list view model's completion rebinds.
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void loadComplete(UISignal signal) {
        listView.stopRefresh();
        if (signal.getSource() instanceof TodoTodayListViewModel) {
            bindData();
        }
    }

    /**
     * The adapter is set on the list again on each bind, and every group is then expanded, because
     * group taps are consumed and cannot expand them.
     */
    private void bindData() {
        hideLoading();
        mDayAdapter.setGroups(todayViewModel.getGroups());
        listView.setAdapter(mDayAdapter);

        for (int i = 0; i < mDayAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        setEmptyView();

        // The introduction shows at most once while the preference stays cleared: the flag is
        // reset before the 800 ms delay, so a second bind before the delay ends schedules nothing
        // more.
        if (todayViewModel.getGroups() != null && todayViewModel.getGroups().size() > 0) {
            AccountPreferences preferences = Application.getAccountPreferences();
            if (preferences.isShowTodoIntroduction()) {
                preferences.setShowTodoIntroduction(false);
                postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                popupIntroductionDialog();
                            }
                        }, 800);
            }
        }

        // currEdit is used once and then cleared, so later reloads keep the user's scroll
        // position.
        if (currEdit != null) {
            gotoItem(currEdit);
            currEdit = null;
        }
    }

    /**
     * Failure only leaves the loading state and ends the refresh; the adapter and the empty-state
     * view keep what they had.
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void loadFailed(UISignal signal) {
        hideLoading();
        listView.stopRefresh();
    }

    /**
     * Leaves mLlNoshow untouched; setEmptyView sets it after binding.
     */
    private void hideLoading() {
        listView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }


    /**
     * 弹出待办创建引导框
     */
    private void popupIntroductionDialog() {
        // A tap anywhere on the popup's content dismisses it. Touches outside also close it, since
        // it is outside-touchable and has a background drawable set.
        LayoutInflater inflater = LayoutInflater.from(context);
        final View introductionDialogView = inflater.inflate(R.layout.todo_list_introduction_dialog, null);

        if (introductionDialogView != null) {
            introductionDialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismissPopMenu(introductionPopupWindow);
                }
            });
            int popupWidth = WindowManager.LayoutParams.WRAP_CONTENT;
            int popupHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            introductionPopupWindow = new PopupWindow(introductionDialogView, popupWidth, popupHeight);
            introductionPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            BitmapDrawable drawable = new BitmapDrawable();
            introductionPopupWindow.setBackgroundDrawable(drawable);
            introductionPopupWindow.setOutsideTouchable(true);
            introductionPopupWindow.setFocusable(true);
            introductionPopupWindow.update();
            introductionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

            // Anchored to listView's window, centered horizontally and 130 dp below the top.
            introductionPopupWindow.showAtLocation(listView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Utils.dip2px(context, 130.0F));
        }
    }

    /**
     * 隐藏弹出窗口
     *
     * @param popupWindow the PopupWindow
     */
    private void dismissPopMenu(PopupWindow popupWindow) {
        // Does nothing when the popup was never created or is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
