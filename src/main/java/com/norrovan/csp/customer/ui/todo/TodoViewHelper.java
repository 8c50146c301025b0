package com.norrovan.csp.customer.ui.todo;

import android.content.Context;
import android.util.SparseIntArray;

import com.norrovan.csp.customer.R;

public class TodoViewHelper {

    private SparseIntArray colorDots;
    private Context context;

    public TodoViewHelper(Context context) {
        this.context = context;
        colorDots = new SparseIntArray(5);
        colorDots.append(0, R.drawable.shape_dot_1);
        colorDots.append(1, R.drawable.shape_dot_2);
        colorDots.append(2, R.drawable.shape_dot_3);
        colorDots.append(3, R.drawable.shape_dot_4);
        colorDots.append(4, R.drawable.shape_dot_5);
    }

    /**
     * The id wraps around the five dots, so 7 gives 7 % 5 = 2 and shape_dot_3; a negative id gives
     * a negative index, which is not a key, so 0 is returned.
     */
    public int getDotResource(int id) {
        int index = id % colorDots.size();
        return colorDots.get(index, 0);
    }

    public int getTodoStatusResource(String status) {
        boolean isTodo = "TODO".equalsIgnoreCase(status);
        int checkResId = isTodo ? R.drawable.nopress_status : R.drawable.menu_select_ico;
        return checkResId;
    }
}
