/*
 * Binds the facilitator screen onto FacilitatorInfoActivity. inject finds eight required views by
 * id, casts each to its field's type and assigns it. It then attaches a click listener to the left
 * title button that forwards clicks to onViewClicked. reset nulls those eight fields but does not
 * remove the click listener.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerMainButton;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;

public class FacilitatorInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.other.FacilitatorInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_view_title, "field 'mCommonViewTitle'");
    target.mCommonViewTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.common_view_right_btn, "field 'mCommonViewRightBtn'");
    target.mCommonViewRightBtn = (CustomerTitleAddButton) view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = (TextView) view;
    view = finder.findRequiredView(source, R.id.code, "field 'mCode'");
    target.mCode = (TextView) view;
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_prompt_text, "field 'mBindPromptText'");
    target.mBindPromptText = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_btn, "field 'mBindBtn'");
    target.mBindBtn = (CustomerMainButton) view;
    // The root layout is bound as a plain View, since the activity only sets its background color.
    view = finder.findRequiredView(source, R.id.root_view, "field 'bgView'");
    target.bgView = view;
    // The left button is not stored in any field; it is only wired to the click method.
    // DebouncingOnClickListener drops rapid repeat clicks before they reach onViewClicked.
    view = finder.findRequiredView(source, R.id.common_view_left_btn, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onViewClicked(clicked);
        }
      });
  }

  public static void reset(com.norrovan.csp.customer.ui.other.FacilitatorInfoActivity target) {
    target.mCommonViewTitle = null;
    target.mCommonViewRightBtn = null;
    target.mName = null;
    target.mCode = null;
    target.mAddress = null;
    target.mBindPromptText = null;
    target.mBindBtn = null;
    target.bgView = null;
  }
}
