/*
 * Binds and unbinds the six views of a draft list row: inject looks each one up by resource id in
 * the given source and stores it in the holder's matching field, and reset sets the same fields
 * back to null.
 */
package com.norrovan.csp.customer.adapter;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class DraftAdapter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the quoted field when an id is absent from the
   * source, so the draft_item layout must contain all six ids.
   */
  public static void inject(ButterKnife.Finder finder, final DraftAdapter.ViewHolder target, Object source) {
    target.rootView = finder.findRequiredView(source, R.id.draft_root_view, "field 'rootView'");
    target.draftTime = (TextView) finder.findRequiredView(source, R.id.draft_time, "field 'mDraftTime'");
    target.draftName = (TextView) finder.findRequiredView(source, R.id.draft_name, "field 'mDraftName'");
    target.modifyButton = (Button) finder.findRequiredView(source, R.id.draft_modify, "field 'mDraftModify'");
    target.deleteButton = (Button) finder.findRequiredView(source, R.id.draft_del, "field 'mDraftDel'");
    target.messageView = (TextView) finder.findRequiredView(source, R.id.draft_message, "field 'mDraftMessage'");
  }

  /**
   * Dropping the references lets the holder stop pointing at the row's views.
   */
  public static void reset(DraftAdapter.ViewHolder target) {
    target.rootView = null;
    target.draftTime = null;
    target.draftName = null;
    target.modifyButton = null;
    target.deleteButton = null;
    target.messageView = null;
  }
}
