package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class TodoMonthAdapter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the quoted field when an id is missing from the
   * row, and a view of the wrong class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.adapter.TodoMonthAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.todoContent, "field 'content'");
    target.textContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.statusIcon = (ImageView) view;
    // bottomLine is declared as a plain View, so no cast is needed here.
    view = finder.findRequiredView(source, R.id.bottom_line, "field 'mBottomLine'");
    target.bottomLine = view;
    view = finder.findRequiredView(source, R.id.swipe_front_view, "field 'swipe_front_view'");
    target.swipeFrontView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.item_sync_status, "field 'mSyncStatus'");
    target.syncStatusIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.todo_customer, "field 'mCustomer'");
    target.customerName = (TextView) view;
    view = finder.findRequiredView(source, R.id.todo_date, "field 'mDate'");
    target.dateText = (TextView) view;
  }

  public static void reset(com.norrovan.csp.customer.adapter.TodoMonthAdapter.ViewHolder target) {
    target.textContent = null;
    target.statusIcon = null;
    target.bottomLine = null;
    target.swipeFrontView = null;
    target.syncStatusIcon = null;
    target.customerName = null;
    target.dateText = null;
  }
}
