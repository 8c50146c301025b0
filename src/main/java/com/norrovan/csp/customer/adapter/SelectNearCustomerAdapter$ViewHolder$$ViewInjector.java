/*
 * Binds the name and distance TextViews of a SelectNearCustomerAdapter row into its ViewHolder;
 * reset clears both references.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

// Generated code from Butter Knife. Do not modify!
public class SelectNearCustomerAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SelectNearCustomerAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.nameView = (TextView) view;

    // The distance field is looked up under R.id.space and is required just like the name view.
    view = finder.findRequiredView(source, R.id.space, "field 'mSpace'");
    target.spaceView = (TextView) view;
  }

  public static void reset(SelectNearCustomerAdapter.ViewHolder target) {
    target.nameView = null;
    target.spaceView = null;
  }
}
