package com.norrovan.csp.customer.module;

import android.content.Context;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.ui.BasePager;
import com.norrovan.csp.customer.view.swipemenu.ExpandableSwipeMenuListView;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * A page of to-dos in a swipe menu list: it can update and delete them, deleting only after the
 * user confirms.
 */
public abstract class TodoEventPager extends BasePager {
    protected ExpandableSwipeMenuListView listView;

    public TodoEventPager(Context context) {
        super(context);
    }

    protected abstract void deleteTodo(Todo todo);

    public abstract void updateTodo(Todo todo, boolean sync);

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
