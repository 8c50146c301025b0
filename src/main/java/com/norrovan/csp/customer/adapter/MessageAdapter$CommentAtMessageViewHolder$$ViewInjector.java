/*
 * Fills the seven view fields of a row where someone mentioned the user in a comment. It is
 * reached from the holder's constructor through ButterKnife.inject. The paired reset method nulls
 * the same seven fields so the holder drops its view references.
 */
package com.norrovan.csp.customer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MessageAdapter$CommentAtMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageAdapter.CommentAtMessageViewHolder target, Object source) {
    target.recordContent = (TextView) finder.findRequiredView(source, R.id.record_content, "field 'mRecordContent'");
    target.recordOwnerHead = (ImageView) finder.findRequiredView(source, R.id.record_owner_head, "field 'mRecordOwnerHead'");
    target.recordOwnerName = (TextView) finder.findRequiredView(source, R.id.record_owner_name, "field 'mRecordOwnerName'");
    // The type label uses the id typeTextView, not a snake_case id like the others, so the layout
    // must keep that exact name.
    target.type = (TextView) finder.findRequiredView(source, R.id.typeTextView, "field 'mType'");
    target.recordDay = (TextView) finder.findRequiredView(source, R.id.record_day, "field 'mRecordDay'");
    target.recordComment = (TextView) finder.findRequiredView(source, R.id.record_comment, "field 'mRecordComment'");
    // first_name holds the initial that getView shows when the commenter has no picture; a missing
    // id throws here instead of failing later in getView.
    target.firstName = (TextView) finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
  }

  public static void reset(MessageAdapter.CommentAtMessageViewHolder target) {
    target.recordContent = null;
    target.recordOwnerHead = null;
    target.recordOwnerName = null;
    target.type = null;
    target.recordDay = null;
    target.recordComment = null;
    target.firstName = null;
  }
}
