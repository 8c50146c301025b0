/*
 * Binds the five views of a cancelled-share message row to the holder's fields when the holder's
 * constructor calls ButterKnife.inject. reset nulls those fields again.
 */
package com.norrovan.csp.customer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MessageAdapter$CustomerCancelShareMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageAdapter.CustomerCancelShareMessageViewHolder target, Object source) {
    // Each lookup throws if the id is missing from the layout; each cast fails if the view under
    // that id has a different type.
    target.ownerHead = (ImageView) finder.findRequiredView(source, R.id.owner_head, "field 'mOwnerHead'");
    target.ownerName = (TextView) finder.findRequiredView(source, R.id.owner_name, "field 'mOwnerName'");
    target.day = (TextView) finder.findRequiredView(source, R.id.day, "field 'mDay'");
    target.content = (TextView) finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.firstName = (TextView) finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
  }

  public static void reset(MessageAdapter.CustomerCancelShareMessageViewHolder target) {
    target.ownerHead = null;
    target.ownerName = null;
    target.day = null;
    target.content = null;
    target.firstName = null;
  }
}
