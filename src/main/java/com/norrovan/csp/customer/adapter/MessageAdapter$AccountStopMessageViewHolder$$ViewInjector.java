/*
 * Binds the five views of an account-stop message row to the holder's fields, and clears them
 * again. ButterKnife.inject in the holder's constructor resolves to this class by its name and
 * runs inject; reset sets each field back to null so the holder no longer refers to the row's
 * views.
 */
package com.norrovan.csp.customer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MessageAdapter$AccountStopMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageAdapter.AccountStopMessageViewHolder target, Object source) {
    // findRequiredView throws when the layout lacks this id, and the cast fails when the id
    // belongs to another view type.
    target.ownerHead = (ImageView) finder.findRequiredView(source, R.id.owner_head, "field 'mOwnerHead'");
    target.ownerName = (TextView) finder.findRequiredView(source, R.id.owner_name, "field 'mOwnerName'");
    target.day = (TextView) finder.findRequiredView(source, R.id.day, "field 'mDay'");
    target.content = (TextView) finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.firstName = (TextView) finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
  }

  public static void reset(MessageAdapter.AccountStopMessageViewHolder target) {
    target.ownerHead = null;
    target.ownerName = null;
    target.day = null;
    target.content = null;
    target.firstName = null;
  }
}
