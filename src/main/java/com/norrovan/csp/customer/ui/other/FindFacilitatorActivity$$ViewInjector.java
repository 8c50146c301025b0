/*
 * Binds FindFacilitatorActivity's title, input, find button and root view into fields. It also
 * routes clicks on the find button and the title's left button to the activity's onViewClicked.
 * reset clears the field references.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class FindFacilitatorActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FindFacilitatorActivity target, Object source) {
    target.mCommonViewTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_view_title, "field 'mCommonViewTitle'");
    target.mCommonViewRightBtn = (CustomerTitleAddButton) finder.findRequiredView(source, R.id.common_view_right_btn, "field 'mCommonViewRightBtn'");
    target.mRecommenderEt = (EditText) finder.findRequiredView(source, R.id.recommender_et, "field 'mRecommenderEt'");
    View view;
    // The find button is both stored in a field and wired to onViewClicked.
    // DebouncingOnClickListener drops rapid repeat clicks, which keeps a double tap from starting
    // two lookups.
    view = finder.findRequiredView(source, R.id.find_btn, "field 'findBtn' and method 'onViewClicked'");
    target.findBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onViewClicked(clickedView);
        }
      });
    target.bgView = finder.findRequiredView(source, R.id.root_view, "field 'bgView'");
    // The left button is looked up only to attach the click handler. No field stores it, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.common_view_left_btn, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onViewClicked(clickedView);
        }
      });
  }

  /**
   * Clears the five fields set in inject. The click listeners remain attached to the views.
   */
  public static void reset(FindFacilitatorActivity target) {
    target.mCommonViewTitle = null;
    target.mCommonViewRightBtn = null;
    target.mRecommenderEt = null;
    target.findBtn = null;
    target.bgView = null;
  }
}
