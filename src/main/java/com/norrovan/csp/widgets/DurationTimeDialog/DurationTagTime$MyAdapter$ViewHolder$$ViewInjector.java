/*
 * Binds the required text view with id item from the source into an adapter row holder's item
 * field; reset sets it back to null.
 */
package com.norrovan.csp.widgets.DurationTimeDialog;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class DurationTagTime$MyAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DurationTagTime.MyAdapter.ViewHolder target, Object source) {
    target.item = (TextView) finder.findRequiredView(source, R.id.item, "field 'item'");
  }

  public static void reset(DurationTagTime.MyAdapter.ViewHolder target) {
    target.item = null;
  }
}
