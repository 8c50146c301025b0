/*
 * Group whose setMode ignores its argument and always stores MULTI_SELECT. Its mode is therefore
 * never SIMPLE_SELECT, so add builds checkboxes that toggle independently.
 */
package com.norrovan.csp.customer.ui.sync.widget;

import android.content.Context;

public class MergeCheckboxGroupControl extends MergeGroupControl {

    public MergeCheckboxGroupControl(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void setMode(int mode) {
        super.setMode(MergerBaseCheckControl.MULTI_SELECT);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }
}
