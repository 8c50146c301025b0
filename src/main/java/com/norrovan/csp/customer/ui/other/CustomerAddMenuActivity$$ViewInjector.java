/*
 * Binds the ten views of the add-customer menu layout to CustomerAddMenuActivity's fields by id,
 * and reset sets those same ten fields back to null. Unlike the add form's binder, it attaches no
 * listeners; the activity wires its own clicks after inject returns.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class CustomerAddMenuActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CustomerAddMenuActivity target, Object source) {
    View view;
    // Each lookup fails with an error naming the field if the id is missing from the layout. The
    // following cast fails if the view has another type, so layout and field types must stay in
    // step.
    view = finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'");
    target.commonViewTitle = (CustomerTitleTextView) view;
    // The three title controls are the app's own view classes, so the layout must use those exact
    // classes at these ids.
    view = finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'");
    target.commonViewLeftBtn = (CustomerTitleBackButton) view;
    view = finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'");
    target.commonViewRightBtn = (CustomerTitleAddButton) view;
    view = finder.findRequiredView(source, R.id.contactName, "field 'contactName'");
    target.contactName = (TextView) view;
    view = finder.findRequiredView(source, R.id.fromRecentView, "field 'fromRecentView'");
    target.fromRecentView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.fromAddressBookView, "field 'fromAddressBookView'");
    target.fromAddressBookView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.fromAddView, "field 'fromAddView'");
    target.fromAddView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.scanContentView, "field 'scanContentView'");
    target.scanContentView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.fromScan, "field 'fromScan'");
    target.fromScan = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.txtNewContactCount, "field 'txtNewContactCount'");
    target.txtNewContactCount = (TextView) view;
  }

  /**
   * Clears exactly the fields inject set. Any listener set on the views stays attached.
   */
  public static void reset(CustomerAddMenuActivity target) {
    target.commonViewTitle = null;
    target.commonViewLeftBtn = null;
    target.commonViewRightBtn = null;
    target.contactName = null;
    target.fromRecentView = null;
    target.fromAddressBookView = null;
    target.fromAddView = null;
    target.scanContentView = null;
    target.fromScan = null;
    target.txtNewContactCount = null;
  }
}
