/*
 * Binds the five views of a permission-change message row to the holder's fields, reached through
 * ButterKnife.inject in the holder's constructor. reset clears all five references.
 */
package com.norrovan.csp.customer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MessageAdapter$PermissionsChangeMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageAdapter.PermissionsChangeMessageViewHolder target, Object source) {
    // The layout must provide all five ids with these view types, or the lookup or the cast throws
    // while the row is built.
    target.ownerHead = (ImageView) finder.findRequiredView(source, R.id.owner_head, "field 'mOwnerHead'");
    target.ownerName = (TextView) finder.findRequiredView(source, R.id.owner_name, "field 'mOwnerName'");
    target.day = (TextView) finder.findRequiredView(source, R.id.day, "field 'mDay'");
    target.content = (TextView) finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.firstName = (TextView) finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
  }

  public static void reset(MessageAdapter.PermissionsChangeMessageViewHolder target) {
    target.ownerHead = null;
    target.ownerName = null;
    target.day = null;
    target.content = null;
    target.firstName = null;
  }
}
