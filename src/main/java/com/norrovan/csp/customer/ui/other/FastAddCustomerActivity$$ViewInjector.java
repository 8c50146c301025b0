/*
 * Binds the views of FastAddCustomerActivity from a layout source into the activity's fields and
 * clears them again. inject looks up each id through the ButterKnife finder and casts the view to
 * the field's declared type. reset nulls the same ten fields so the activity stops holding the
 * views.
 */
package com.norrovan.csp.customer.ui.other;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class FastAddCustomerActivity$$ViewInjector {
  /**
   * findRequiredView fails when an id is missing from the source, and the quoted text names the
   * field in that failure. Every one of these ids must therefore exist in the layout before the
   * activity's listeners use the fields.
   */
  public static void inject(ButterKnife.Finder finder, final FastAddCustomerActivity target, Object source) {
    target.commonEditTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'commonEditTitle'");
    target.commonEditLeftBtn = (CustomerTitleBackButton) finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'commonEditLeftBtn'");
    target.commonEditRightBtn = (CustomerTitleSaveTextView) finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'commonEditRightBtn'");
    target.searchText = (EditText) finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
    target.searchButton = (Button) finder.findRequiredView(source, R.id.searchButton, "field 'searchButton'");
    target.tipMessage = (TextView) finder.findRequiredView(source, R.id.tipMessage, "field 'tipMessage'");
    target.newButton = (Button) finder.findRequiredView(source, R.id.newButton, "field 'newButton'");
    target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.saveButton = (Button) finder.findRequiredView(source, R.id.saveButton, "field 'saveButton'");
    target.body = (RelativeLayout) finder.findRequiredView(source, R.id.body, "field 'body'");
  }

  /**
   * Sets to null each field that inject fills, releasing the view references. After this call the
   * fields must not be used until inject runs again.
   */
  public static void reset(FastAddCustomerActivity target) {
    target.commonEditTitle = null;
    target.commonEditLeftBtn = null;
    target.commonEditRightBtn = null;
    target.searchText = null;
    target.searchButton = null;
    target.tipMessage = null;
    target.newButton = null;
    target.listView = null;
    target.saveButton = null;
    target.body = null;
  }
}
