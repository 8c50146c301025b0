package com.norrovan.csp.customer.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class TodoModifyFormActivity$$ViewInjector {
    /**
     * findRequiredView throws when an id is absent, and the description string names the field and
     * handler in that error, so a renamed layout id fails here rather than later as a null field.
     * Each cast also fails at once if the layout declares a different widget type.
     */
    public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.TodoModifyFormActivity target, Object source) {
        target.title_name = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'title_name'");
        // One view variable is reused for every id that needs both a field and a click handler.
        // The field assignment and setOnClickListener must follow each lookup before the variable
        // is reassigned.
        View view = finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'common_edit_left_btn' and method 'onViewClick'");
        target.common_edit_left_btn = (CustomerTitleBackButton) view;
        // The debouncing wrapper drops rapid repeat clicks. doClick receives the clicked view, and
        // onViewClick tells the sources apart by v.getId().
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'common_edit_right_btn' and method 'onViewClick'");
        target.common_edit_right_btn = (CustomerTitleSaveTextView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        // Views with no handler use a single lookup-and-cast expression, since nothing else needs
        // the View afterwards.
        target.customer_name = (TextView) finder.findRequiredView(source, R.id.customer_name, "field 'customer_name'");
        view = finder.findRequiredView(source, R.id.go_customer, "field 'go_customer' and method 'onViewClick'");
        target.go_customer = (RelativeLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        target.todoTime = (TextView) finder.findRequiredView(source, R.id.todoTime, "field 'todoTime'");
        view = finder.findRequiredView(source, R.id.add_content, "field 'add_content' and method 'onViewClick'");
        target.add_content = (ImageView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_todoRemind, "field 'tv_todoRemind' and method 'onViewClick'");
        target.tv_todoRemind = (TextView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        target.reminderView = (View) finder.findRequiredView(source, R.id.todoRemind, "field 'reminderView'");
        target.iv_todoRemind = (ImageView) finder.findRequiredView(source, R.id.iv_todoRemind, "field 'iv_todoRemind'");
        target.newTodoContent = (EditText) finder.findRequiredView(source, R.id.newTodoContent, "field 'newTodoContent'");
        target.et_number = (TextView) finder.findRequiredView(source, R.id.et_number, "field 'et_number'");
        // The lookup uses R.id.iv_delete while the field is named rl_delete. onViewClick switches
        // on R.id.iv_delete, so the id here and the case there must change together.
        view = finder.findRequiredView(source, R.id.iv_delete, "field 'rl_delete' and method 'onViewClick'");
        target.rl_delete = (ImageView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.select_customer, "field 'mSelectCustomer' and method 'onViewClick'");
        target.mSelectCustomer = (TextView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        // mCustomerMenu is likewise a plain View, shown or hidden by setCustomerEditor.
        target.mCustomerMenu = (View) finder.findRequiredView(source, R.id.customer_menu, "field 'mCustomerMenu'");
        view = finder.findRequiredView(source, R.id.done_btn, "field 'mDoneBtn' and method 'onViewClick'");
        target.mDoneBtn = (TextView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.today_btn, "field 'todayBtn' and method 'onViewClick'");
        target.todayBtn = (TextView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.tomorrow_btn, "field 'tomorrowBtn' and method 'onViewClick'");
        target.tomorrowBtn = (TextView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.next_week_btn, "field 'nextWeekBtn' and method 'onViewClick'");
        target.nextWeekBtn = (TextView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.user_time_btn, "field 'userTimeBtn' and method 'onViewClick'");
        target.userTimeBtn = (TextView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        target.todoTimeWeek = (TextView) finder.findRequiredView(source, R.id.todo_time_week, "field 'todoTimeWeek'");
        target.todoTimeView = (RelativeLayout) finder.findRequiredView(source, R.id.time_container, "field 'todoTimeView'");
        // no_time_container is both stored and clickable. A tap on it opens the date picker
        // through onViewClick.
        view = finder.findRequiredView(source, R.id.no_time_container, "field 'noTimeView' and method 'onViewClick'");
        target.noTimeView = (RelativeLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
        target.detailView = (View) finder.findRequiredView(source, R.id.detail_menu, "field 'detailView'");
        target.contentView = (View) finder.findRequiredView(source, R.id.ll_content, "field 'contentView'");
        target.rootView = (View) finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
        view = finder.findRequiredView(source, R.id.todo_time_view, "method 'onViewClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClick(v);
                    }
                });
    }

    /**
     * Nulls the same fields that inject filled, in the same order. A field added to inject needs a
     * matching line here, or the activity keeps a reference to the old view.
     */
    public static void reset(com.norrovan.csp.customer.ui.TodoModifyFormActivity target) {
        target.title_name = null;
        target.common_edit_left_btn = null;
        target.common_edit_right_btn = null;
        target.customer_name = null;
        target.go_customer = null;
        target.todoTime = null;
        target.add_content = null;
        target.tv_todoRemind = null;
        target.reminderView = null;
        target.iv_todoRemind = null;
        target.newTodoContent = null;
        target.et_number = null;
        target.rl_delete = null;
        target.mSelectCustomer = null;
        target.mCustomerMenu = null;
        target.mDoneBtn = null;
        target.todayBtn = null;
        target.tomorrowBtn = null;
        target.nextWeekBtn = null;
        target.userTimeBtn = null;
        target.todoTimeWeek = null;
        target.todoTimeView = null;
        target.noTimeView = null;
        target.detailView = null;
        target.contentView = null;
        target.rootView = null;
    }
}
