/*
 * Group that sets SIMPLE_SELECT before the base init, so add builds option controls where checking
 * one unchecks the others.
 */
package com.norrovan.csp.customer.ui.sync.widget;

import android.content.Context;

public class MergeOptionGroupControl extends MergeGroupControl {

    public MergeOptionGroupControl(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void init(Context context) {
        setMode(MergerBaseCheckControl.SIMPLE_SELECT);
        super.init(context);
    }
}
