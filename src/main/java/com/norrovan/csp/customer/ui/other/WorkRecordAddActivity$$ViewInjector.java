/*
 * Binds the activity's view fields to views found in a layout source and routes clicks on nine of
 * those views to the activity's single onViewClicked handler; reset clears the field references
 * again. inject must run after the content view exists, because each lookup uses findRequiredView,
 * which fails when the id is absent and reports the quoted description naming the field or method
 * that needed it. Every click goes through a DebouncingOnClickListener, which suppresses a second
 * click arriving in quick succession before it reaches onViewClicked. onViewClicked then branches
 * on the view id. reset only nulls fields and leaves the listeners attached to the views.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.module.AudioView;
import com.norrovan.csp.widgets.tagview.TagListView;

public class WorkRecordAddActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners below can capture it. source is whatever the finder
   * searches; the activity passes itself through ButterKnife.inject(this).
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.other.WorkRecordAddActivity target, Object source) {
    target.mHeaderTitle = (TextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'mHeaderTitle'");
    // One local holds each looked-up view that needs both a field assignment and a click listener,
    // and it is reused for every such pair.
    View view;
    // The description names both the field and the method, so a missing id reports every binding
    // that depended on it.
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mSaveBtn' and method 'onViewClicked'");
    target.mSaveBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // Every listener passes the clicked view through unchanged, and onViewClicked tells them
          // apart by getId. A newly wired id therefore needs a matching case there, or its clicks
          // fall into the default branch and do nothing.
          target.onViewClicked(p0);
        }
      });
    target.mRecordContent = (EditText) finder.findRequiredView(source, R.id.workrecord_add_content, "field 'mRecordContent'");
    view = finder.findRequiredView(source, R.id.workrecord_add_customer, "field 'mRecordAddCustomer' and method 'onViewClicked'");
    target.mRecordAddCustomer = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.workrecord_add_status, "field 'mRecordAddStatus' and method 'onViewClicked'");
    target.mRecordAddStatus = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // The cast is checked only at run time. If the view with this id is not an AudioView, inject
    // throws ClassCastException before any later field is set.
    target.mBottomView = (AudioView) finder.findRequiredView(source, R.id.workrecord_customer_bottom_view, "field 'mBottomView'");
    target.scrollView = (ScrollView) finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.workrecord_add_voice, "field 'mAddAudioBtn' and method 'onViewClicked'");
    target.mAddAudioBtn = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.workrecord_add_location, "field 'mAddPosition' and method 'onViewClicked'");
    target.mAddPosition = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.mContentCount = (TextView) finder.findRequiredView(source, R.id.content_count, "field 'mContentCount'");
    target.noBlankView = (TextView) finder.findRequiredView(source, R.id.noBlankView, "field 'noBlankView'");
    // Fields typed as plain View accept any widget, so these lookups can fail only on a missing
    // id, never on the cast.
    target.statusView = (View) finder.findRequiredView(source, R.id.statusView, "field 'statusView'");
    target.workRecordAddExtend = (ImageView) finder.findRequiredView(source, R.id.workRecord_add_extend, "field 'workRecordAddExtend'");
    target.durationTimeView = (View) finder.findRequiredView(source, R.id.durationTimeView, "field 'durationTimeView'");
    target.startTimeEdit = (TextView) finder.findRequiredView(source, R.id.startTimeEdit, "field 'startTimeEdit'");
    target.durationTimeEdit = (TextView) finder.findRequiredView(source, R.id.durationTimeEdit, "field 'durationTimeEdit'");
    target.timeView = (View) finder.findRequiredView(source, R.id.timeView, "field 'timeView'");
    target.body = (View) finder.findRequiredView(source, R.id.body, "field 'body'");
    target.typeList = (TagListView) finder.findRequiredView(source, R.id.typeList, "field 'typeList'");
    target.startTimeView = (LinearLayout) finder.findRequiredView(source, R.id.startTimeView, "field 'startTimeView'");
    target.firstUseView = (ImageView) finder.findRequiredView(source, R.id.firstUseView, "field 'firstUseView'");
    // From here on the views only receive a listener and are stored in no field, so reset has
    // nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.workrecord_add_todo, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.workrecord_add_pic, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.workrecord_add_at, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Nulls every field that inject assigned, in the same order. The click listeners stay on the
   * views and still reference the target.
   */
  public static void reset(com.norrovan.csp.customer.ui.other.WorkRecordAddActivity target) {
    target.mHeaderTitle = null;
    target.mSaveBtn = null;
    target.mRecordContent = null;
    target.mRecordAddCustomer = null;
    target.mRecordAddStatus = null;
    target.mBottomView = null;
    target.scrollView = null;
    target.mAddAudioBtn = null;
    target.mAddPosition = null;
    target.mContentCount = null;
    target.noBlankView = null;
    target.statusView = null;
    target.workRecordAddExtend = null;
    target.durationTimeView = null;
    target.startTimeEdit = null;
    target.durationTimeEdit = null;
    target.timeView = null;
    target.body = null;
    target.typeList = null;
    target.startTimeView = null;
    target.firstUseView = null;
  }
}
