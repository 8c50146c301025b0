/*
 * Binds the five views of a customer-transfer message row to the holder's fields when
 * ButterKnife.inject runs in the holder's constructor. reset returns every field to null.
 */
package com.norrovan.csp.customer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MessageAdapter$CustomerTransferMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageAdapter.CustomerTransferMessageViewHolder target, Object source) {
    // Required lookups: an absent id throws with the quoted field description, and a view of
    // another type fails the cast.
    target.ownerHead = (ImageView) finder.findRequiredView(source, R.id.owner_head, "field 'mOwnerHead'");
    target.ownerName = (TextView) finder.findRequiredView(source, R.id.owner_name, "field 'mOwnerName'");
    target.day = (TextView) finder.findRequiredView(source, R.id.day, "field 'mDay'");
    target.content = (TextView) finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.firstName = (TextView) finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
  }

  public static void reset(MessageAdapter.CustomerTransferMessageViewHolder target) {
    target.ownerHead = null;
    target.ownerName = null;
    target.day = null;
    target.content = null;
    target.firstName = null;
  }
}
