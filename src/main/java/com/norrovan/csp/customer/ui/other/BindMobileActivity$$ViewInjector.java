/*
 * Binds the widgets of the BindMobileActivity layout to the activity's fields and sends clicks on
 * three buttons to its onViewClick method. inject has to run after the layout is set, because each
 * lookup goes through findRequiredView. That call makes the id mandatory and is given a
 * description of the field or method it serves. reset later nulls the ten view fields.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;

public class BindMobileActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BindMobileActivity target, Object source) {
    View view;
    target.mCommonEditTitle = (TextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'");
    target.mCommonEditRightBtn = (TextView) finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mCommonEditRightBtn'");
    target.mPhone = (EditText) finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mCode = (EditText) finder.findRequiredView(source, R.id.code, "field 'mCode'");
    // One lookup serves two purposes here: it fills mSendBtn and it carries the click listener,
    // which is why the description names both.
    view = finder.findRequiredView(source, R.id.send_btn, "field 'mSendBtn' and method 'onViewClick'");
    target.mSendBtn = (Button) view;
    // DebouncingOnClickListener forwards a click to doClick but ignores a second click that
    // arrives in quick succession. A fast double tap on send therefore reaches onViewClick only
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClick(p0);
        }
      });
    target.mPassword = (EditText) finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPhoneView = (LinearLayout) finder.findRequiredView(source, R.id.phone_view, "field 'mPhoneView'");
    target.mErrorMessage = (TextView) finder.findRequiredView(source, R.id.error_message, "field 'mErrorMessage'");
    target.mErrorView = (View) finder.findRequiredView(source, R.id.error_view, "field 'mErrorView'");
    target.top_bar = (View) finder.findRequiredView(source, R.id.head_bar, "field 'top_bar'");
    // The left title button and the next button are bound only for clicks and get no field. All
    // three listeners call the same onViewClick, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.next_btn, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClick(p0);
        }
      });
  }

  /**
   * Clears only the fields that inject set. The click listeners already attached to the views are
   * left in place.
   */
  public static void reset(BindMobileActivity target) {
    target.mCommonEditTitle = null;
    target.mCommonEditRightBtn = null;
    target.mPhone = null;
    target.mCode = null;
    target.mSendBtn = null;
    target.mPassword = null;
    target.mPhoneView = null;
    target.mErrorMessage = null;
    target.mErrorView = null;
    target.top_bar = null;
  }
}
