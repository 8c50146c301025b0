/*
 * Binds the required grid view with id timeList from the source into a holder's timeList field;
 * reset sets it back to null.
 */
package com.norrovan.csp.widgets.DurationTimeDialog;

import android.widget.GridView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class DurationTagTime$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DurationTagTime.ViewHolder target, Object source) {
    target.timeList = (GridView) finder.findRequiredView(source, R.id.timeList, "field 'timeList'");
  }

  public static void reset(DurationTagTime.ViewHolder target) {
    target.timeList = null;
  }
}
