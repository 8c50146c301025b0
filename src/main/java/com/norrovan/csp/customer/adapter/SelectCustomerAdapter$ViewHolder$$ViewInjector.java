/*
 * Binds the name TextView of a SelectCustomerAdapter row into its ViewHolder; reset sets that
 * field back to null so the holder no longer refers to the view.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

// Generated code from Butter Knife. Do not modify!
public class SelectCustomerAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SelectCustomerAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.nameView = (TextView) view;
  }

  public static void reset(SelectCustomerAdapter.ViewHolder target) {
    target.nameView = null;
  }
}
