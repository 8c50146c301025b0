/*
 * Check control that draws checkbox icons, because it sets the mode to MULTI_SELECT before the
 * base init inflates the row and draws its first icon.
 */
package com.norrovan.csp.customer.ui.sync.widget;

import android.content.Context;

public class MergeCheckboxControl extends MergerBaseCheckControl {
    public MergeCheckboxControl(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void init(Context context) {
        setMode(MergerBaseCheckControl.MULTI_SELECT);
        super.init(context);
    }
}
