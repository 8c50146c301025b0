/*
 * Copies the views of CustomerContactConflictCheckActivity's layout into its eleven fields and
 * clears them again, using ButterKnife's Finder.
 */
package com.norrovan.csp.customer.ui.sync;

import android.view.View;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class CustomerContactConflictCheckActivity$$ViewInjector {
  /**
   * Each field is looked up in source with findRequiredView and cast to its declared type. The
   * fields are written directly, so the activity must keep them non-private.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.sync.CustomerContactConflictCheckActivity target, Object source) {
    // One local holds each found view only until it is cast into its field.
    View view;
    // The description string names the field in the error ButterKnife raises when the id is
    // missing.
    view = finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'");
    target.commonViewTitle = (com.norrovan.csp.customer.view.CustomerTitleTextView) view;
    view = finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'");
    target.commonViewLeftBtn = (com.norrovan.csp.customer.view.CustomerTitleBackButton) view;
    view = finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'");
    // The right-button view must be a CustomerTitleAddButton, or this cast throws
    // ClassCastException.
    target.commonViewRightBtn = (com.norrovan.csp.customer.view.CustomerTitleAddButton) view;
    view = finder.findRequiredView(source, R.id.common_view_header_layout, "field 'commonViewHeaderLayout'");
    target.commonViewHeaderLayout = (com.norrovan.csp.customer.view.CustomerTitleBarRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.contactNameView, "field 'contactNameView'");
    target.contactNameView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.phoneNumbersView, "field 'phoneNumbersView'");
    target.phoneNumbersView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.companyView, "field 'companyView'");
    target.companyView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tipView, "field 'tipView'");
    target.tipView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.topView, "field 'topView'");
    target.topView = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (android.widget.ListView) view;
    view = finder.findRequiredView(source, R.id.bottomButton, "field 'bottomButton'");
    target.bottomButton = (android.widget.Button) view;
  }

  /**
   * Nulls the same eleven fields, so the activity drops its view references. Any access afterwards
   * throws NullPointerException until inject runs again.
   */
  public static void reset(com.norrovan.csp.customer.ui.sync.CustomerContactConflictCheckActivity target) {
    target.commonViewTitle = null;
    target.commonViewLeftBtn = null;
    target.commonViewRightBtn = null;
    target.commonViewHeaderLayout = null;
    target.contactNameView = null;
    target.phoneNumbersView = null;
    target.companyView = null;
    target.tipView = null;
    target.topView = null;
    target.listView = null;
    target.bottomButton = null;
  }
}
