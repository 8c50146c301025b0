/*
 * Binds SettingsActivity's title, right button and check-in switch fields from the given source,
 * and sends clicks on the switch and the left button to its onViewClicked. Reset clears the three
 * fields again.
 */
package com.norrovan.csp.customer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;

public class SettingsActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final SettingsActivity target, Object source)
  {
    target.mCommonViewTitle = ((TextView)finder.findRequiredView(source, R.id.common_view_title, "field 'mCommonViewTitle'"));
    target.mCommonViewRightBtn = ((ImageView)finder.findRequiredView(source, R.id.common_view_right_btn, "field 'mCommonViewRightBtn'"));
    // The description string only appears in the error findRequiredView raises when the id is
    // missing from the layout.
    View view = finder.findRequiredView(source, R.id.check_in_switch, "field 'mCheckInSwitch' and method 'onViewClicked'");
    target.mCheckInSwitch = ((ImageView)view);
    // DebouncingOnClickListener drops clicks that follow too closely, so a quick double tap does
    // not toggle the setting twice.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onViewClicked(clickedView);
      }
    });
    // The left button gets a listener but no field.
    view = finder.findRequiredView(source, R.id.common_view_left_btn, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onViewClicked(clickedView);
      }
    });
  }
  
  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  public static void reset(SettingsActivity target)
  {
    target.mCommonViewTitle = null;
    target.mCommonViewRightBtn = null;
    target.mCheckInSwitch = null;
  }
}
