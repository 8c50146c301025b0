/*
 * Binds the four row widgets of the local-contact import list to a holder. inject finds each one
 * by resource id in the inflated row and casts it to the widget type of the matching holder field.
 * reset clears the same fields. The quoted field description passed to findRequiredView serves
 * only as a label for the lookup.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerMainTextView;
import com.norrovan.csp.customer.view.CustomerSecondaryTextView;
import com.norrovan.csp.customer.view.CustomerTipTextView;

public class ImportContactFromLocalAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImportContactFromLocalAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.nameView = (CustomerMainTextView) view;
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phoneView = (CustomerSecondaryTextView) view;
    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.statusView = (CustomerTipTextView) view;
    view = finder.findRequiredView(source, R.id.add, "field 'add'");
    target.addButton = (Button) view;
  }

  /**
   * Nulls every field that inject set, so the holder no longer references the row's views.
   */
  public static void reset(ImportContactFromLocalAdapter.ViewHolder target) {
    target.nameView = null;
    target.phoneView = null;
    target.statusView = null;
    target.addButton = null;
  }
}
