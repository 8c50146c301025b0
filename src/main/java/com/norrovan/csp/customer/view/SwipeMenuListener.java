/*
 * Single-method callback receiving a SwipeMenuLayout together with an integer index.
 */
package com.norrovan.csp.customer.view;

import com.norrovan.csp.customer.view.swipemenu.SwipeMenuLayout;

public interface SwipeMenuListener
{
    public abstract void onGetView(SwipeMenuLayout layout, int index);
}
