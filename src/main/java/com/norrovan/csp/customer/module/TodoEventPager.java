/*
 * Subclasses supply deleteTodo and updateTodo. deleteBtnClick is the shared entry point: it asks
 * first and calls deleteTodo only from the positive button.
 */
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
    /**
     * listView is left for subclasses to set; nothing here reads or assigns it.
     */
    protected ExpandableSwipeMenuListView listView;

    public TodoEventPager(Context context) {
        super(context);
    }

    protected abstract void deleteTodo(Todo todo);

    public abstract void updateTodo(Todo todo, boolean sync);

    protected void deleteBtnClick(final Todo todo) {
        new MaterialDialog(context).setTitle(R.string.friendly_warning).setMessage(R.string.del_todo_dialog_msg).setPositiveButton(R.string.ok)
                .setNegativeButton(R.string.cancel).setButtonCallback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        deleteTodo(todo);
                    }
                }).show();
    }
}
