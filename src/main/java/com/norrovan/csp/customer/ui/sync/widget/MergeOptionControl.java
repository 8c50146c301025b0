/*
 * Check control that draws radio-style option icons, because it sets the mode to SIMPLE_SELECT
 * before the base view is built.
 */
package com.norrovan.csp.customer.ui.sync.widget;

import android.content.Context;

public class MergeOptionControl extends MergerBaseCheckControl {

    public MergeOptionControl(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void init(Context context) {
        setMode(MergerBaseCheckControl.SIMPLE_SELECT);
        super.init(context);
    }
}
