/*
 * Binds CustomerDetailNewActivity's view fields to the views with matching ids in source. Clicks
 * on the edit, back and discard buttons go to target.onViewClick through
 * DebouncingOnClickListener. inject must run after the content view is set, since each lookup is
 * required and fails when the id is absent. reset clears the field references but leaves the
 * listeners attached.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;

public class CustomerDetailNewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CustomerDetailNewActivity target, Object source) {
    View view;
    // The description string names the field and method that need this view, for the error raised
    // when it is missing.
    view = (View) finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonViewTitle'");
    target.mCommonViewTitle = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mCommonViewRightBtn' and method 'onViewClick'");
    target.mCommonViewRightBtn = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.body, "field 'mBody'");
    target.mBody = (LinearLayout) view;
    view = (View) finder.findRequiredView(source, R.id.upload_failed_text, "field 'mUploadFailedText'");
    target.mUploadFailedText = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.discard_view, "field 'mDiscardView'");
    target.mDiscardView = (RelativeLayout) view;
    view = (View) finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'mCommonEditLeftBtn' and method 'onViewClick'");
    target.mCommonEditLeftBtn = (ImageView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClick(v);
      }
    });
    // The discard button only gets a click handler and no field, so reset has nothing to clear for
    // it.
    view = (View) finder.findRequiredView(source, R.id.discard_btn, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClick(v);
      }
    });
  }

  public static void reset(CustomerDetailNewActivity target) {
    target.mCommonViewTitle = null;
    target.mCommonViewRightBtn = null;
    target.mBody = null;
    target.mUploadFailedText = null;
    target.mDiscardView = null;
    target.mCommonEditLeftBtn = null;
  }
}
