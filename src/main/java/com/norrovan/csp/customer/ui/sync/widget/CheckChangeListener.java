/*
 * Callback a check control fires after a click toggles its state; v is the view that was clicked.
 */
package com.norrovan.csp.customer.ui.sync.widget;

import android.view.View;

public interface CheckChangeListener {
    public abstract void onCheckChange(View v, boolean checked);
}
