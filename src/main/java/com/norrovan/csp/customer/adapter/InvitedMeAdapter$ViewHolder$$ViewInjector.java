/*
 * Binds the invitation row's message text and action button to the holder by resource id, and
 * reset clears both fields so the holder drops its references to the row's views. The quoted names
 * passed to findRequiredView differ from the holder field names and serve only as labels for the
 * lookup.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class InvitedMeAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InvitedMeAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.contentView = (TextView) view;
    view = finder.findRequiredView(source, R.id.apply_invited, "field 'mApplyInvited'");
    target.applyButton = (Button) view;
  }

  public static void reset(InvitedMeAdapter.ViewHolder target) {
    target.contentView = null;
    target.applyButton = null;
  }
}
