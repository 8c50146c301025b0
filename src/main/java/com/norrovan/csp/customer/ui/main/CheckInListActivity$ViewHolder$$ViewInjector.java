/*
 * Fills the five RelativeLayout fields of CheckInListActivity.ViewHolder from a given view, and
 * clears them again in reset.
 */
package com.norrovan.csp.customer.ui.main;

import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class CheckInListActivity$ViewHolder$$ViewInjector {
  /**
   * Each id is required, so the view passed to the ViewHolder constructor must contain all five.
   */
  public static void inject(ButterKnife.Finder finder, final CheckInListActivity.ViewHolder target, Object source) {
    target.all = (RelativeLayout) finder.findRequiredView(source, R.id.all, "field 'all'");
    target.visitcustomer = (RelativeLayout) finder.findRequiredView(source, R.id.visitcustomer, "field 'visitcustomer'");
    target.out = (RelativeLayout) finder.findRequiredView(source, R.id.out, "field 'out'");
    target.work = (RelativeLayout) finder.findRequiredView(source, R.id.work, "field 'work'");
    target.outWork = (RelativeLayout) finder.findRequiredView(source, R.id.outWork, "field 'outWork'");
  }

  public static void reset(CheckInListActivity.ViewHolder target) {
    target.all = null;
    target.visitcustomer = null;
    target.out = null;
    target.work = null;
    target.outWork = null;
  }
}
