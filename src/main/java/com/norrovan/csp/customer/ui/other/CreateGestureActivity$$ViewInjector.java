/*
 * Looks up the gesture screen's title, back button, save button, lock view, caption and redraw
 * text by id in the given source and stores each in the activity field of the matching view type;
 * reset clears all six. No listeners are set here, so the activity attaches its own in initView
 * after injection.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class CreateGestureActivity$$ViewInjector {
  /**
   * Every lookup is required, so the layout must contain all six ids.
   */
  public static void inject(ButterKnife.Finder finder, CreateGestureActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_edit_title, "field 'commonEditTitle'");
    target.commonEditTitle = (com.norrovan.csp.customer.view.CustomerTitleTextView)view;
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'commonEditLeftBtn'");
    target.commonEditLeftBtn = (com.norrovan.csp.customer.view.CustomerTitleBackButton)view;
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'commonEditRightBtn'");
    target.commonEditRightBtn = (com.norrovan.csp.customer.view.CustomerTitleSaveTextView)view;
    view = finder.findRequiredView(source, R.id.lock_view, "field 'lockView'");
    target.lockView = (com.norrovan.csp.customer.view.GestureLockViewGroup)view;
    view = finder.findRequiredView(source, R.id.caption, "field 'caption'");
    target.caption = (android.widget.TextView)view;
    view = finder.findRequiredView(source, R.id.re_draw, "field 'reDraw'");
    target.reDraw = (com.norrovan.csp.customer.view.CustomerMainTextView)view;
  }

  public static void reset(CreateGestureActivity target) {
    target.commonEditTitle = null;
    target.commonEditLeftBtn = null;
    target.commonEditRightBtn = null;
    target.lockView = null;
    target.caption = null;
    target.reDraw = null;
  }
}
