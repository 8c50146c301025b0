package com.norrovan.csp.customer.ui.todo;

import com.norrovan.csp.customer.data.Todo;

public interface TodoStatusChangedListener {
    /**
     * 状态改变事件监听器
     */
    public void onStatusChanged(Todo todo);
}
