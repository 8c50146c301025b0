/*
 * Wires a MyInfoActivity to its layout: each required view is looked up through the finder in
 * source, nine of them are stored in the activity's fields, and clicks on seven of them are all
 * sent to the activity's single onViewClick method. inject must run before the activity touches
 * any of these fields. reset undoes only the field assignments.
 */
package com.norrovan.csp.customer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;

public class MyInfoActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final MyInfoActivity target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field or method when the id is
    // missing from source, so a layout without any of these ids stops the injection at that view.
    target.myHead = (ImageView) finder.findRequiredView(source, R.id.my_info_head, "field 'myHead'");
    // A single lookup serves both purposes: the view is stored in a field and also gets the click
    // listener.
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'right' and method 'onViewClick'");
    target.right = (TextView) view;
    // Each listener debounces, so rapid repeated taps on a view do not call onViewClick several
    // times in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    target.myName = (TextView) finder.findRequiredView(source, R.id.name_value, "field 'myName'");
    target.title = (TextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'title'");
    target.accountInfo = (TextView) finder.findRequiredView(source, R.id.login_account_info, "field 'accountInfo'");
    view = finder.findRequiredView(source, R.id.modify_pwd, "field 'modifyPwdView' and method 'onViewClick'");
    target.modifyPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.navigation_binding_mobile_layout, "field 'bindView' and method 'onViewClick'");
    target.bindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    target.mobileTextView = (TextView) finder.findRequiredView(source, R.id.mobileTextView, "field 'mobileTextView'");
    target.bindingMobileButtonBadge = finder.findRequiredView(source, R.id.bindingMobileButtonBadge, "field 'bindingMobileButtonBadge'");
    // From here on the views are looked up only to attach the click listener; no field keeps them.
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.change_head, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.my_gesture, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.logout_btn, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClick(view);
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in inject stay on the views.
   */
  public static void reset(MyInfoActivity target) {
    target.myHead = null;
    target.right = null;
    target.myName = null;
    target.title = null;
    target.accountInfo = null;
    target.modifyPwdView = null;
    target.bindView = null;
    target.mobileTextView = null;
    target.bindingMobileButtonBadge = null;
  }
}
