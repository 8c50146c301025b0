package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class TodoPossibleAdapter$ViewHolder$$ViewInjector {
  /**
   * A missing id makes findRequiredView fail with the quoted field name in its message, and a view
   * of another class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.adapter.TodoPossibleAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.todocontent, "field 'todocontent'");
    target.textContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_customer, "field 'tv_customer'");
    target.customerName = (TextView) view;
    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.statusIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.swipe_back_first_btn, "field 'swipe_back_first_btn'");
    target.swipeBackFirstButton = (TextView) view;
    view = finder.findRequiredView(source, R.id.swipe_back_second_btn, "field 'swipe_back_second_btn'");
    target.swipeBackSecondButton = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_sync_status, "field 'mSyncStatus'");
    target.syncStatusIcon = (ImageView) view;
  }

  /**
   * Nulling the fields lets the row's views be freed even while the holder itself is still
   * referenced.
   */
  public static void reset(com.norrovan.csp.customer.adapter.TodoPossibleAdapter.ViewHolder target) {
    target.textContent = null;
    target.customerName = null;
    target.statusIcon = null;
    target.swipeBackFirstButton = null;
    target.swipeBackSecondButton = null;
    target.syncStatusIcon = null;
  }
}
