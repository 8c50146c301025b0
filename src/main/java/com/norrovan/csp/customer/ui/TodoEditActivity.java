/*
 * Fills the shared to-do form with an existing to-do, found by id in local storage or else parsed
 * from JSON in the intent, and closes at once when neither yields one.
 */
package com.norrovan.csp.customer.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.utils.Utils;

/**
 * 待办编辑
 */
public class TodoEditActivity extends TodoModifyFormActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (todo == null) {
            finish();
        } else {
            initData();
            changeRightBtnText();
        }
    }


    @Override
    protected void initializeTodo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            throw new RuntimeException("编辑待办需要传入 Todo 对象");
        }
        this.from_record = getIntent().getBooleanExtra("from_record", false);

        // getLong yields 0 when the key is missing, and that 0 goes to the local lookup.
        this.todoId = bundle.getLong("todo");
        this.todo = Utils.getDataManager().getTodo(todoId);
        if (this.todo == null) {
            // The JSON fallback is used only when the local lookup finds nothing.
            String todoJSONString = bundle.getString("todo_data");
            if (!TextUtils.isEmpty(todoJSONString)) {
                this.todo = Utils.fromJson(todoJSONString, com.norrovan.csp.customer.data.Todo.class);
            }
        }
        if (this.todo != null) {
            this.todo.syncState = 2;
        } else {
            alert("待办已经被删除！");
        }

    }

    private void initData() {
        title_name.setText("编辑待办");
        setCustomerEditor();
        setDueTimeEditor();
        setRemindType();
        changeLabel(todo.planTime);
        newTodoContent.setText(todo.workContent);
        newTodoContent.setSelection(newTodoContent.getText().length());
    }
}
