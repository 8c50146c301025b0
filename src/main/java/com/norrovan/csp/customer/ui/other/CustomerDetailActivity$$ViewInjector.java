/*
 * Binds the views of the customer detail screen to fields of CustomerDetailActivity, and can undo
 * that binding. inject finds each view by id in source through the finder, casts it to the field's
 * type and stores it on target. The two title buttons also get click listeners that forward to
 * target.onViewClick. reset sets every one of those fields back to null.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.NorrovanPageSelect;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.NotScrollViewPager;

public class CustomerDetailActivity$$ViewInjector {
  /**
   * findRequiredView fails with the quoted description when the id is missing from source, so each
   * id listed here must exist in the layout. A view of the wrong class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final CustomerDetailActivity target, Object source) {
    target.body = (LinearLayout) finder.findRequiredView(source, R.id.body, "field 'body'");
    target.customerDetailPageSelect = (NorrovanPageSelect) finder.findRequiredView(source, R.id.customer_detail_page_select, "field 'customerDetailPageSelect'");
    target.commonViewTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'");
    // view is reused for both title buttons because each needs the raw View for setOnClickListener
    // as well as the typed field.
    View view;
    view = finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn' and method 'onViewClick'");
    target.commonViewLeftBtn = (CustomerTitleBackButton) view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself, so a fast
    // double tap runs onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clicked
      ) {
        target.onViewClick(clicked);
      }
    });
    // Both buttons share onViewClick, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn' and method 'onViewClick'");
    target.commonViewRightBtn = (CustomerTitleAddButton) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clicked
      ) {
        target.onViewClick(clicked);
      }
    });
    target.topBack = (ImageView) finder.findRequiredView(source, R.id.top_back, "field 'topBack'");
    target.root = (RelativeLayout) finder.findRequiredView(source, R.id.root, "field 'root'");
    target.expand = (ImageView) finder.findRequiredView(source, R.id.expand, "field 'expand'");
    target.dropTool = (SlidingDrawer) finder.findRequiredView(source, R.id.drop_tool, "field 'dropTool'");
    target.tool = (LinearLayout) finder.findRequiredView(source, R.id.tool, "field 'tool'");
    target.bottom = (LinearLayout) finder.findRequiredView(source, R.id.bottom, "field 'bottom'");
    target.mask = (LinearLayout) finder.findRequiredView(source, R.id.mask, "field 'mask'");
    target.bodyScroll = (ScrollView) finder.findRequiredView(source, R.id.body_scroll, "field 'bodyScroll'");
    target.mPager = (NotScrollViewPager) finder.findRequiredView(source, R.id.pager, "field 'mPager'");
  }

  /**
   * Clears the same fourteen fields that inject sets; listeners already attached stay on the
   * views.
   */
  public static void reset(CustomerDetailActivity target) {
    target.body = null;
    target.customerDetailPageSelect = null;
    target.commonViewTitle = null;
    target.commonViewLeftBtn = null;
    target.commonViewRightBtn = null;
    target.topBack = null;
    target.root = null;
    target.expand = null;
    target.dropTool = null;
    target.tool = null;
    target.bottom = null;
    target.mask = null;
    target.bodyScroll = null;
    target.mPager = null;
  }
}
