package com.norrovan.csp.customer.task;

import android.content.Context;
import android.content.Intent;

import com.norrovan.csp.customer.ui.TodoEditActivity;

public class GoTodoDetailTask implements Task {

    private final boolean fromPush;
    private Context context;
    private long todoId;

    public GoTodoDetailTask(Context context, long todoId, boolean fromPush){
        this.todoId = todoId;
        this.context = context;
        this.fromPush = fromPush;
    }

    @Override
    public void execute() {
        if (context != null && todoId > 0)
        {
            Intent intent = new Intent(context, TodoEditActivity.class);
            intent.putExtra("todo", todoId);
            context.startActivity(intent);
        }
    }
}
