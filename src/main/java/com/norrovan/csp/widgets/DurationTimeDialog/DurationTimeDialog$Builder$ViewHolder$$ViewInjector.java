/*
 * Binds the cancel and OK text views, the toolbar layout, the pager and the PageIndex from the
 * source into the dialog builder's holder, each required to exist; reset nulls all five fields.
 */
package com.norrovan.csp.widgets.DurationTimeDialog;

import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class DurationTimeDialog$Builder$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DurationTimeDialog.Builder.ViewHolder target, Object source) {
    target.cancelButton = (TextView) finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton'");
    target.okButton = (TextView) finder.findRequiredView(source, R.id.okButton, "field 'okButton'");
    target.toolbar = (RelativeLayout) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.pager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'pager'");
    // The cast targets the PageIndex class in this package, so the layout must use that view for
    // the pageIndex id.
    target.pageIndex = (PageIndex) finder.findRequiredView(source, R.id.pageIndex, "field 'pageIndex'");
  }

  public static void reset(DurationTimeDialog.Builder.ViewHolder target) {
    target.cancelButton = null;
    target.okButton = null;
    target.toolbar = null;
    target.pager = null;
    target.pageIndex = null;
  }
}
