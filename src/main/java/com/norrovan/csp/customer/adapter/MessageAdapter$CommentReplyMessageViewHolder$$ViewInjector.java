/*
 * Fills the seven view fields of a comment-reply row, matching each field to a layout id; the
 * holder's constructor triggers it through ButterKnife.inject. This layout uses comment_reply and
 * comment_content where the other comment rows use record_content and record_comment. The paired
 * reset method nulls all seven fields.
 */
package com.norrovan.csp.customer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MessageAdapter$CommentReplyMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageAdapter.CommentReplyMessageViewHolder target, Object source) {
    target.commentReply = (TextView) finder.findRequiredView(source, R.id.comment_reply, "field 'mCommentReply'");
    target.recordOwnerHead = (ImageView) finder.findRequiredView(source, R.id.record_owner_head, "field 'mRecordOwnerHead'");
    target.recordOwnerName = (TextView) finder.findRequiredView(source, R.id.record_owner_name, "field 'mRecordOwnerName'");
    target.type = (TextView) finder.findRequiredView(source, R.id.typeTextView, "field 'mType'");
    target.recordDay = (TextView) finder.findRequiredView(source, R.id.record_day, "field 'mRecordDay'");
    // The original comment text lives under the id comment_content, which getView fills from
    // commentContent.
    target.comment = (TextView) finder.findRequiredView(source, R.id.comment_content, "field 'mComment'");
    target.firstName = (TextView) finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
  }

  public static void reset(MessageAdapter.CommentReplyMessageViewHolder target) {
    target.commentReply = null;
    target.recordOwnerHead = null;
    target.recordOwnerName = null;
    target.type = null;
    target.recordDay = null;
    target.comment = null;
    target.firstName = null;
  }
}
