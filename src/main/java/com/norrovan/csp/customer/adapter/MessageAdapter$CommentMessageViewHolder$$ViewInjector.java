/*
 * Fills the seven view fields of a plain comment row from its layout, matching each field to a
 * layout id. ButterKnife.inject, called by the holder's constructor, runs inject. The paired reset
 * method sets every field to null again.
 */
package com.norrovan.csp.customer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MessageAdapter$CommentMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageAdapter.CommentMessageViewHolder target, Object source) {
    target.recordContent = (TextView) finder.findRequiredView(source, R.id.record_content, "field 'mRecordContent'");
    target.recordOwnerHead = (ImageView) finder.findRequiredView(source, R.id.record_owner_head, "field 'mRecordOwnerHead'");
    target.recordOwnerName = (TextView) finder.findRequiredView(source, R.id.record_owner_name, "field 'mRecordOwnerName'");
    // The label view is found by typeTextView; getView writes the fixed comment label into it.
    target.type = (TextView) finder.findRequiredView(source, R.id.typeTextView, "field 'mType'");
    target.recordDay = (TextView) finder.findRequiredView(source, R.id.record_day, "field 'mRecordDay'");
    target.recordComment = (TextView) finder.findRequiredView(source, R.id.record_comment, "field 'mRecordComment'");
    // Every lookup is required: if any id is absent from the inflated layout, findRequiredView
    // throws and the row cannot be built.
    target.firstName = (TextView) finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
  }

  public static void reset(MessageAdapter.CommentMessageViewHolder target) {
    target.recordContent = null;
    target.recordOwnerHead = null;
    target.recordOwnerName = null;
    target.type = null;
    target.recordDay = null;
    target.recordComment = null;
    target.firstName = null;
  }
}
