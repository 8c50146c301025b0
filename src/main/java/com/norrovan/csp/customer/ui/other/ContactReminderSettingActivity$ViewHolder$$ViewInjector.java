/*
 * Binds one reminder row's label and number field into a ViewHolder by looking up ids inside the
 * row view passed as source, so each inflated row gets its own pair. reset clears both fields.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class ContactReminderSettingActivity$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ContactReminderSettingActivity.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enum_label, "field 'enumLabel'");
    target.enumLabel = (android.widget.TextView)view;
    view = finder.findRequiredView(source, R.id.reminder_type, "field 'reminderType'");
    target.reminderType = (android.widget.EditText)view;
  }

  public static void reset(ContactReminderSettingActivity.ViewHolder target) {
    target.enumLabel = null;
    target.reminderType = null;
  }
}
