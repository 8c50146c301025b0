/*
 * Connects RegistStep1Activity to its layout. inject looks up each view by resource ID, casts it
 * into the matching activity field, and attaches debouncing click listeners that forward
 * back-button, send, next and agreement-text clicks to onViewClick. reset clears the same fields
 * back to null.
 */
package com.norrovan.csp.customer.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;

// Generated code from Butter Knife. Do not modify!
public class RegistStep1Activity$$ViewInjector {
  /**
   * Must run after the activity's layout is set, because every lookup is required; if an ID is
   * missing, the quoted string names the field and method in the error.
   */
  public static void inject(final ButterKnife.Finder finder, final RegistStep1Activity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'");
    target.mCommonEditTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'mCommonEditLeftBtn' and method 'onViewClick'");
    target.mCommonEditLeftBtn = (ImageView) view;
    // DebouncingOnClickListener ignores taps that arrive before the previous click has been posted
    // through, so a quick double tap reaches onViewClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onViewClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mCommonEditRightBtn'");
    target.mCommonEditRightBtn = (TextView) view;
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = (EditText) view;
    view = finder.findRequiredView(source, R.id.code, "field 'mCode'");
    target.mCode = (EditText) view;
    // Through onViewClick's switch, send_btn leads to getCode, next_btn to doReg, and agrement_tv
    // to the protocol screen.
    view = finder.findRequiredView(source, R.id.send_btn, "field 'mSendBtn' and method 'onViewClick'");
    target.mSendBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onViewClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.agrement_cb, "field 'mAgrementCb'");
    target.mAgrementCb = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.next_btn, "field 'mNextBtn' and method 'onViewClick'");
    target.mNextBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onViewClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.agrement_tv, "field 'mAgrementTv' and method 'onViewClick'");
    target.mAgrementTv = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onViewClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.phone_view, "field 'mPhoneView'");
    target.mPhoneView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.error_message, "field 'mErrorMessage'");
    target.mErrorMessage = (TextView) view;
    view = finder.findRequiredView(source, R.id.error_view, "field 'mErrorView'");
    // Fields typed as View accept whatever widget the layout uses for these IDs, so these casts
    // cannot fail.
    target.mErrorView = (View) view;
    view = finder.findRequiredView(source, R.id.head_bar, "field 'top_bar'");
    target.top_bar = (View) view;
    view = finder.findRequiredView(source, R.id.main_view, "field 'mainView'");
    target.mainView = (View) view;
  }

  /**
   * Nulls only the activity fields; the click listeners stay attached to the views.
   */
  public static void reset(RegistStep1Activity target) {
    target.mCommonEditTitle = null;
    target.mCommonEditLeftBtn = null;
    target.mCommonEditRightBtn = null;
    target.mPhone = null;
    target.mCode = null;
    target.mSendBtn = null;
    target.mAgrementCb = null;
    target.mNextBtn = null;
    target.mAgrementTv = null;
    target.mPhoneView = null;
    target.mErrorMessage = null;
    target.mErrorView = null;
    target.top_bar = null;
    target.mainView = null;
  }
}
