/*
 * Binds the BindMobileInfoActivity layout's title, right button, mobile text, binding-info views,
 * divider and unbind button to the activity's fields, and sends clicks on the left title button to
 * onViewClick. Each lookup uses findRequiredView, so a layout that lacks any of these ids fails
 * when inject runs. reset nulls the eight fields again.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerAidTextView;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class BindMobileInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BindMobileInfoActivity target, Object source) {
    View view;
    target.mCommonViewTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_view_title, "field 'mCommonViewTitle'");
    target.mCommonViewRightBtn = (CustomerTitleAddButton) finder.findRequiredView(source, R.id.common_view_right_btn, "field 'mCommonViewRightBtn'");
    target.mMobile = (CustomerAidTextView) finder.findRequiredView(source, R.id.mobile, "field 'mMobile'");
    target.bindingInfoLayout = (LinearLayout) finder.findRequiredView(source, R.id.bindingInfoLayout, "field 'bindingInfoLayout'");
    target.bindingInfoView = (CustomerAidTextView) finder.findRequiredView(source, R.id.bindingInfoView, "field 'bindingInfoView'");
    target.bindingMobileTitleView = (CustomerAidTextView) finder.findRequiredView(source, R.id.bindingMobileTitleView, "field 'bindingMobileTitleView'");
    target.line1 = (View) finder.findRequiredView(source, R.id.line1, "field 'line1'");
    // The unbind button only gets a field here. Its click listener is set in the activity's
    // initView.
    target.unbindingButton = (Button) finder.findRequiredView(source, R.id.UnbindingButton, "field 'unbindingButton'");
    // The left button gets no field. Its debounced listener forwards clicks to onViewClick.
    view = finder.findRequiredView(source, R.id.common_view_left_btn, "method 'onViewClick'");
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
   * Clears the fields only. The left button's listener stays on its view.
   */
  public static void reset(BindMobileInfoActivity target) {
    target.mCommonViewTitle = null;
    target.mCommonViewRightBtn = null;
    target.mMobile = null;
    target.bindingInfoLayout = null;
    target.bindingInfoView = null;
    target.bindingMobileTitleView = null;
    target.line1 = null;
    target.unbindingButton = null;
  }
}
