package com.norrovan.csp.customer.module;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.ui.BasePager;
import com.norrovan.csp.customer.view.swipemenu.ExpandableSwipeMenuListView;

import de.greenrobot.event.EventBus;
import me.drakeet.materialdialog.MaterialDialog;

/**
 * A page of the todo screen: builds its view in initView, receives data events while it lives
 * (until unbindEvent), and hands taps on its todos to the screen's click listener.
 */
public abstract class TodoEventPager {
    protected final Context context;
    protected View view;
    protected ExpandableSwipeMenuListView listView;
    protected BasePager.OnPagerClickListener click;

    public TodoEventPager(Context context) {
        this.context = context;
        initView();
        EventBus.getDefault().register(this);
    }

    public abstract void initView();

    public abstract void loadData();

    protected abstract void deleteTodo(Todo todo);

    public abstract void updateTodo(Todo todo, boolean sync);

    public void setOnClickListener(BasePager.OnPagerClickListener click) {
        this.click = click;
    }

    public View getRootView() {
        return view;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public boolean postDelayed(Runnable action, int delayMillis) {
        return view.postDelayed(action, delayMillis);
    }

    public void unbindEvent() {
        EventBus.getDefault().unregister(this);
    }

    /** Asks before the todo is deleted. */
    protected void deleteBtnClick(final Todo todo) {
        new MaterialDialog(context).a(R.string.friendly_warning).b(R.string.del_todo_dialog_msg).c(R.string.ok)
                .d(R.string.cancel).a(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.b();
                        deleteTodo(todo);
                    }
                }).a();
    }
}
