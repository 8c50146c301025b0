/*
 * Binds the five views of a customer-share message row to the holder's fields; ButterKnife.inject
 * in the holder's constructor leads here. reset sets them back to null.
 */
package com.norrovan.csp.customer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MessageAdapter$CustomerShareMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageAdapter.CustomerShareMessageViewHolder target, Object source) {
    // A missing id makes findRequiredView throw, and a view of the wrong class makes the cast
    // throw, so the layout must match these five ids and types.
    target.ownerHead = (ImageView) finder.findRequiredView(source, R.id.owner_head, "field 'mOwnerHead'");
    target.ownerName = (TextView) finder.findRequiredView(source, R.id.owner_name, "field 'mOwnerName'");
    target.day = (TextView) finder.findRequiredView(source, R.id.day, "field 'mDay'");
    target.content = (TextView) finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.firstName = (TextView) finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
  }

  public static void reset(MessageAdapter.CustomerShareMessageViewHolder target) {
    target.ownerHead = null;
    target.ownerName = null;
    target.day = null;
    target.content = null;
    target.firstName = null;
  }
}
