/*
 * Binds the nine views of one list row, meaning the time label, arrow, top layout and three
 * label-and-layout pairs for the counts, into a MyWorkingAdapter.ViewHolder.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MyWorkingAdapter$ViewHolder$$ViewInjector {
  /**
   * Looks up each id inside the row's root view. A missing view makes ButterKnife throw, and a
   * view of another class fails the cast, so the row layout must contain all nine ids with these
   * types.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.myworking.MyWorkingAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timeLabel, "field 'timeLabel'");
    target.timeLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.arrow, "field 'arrow'");
    target.arrow = (TextView) view;
    view = finder.findRequiredView(source, R.id.topLayout, "field 'topLayout'");
    target.topLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.customerCountLabel, "field 'customerCountLabel'");
    target.customerCountLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.new_customer_layout, "field 'newCustomerLayout'");
    target.newCustomerLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.recordCountLabel, "field 'recordCountLabel'");
    target.recordCountLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.new_workrecord_layout, "field 'newWorkrecordLayout'");
    target.newWorkrecordLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.checkinCountLabel, "field 'checkinCountLabel'");
    target.checkinCountLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.new_checkin_layout, "field 'newCheckinLayout'");
    target.newCheckinLayout = (LinearLayout) view;
  }

  /**
   * Nulls the same nine holder fields that inject filled.
   */
  public static void reset(com.norrovan.csp.customer.ui.myworking.MyWorkingAdapter.ViewHolder target) {
    target.timeLabel = null;
    target.arrow = null;
    target.topLayout = null;
    target.customerCountLabel = null;
    target.newCustomerLayout = null;
    target.recordCountLabel = null;
    target.newWorkrecordLayout = null;
    target.checkinCountLabel = null;
    target.newCheckinLayout = null;
  }
}
