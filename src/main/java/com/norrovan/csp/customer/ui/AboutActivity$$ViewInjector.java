/*
 * Binds AboutActivity's views and click handlers from its inflated layout. inject looks up each
 * required view by id, stores four text views in the activity's fields and routes clicks on five
 * views to onViewClick. reset clears the stored fields. Every lookup is required, so inject has to
 * run after the layout is set.
 */
package com.norrovan.csp.customer.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AboutActivity target, Object source) {
    View view;
    // This one lookup serves both the field and the click handler. The description string names
    // them in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'right' and method 'onViewClick'");
    target.right = (android.widget.TextView) view;
    // ButterKnife's debouncing listener ignores a click that comes too soon after the previous
    // one.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
    target.version = (android.widget.TextView) finder.findRequiredView(source, R.id.version_label, "field 'version'");
    target.title = (android.widget.TextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'title'");
    target.contactPhoneTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.contactPhoneTextView, "field 'contactPhoneTextView'");
    // From here on, the views only get click handlers, and onViewClick tells them apart by id.
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.app_help, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.check_version, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.phone_view, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
  }

  /**
   * Only the fields are cleared; the listeners set on the views stay attached.
   */
  public static void reset(AboutActivity target) {
    target.right = null;
    target.version = null;
    target.title = null;
    target.contactPhoneTextView = null;
  }
}
