/*
 * Binds the RecordFragment's two tab labels, its pager and its two header buttons from a source
 * view through ButterKnife's Finder. Each label and button is also wired to the fragment's
 * onViewClick through a debouncing listener, and reset nulls the same references again.
 */
package com.norrovan.csp.customer.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.NotScrollViewPager;

public class RecordFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RecordFragment target, Object source) {
    View view;
    // findRequiredView throws when the id is not found; the description string names the field and
    // method for that error message.
    view = finder.findRequiredView(source, R.id.record_label, "field 'record' and method 'onViewClick'");
    target.record = (TextView) view;
    // DebouncingOnClickListener collapses rapid repeated taps into a single doClick, so
    // onViewClick runs once per burst.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.checkin_label, "field 'checkin' and method 'onViewClick'");
    target.checkin = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClick(p0);
        }
      });
    // Only the pager is bound without a click handler; page changes are wired inside the fragment
    // itself.
    target.viewPager = (NotScrollViewPager) finder.findRequiredView(source, R.id.followup_content, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.right_btn, "field 'right_btn' and method 'onViewClick'");
    target.right_btn = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.left_btn, "field 'left_btn' and method 'onViewClick'");
    target.left_btn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClick(p0);
        }
      });
  }

  /**
   * Nulls every field that inject assigned, so the fragment keeps no view references once its view
   * is gone.
   */
  public static void reset(RecordFragment target) {
    target.record = null;
    target.checkin = null;
    target.viewPager = null;
    target.right_btn = null;
    target.left_btn = null;
  }
}
