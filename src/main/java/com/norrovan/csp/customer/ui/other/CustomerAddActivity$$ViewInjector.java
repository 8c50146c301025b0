/*
 * Looks up each view of CustomerAddActivity's layout by id, stores it in the matching activity
 * field, and attaches click handling to the two title-bar buttons. reset clears every field again.
 * inject must run after the activity's content view is set, because every lookup goes through the
 * given source. reset undoes all eleven assignments, so the activity no longer holds the views.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.widgets.flexform.FlexForm;

public class CustomerAddActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CustomerAddActivity target, Object source) {
    View view;
    // findRequiredView fails with an error quoting the description string when the id is absent,
    // so every id here must exist in the layout. The cast on the next line likewise fails if the
    // view has another type.
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'mCommonEditLeftBtn' and method 'onViewClick'");
    target.mCommonEditLeftBtn = (ImageView) view;
    // Both title buttons route to the same onViewClick, which tells them apart by view id. The
    // debouncing listener drops clicks that come in quick succession.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onViewClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mCommonEditRightBtn' and method 'onViewClick'");
    target.mCommonEditRightBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onViewClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.contact_add_layout, "field 'contactAddLayout'");
    target.contactAddLayout = (FlexForm) view;
    view = finder.findRequiredView(source, R.id.add_more_customer_field, "field 'addMoreCustomerField'");
    target.addMoreCustomerField = (Button) view;
    view = finder.findRequiredView(source, R.id.add_more_contact_field, "field 'addMoreContactField'");
    target.addMoreContactField = (Button) view;
    view = finder.findRequiredView(source, R.id.splitLine, "field 'splitLine'");
    // splitLine and error_view are kept as plain View, so no cast is made or checked for them.
    target.splitLine = view;
    view = finder.findRequiredView(source, R.id.contact_add_layout_view, "field 'contactAddLayoutView'");
    target.contactAddLayoutView = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.customer_add_layout, "field 'dynamicLayout'");
    target.dynamicLayout = (FlexForm) view;
    view = finder.findRequiredView(source, R.id.common_edit_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.customer_add_messagelayout, "field 'error_view'");
    target.error_view = view;
    view = finder.findRequiredView(source, R.id.customer_add_message_txt, "field 'error_txt'");
    target.error_txt = (TextView) view;
  }

  /**
   * Nulls every field that inject set. The listeners attached to the buttons are not removed here.
   */
  public static void reset(CustomerAddActivity target) {
    target.mCommonEditLeftBtn = null;
    target.mCommonEditRightBtn = null;
    target.contactAddLayout = null;
    target.addMoreCustomerField = null;
    target.addMoreContactField = null;
    target.splitLine = null;
    target.contactAddLayoutView = null;
    target.dynamicLayout = null;
    target.title = null;
    target.error_view = null;
    target.error_txt = null;
  }
}
