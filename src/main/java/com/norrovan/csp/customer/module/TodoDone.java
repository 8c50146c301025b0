package com.norrovan.csp.customer.module;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.adapter.TodoMonthAdapter;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.TodoMonthListViewModel;
import com.norrovan.csp.customer.model.TodoSaveViewModel;
import com.norrovan.csp.customer.ui.TodoActivity;

/**
 * The "done" page of the to-do screen: the user's finished to-dos of this week, last week, this
 * month, last month or earlier, picked with the tabs on top. Tapping a row's status icon reopens
 * the to-do.
 */
public class TodoDone extends TodoEventPager {
    /**
     * STATUSES and LABELS are parallel arrays: the tab at index i shows LABELS[i] and loads
     * STATUSES[i].
     */
    private static final String[] STATUSES = {"week_todo", "lastweek_todo", "month_todo", "lastmonth_todo", "more_todo"};
    private static final String[] LABELS = {"本周", "上周", "本月", "上月", "更早"};

    private TodoMonthListViewModel listViewModel;
    private TodoSaveViewModel saveViewModel;
    private TodoMonthAdapter adapter;
    private ListView doneList;
    private TextView emptyView;
    private TextView[] tabs;
    /**
     * Index of the selected tab; it starts at 0, the first tab, "week_todo".
     */
    private int current;

    public TodoDone(Context context) {
        super(context);
    }

    public TodoDone signalTarget() {
        return this;
    }

    @Override
    public void initView() {
        listViewModel = new TodoMonthListViewModel(context);
        listViewModel.addObserver(this);
        saveViewModel = new TodoSaveViewModel(context);
        saveViewModel.addObserver(this);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabRow = new LinearLayout(context);
        tabs = new TextView[STATUSES.length];
        // This is 10 dp in pixels. At density 2.0 it is 20 px, and the empty notice's top padding
        // is four times that, 80 px.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STATUSES.length; i++) {
            final int index = i;
            tabs[i] = new TextView(context);
            tabs[i].setText(LABELS[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setPadding(0, padding, 0, padding);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = index;
                    loadData();
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabRow);

        adapter = new TodoMonthAdapter(context);
        adapter.setOnStatusClickListener(new TodoMonthAdapter.OnStatusClickListener() {
            @Override
            public void onClick(Todo todo) {
                updateTodo(todo, true);
            }
        });
        doneList = new ListView(context);
        doneList.setAdapter(adapter);
        doneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // click is optional; without a listener, row taps do nothing.
                if (click != null) {
                    click.onChildItemClick((Todo) adapter.getItem(position));
                }
            }
        });
        // The list and the empty notice both take weight 1. After a load one of them is always
        // GONE, so the visible one fills the space under the tabs.
        root.addView(doneList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, padding * 4, 0, 0);
        emptyView.setText("暂无已完成的待办");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        view = root;
    }

    @Override
    public void loadData() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == current ? 0xFF18B4ED : Color.GRAY);
        }
        listViewModel.loadTodos(STATUSES[current]);
    }

    @Override
    protected void deleteTodo(Todo todo) {
        todo.syncState = 3;
        saveViewModel.deleteTodo(todo);
        loadData();
    }

    @Override
    public void updateTodo(Todo todo, boolean sync) {
        saveViewModel.updateTodo(todo, sync);
        loadData();
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void loadComplete(UISignal signal) {
        if (signal.getSource() instanceof TodoMonthListViewModel) {
            boolean empty = listViewModel.getTodos().isEmpty();
            adapter.updateTodos(listViewModel.getTodos());
            doneList.setVisibility(empty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
        if (event.getTypeName().equals(DataHelper.todoTypeName) || event.getTypeName().equals(DataHelper.customerTodoTypeName)) {
            loadData();
            ((TodoActivity) getContext()).updateTitle();
        }
    }
}
