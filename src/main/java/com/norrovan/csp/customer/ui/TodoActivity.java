/*
 * Hosts the to-do screen, whose two pages (in progress and done) sit in a non-swiping pager
 * switched by two tab labels. View binding and page setup are deferred: onResume schedules init
 * about 50 ms later on the main thread, and until then the bound fields are null. Both pages share
 * one click listener, which opens editing, a date picker or the work-record form. Changes made
 * here go back to whichever page is visible through updateTodo. EventBus registration spans
 * onCreate to onDestroy, and onDestroy also releases the pages' own event bindings.
 */
package com.norrovan.csp.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.module.TodoDone;
import com.norrovan.csp.customer.module.TodoInProgress;
import com.norrovan.csp.customer.ui.other.WorkRecordAddActivity;
import com.norrovan.csp.customer.utils.DateTime;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.NotScrollViewPager;
import com.norrovan.csp.customer.view.WheelDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 待办主界面
 */
public class TodoActivity extends BaseActivity implements WheelDialog.WheelDateBackListener {
    /**
     * Bound by ButterKnife in initView and null until the deferred init runs.
     */
    TextView inProgress;
    TextView done;
    NotScrollViewPager viewPager;
    /**
     * The two tab labels, in-progress first, which showInProgress and showDone walk to restyle the
     * selected and unselected tab.
     */
    private List<TextView> buttons;
    private List<View> pagersList;
    private TodoDone todoDone;
    private TodoInProgress todoInProgress;
    /**
     * The to-do whose plan time is being edited; showDatePicker sets it and backDataTime reads it
     * back when the dialog returns.
     */
    private Todo mTodo;
    /**
     * Turns true once the deferred init has run, so later onResume calls skip scheduling it.
     */
    private boolean isCreate = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.todo_activity);
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        // The pages exist only after init, so an activity closed within the first 50 ms has
        // nothing to unbind.
        if (todoInProgress != null) {
            todoInProgress.unbindEvent();
        }
        if (todoDone != null) {
            todoDone.unbindEvent();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void init() {
        initView();
        setListener();
    }

    private void initView() {
        ButterKnife.inject(this);
        pagersList = new ArrayList<View>();
        // Root views are added in this order, so pager index 0 is in-progress and 1 is done;
        // updateTodo and onViewClick rely on it.
        todoInProgress = new TodoInProgress(this);
        todoDone = new TodoDone(this);
        pagersList.add(todoInProgress.getRootView());
        pagersList.add(todoDone.getRootView());
        MyAdapter mPagerAdapter = new MyAdapter();
        viewPager.setAdapter(mPagerAdapter);
        buttons = new ArrayList<TextView>();
        buttons.add(inProgress);
        buttons.add(done);
        viewPager.setCurrentItem(0);
        // Only the first page loads now; the done page loads when its tab is clicked.
        todoInProgress.loadData();
        updateTitle();
    }


    private void setListener() {
        BasePager.OnPagerClickListener clickListener = new BasePager.OnPagerClickListener() {
            @Override
            public void onEditPlanTime(Todo todo) {
                showDatePicker(todo);
                MobclickAgent.onEvent(TodoActivity.this, "change-remind-date");
            }

            @Override
            public void onDeleteTodo(Todo todo) {
            }

            @Override
            public void onChildItemClick(Todo todo) {
                if (todo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("todo", todo.id);
                    startActivity(TodoEditActivity.class, bundle);
                    MobclickAgent.onEvent(TodoActivity.this, "edit-do");
                }
            }

            @Override
            public void onGenerateWorkRecord(Todo todo) {
                if (todo != null) {
                    // The visible page is refreshed with the plan time unchanged before the
                    // work-record form opens with the whole to-do attached.
                    updateTodo(todo, false);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "todo");
                    bundle.putSerializable("todo", todo);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(TodoActivity.this, WorkRecordAddActivity.class);
                    startActivity(intent);
                }
            }
        };

        todoInProgress.setOnClickListener(clickListener);
        todoDone.setOnClickListener(clickListener);
    }

    private void updateTodo(Todo todo, boolean isPlanTimeChanged) {
        // The page is chosen by pager position, not by the to-do's own state, so the to-do is
        // updated on whichever list is showing.
        if (viewPager.getCurrentItem() == 0) {
            todoInProgress.updateTodo(todo, isPlanTimeChanged);
        } else {
            todoDone.updateTodo(todo, isPlanTimeChanged);
        }
    }

    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pagersList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views come from the fixed list and destroyItem only detaches them, so the same view
            // can be added again later.
            container.addView(pagersList.get(position));
            return pagersList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    private void showDatePicker(Todo todo) {
        mTodo = todo;
        Date date;
        // Without a plan time the picker starts at the next whole hour, for example 14:37 becomes
        // 15:00, rolling into the next day at hour 24 because Date normalises overflow.
        if (todo.planTime > 0) {
            date = new Date(todo.planTime);
        } else {
            date = new Date();
            date.setMinutes(0);
            date.setSeconds(0);
            date.setHours(date.getHours() + 1);
        }

        WheelDialog.Builder builder = new WheelDialog.Builder(this);
        builder
                .setCurYear(date.getYear())
                .setCurMonth(date.getMonth())
                .setCurDay(date.getDate())
                .setCurHour(date.getHours())
                .setCurMin(date.getMinutes())
                .setNegativeButton(getString(R.string.cancel))
                .setPositiveButton(getString(R.string.ok))
                .setWheelDateBackListener(this)
                .create().show();
    }

    @Override
    public void backDataTime(int year, int month, int day, int hour, int minite) {
        Calendar calendar = Calendar.getInstance();
        // The dialog's month is taken as one-based, so 3 becomes Calendar index 2 (March). Seconds
        // are zeroed, but milliseconds keep the current time's value because set does not clear
        // them.
        calendar.set(year, month - 1, day, hour, minite, 0);
        this.mTodo.planTime = calendar.getTimeInMillis();

        // The reminder type is set before updateTodo so the page receives the new time and its
        // matching reminder together.
        changeLabelByTime(this.mTodo.planTime);

        updateTodo(this.mTodo, true);

    }

    private void changeLabelByTime(long planTime) {
        // Today and this week map to 30, this month and later to 1440; for example, a plan time
        // next month gets 60 * 24.
        if (DateTime.isSameDay(planTime, System.currentTimeMillis())) {
            // 今天
            this.mTodo.remindType = 30L;
        } else if (DateTime.isThisWeek(planTime)) {
            // 本周
            this.mTodo.remindType = 30L;
        } else if (DateTime.isThisMonth(planTime)) {
            // 当月
            this.mTodo.remindType = 60 * 24L;
        } else {
            // 以后
            this.mTodo.remindType = 60 * 24L;
        }
    }

    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            case R.id.right_btn:
                // All three analytics events are sent on each add click, before the new to-do
                // screen opens.
                MobclickAgent.onEvent(this, "do-day-add");
                MobclickAgent.onEvent(this, "do-month-add");
                MobclickAgent.onEvent(this, "do-later-add");
                startActivity(TodoNewActivity.class);
                break;
            // Each tab click restyles the tabs, moves the pager and reloads that page's data.
            case R.id.todo_in_progress:
                showInProgress();
                viewPager.setCurrentItem(0);
                todoInProgress.loadData();
                break;
            case R.id.todo_done:
                showDone();
                viewPager.setCurrentItem(1);
                todoDone.loadData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Init waits 50 ms on a Timer thread and is then posted to the main looper, because views
        // may be touched only on the main thread.
        if (!isCreate) {
            Timer timer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    Handler mainHandler = new Handler(getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            init();
                            isCreate = true;
                        }
                    });
                }
            };
            timer.schedule(tt, 50);
        }
    }

    public void updateTitle() {
        // Views are injected in the deferred init(), which calls updateTitle itself once ready.
        if (inProgress == null) {
            return;
        }
        // The count comes from the local data manager; for example, 3 gives 进行中(3).
        long size = Utils.getDataManager().getInProgressTodoCount();
        inProgress.setText("进行中(" + size + ")");
    }

    /**
     * EventBus delivers this on the main thread because of the method name; only sync events whose
     * type is not 1 refresh the title.
     */
    public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent event) {
        if (event.type != 1)
            updateTitle();
    }

    private void showInProgress() {
        // The selected tab gets the white shape and view_bg_color text, the other gets the plain
        // shape and the normal tab colour; the left and right shapes follow each tab's position.
        for (TextView btn : buttons) {
            if (btn == inProgress) {
                btn.setBackgroundResource(R.drawable.rounded_rectangle_left_shape_white);
                btn.setTextColor(getResources().getColor(R.color.view_bg_color));
            } else {
                btn.setBackgroundResource(R.drawable.rounded_rectangle_right_shape);
                btn.setTextColor(getResources().getColor(R.color.tab_title_normal_text_color));
            }
        }
    }

    private void showDone() {
        for (TextView btn : buttons) {
            if (btn == done) {
                btn.setBackgroundResource(R.drawable.rounded_rectangle_right_shape_white);
                btn.setTextColor(getResources().getColor(R.color.view_bg_color));
            } else {
                btn.setBackgroundResource(R.drawable.rounded_rectangle_left_shape);
                btn.setTextColor(getResources().getColor(R.color.tab_title_normal_text_color));
            }
        }
    }
}
