/*
 * Binds the head image, caption, gesture lock view and manage-gesture link in
 * CheckGestureActivity's layout to its fields, and attaches no click listeners. findRequiredView
 * makes each id mandatory. reset nulls the four fields.
 */
package com.norrovan.csp.customer.ui.other;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerWarningTextView;
import com.norrovan.csp.customer.view.GestureLockViewGroup;

public class CheckGestureActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CheckGestureActivity target, Object source) {
    target.head = (ImageView) finder.findRequiredView(source, R.id.head, "field 'head'");
    target.caption = (CustomerWarningTextView) finder.findRequiredView(source, R.id.caption, "field 'caption'");
    target.lockView = (GestureLockViewGroup) finder.findRequiredView(source, R.id.lock_view, "field 'lockView'");
    target.gotoManagerGesture = (TextView) finder.findRequiredView(source, R.id.goto_manager_gesture, "field 'gotoManagerGesture'");
  }

  public static void reset(CheckGestureActivity target) {
    target.head = null;
    target.caption = null;
    target.lockView = null;
    target.gotoManagerGesture = null;
  }
}
