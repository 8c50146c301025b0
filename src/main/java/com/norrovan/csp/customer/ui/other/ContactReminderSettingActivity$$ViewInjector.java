/*
 * Wires the contact reminder settings screen to its layout by looking up each required view by id
 * in the given source and casting it into the activity field of the matching type. Clicks on the
 * title's left and right buttons and on the reminder type view all go to the activity's
 * onViewClick, through debouncing listeners. reset nulls the same eight fields but leaves the
 * listeners on the views. inject needs the layout to be set already, because every lookup is a
 * required one.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class ContactReminderSettingActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners below can call back into it.
   */
  public static void inject(ButterKnife.Finder finder, final ContactReminderSettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enum_label, "field 'enumLabel'");
    target.enumLabel = (android.widget.TextView)view;
    view = finder.findRequiredView(source, R.id.reminder_list, "field 'reminderList'");
    target.reminderList = (android.widget.LinearLayout)view;
    view = finder.findRequiredView(source, R.id.common_edit_title, "field 'commonEditTitle'");
    target.commonEditTitle = (android.widget.TextView)view;
    view = finder.findRequiredView(source, R.id.reminder_label, "field 'reminderLabel'");
    target.reminderLabel = (android.widget.TextView)view;
    // The right button is the only view that both fills a field and gets a click listener.
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'rightBtn' and method 'onViewClick'");
    target.rightBtn = (android.widget.TextView)view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.right_ico, "field 'rightIco'");
    target.rightIco = (android.widget.ImageView)view;
    view = finder.findRequiredView(source, R.id.group_label, "field 'groupLabel'");
    target.groupLabel = (android.widget.TextView)view;
    view = finder.findRequiredView(source, R.id.child_label, "field 'childLabel'");
    target.childLabel = (android.widget.TextView)view;
    // The left button and reminder_type get only a listener; no activity field keeps a reference
    // to them.
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "method 'onViewClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.reminder_type, "method 'onViewClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
  }

  /**
   * Only fields are cleared here; a view's listener still holds target until that view is dropped.
   */
  public static void reset(ContactReminderSettingActivity target) {
    target.enumLabel = null;
    target.reminderList = null;
    target.commonEditTitle = null;
    target.reminderLabel = null;
    target.rightBtn = null;
    target.rightIco = null;
    target.groupLabel = null;
    target.childLabel = null;
  }
}
