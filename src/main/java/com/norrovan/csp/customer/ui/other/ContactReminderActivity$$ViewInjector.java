/*
 * Binds each view field of ContactReminderActivity to the view with the matching layout id, and
 * clears those fields again. inject looks every view up inside source through ButterKnife's
 * Finder, so it can only find them once the activity's layout is in place. reset sets the same
 * thirteen fields back to null.
 */
package com.norrovan.csp.customer.ui.other;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.swipemenu.RefreshSwipeMenuListView;

public class ContactReminderActivity$$ViewInjector {
  /**
   * findRequiredView fails with the given field description when an id is absent, so every one of
   * these thirteen views must exist in the layout. Field names do not always match the ids: search
   * is bound to search_contact, and loadingView to loading_view.
   */
  public static void inject(ButterKnife.Finder finder, ContactReminderActivity target, Object source) {
    target.commonEditTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'commonEditTitle'");
    target.commonEditLeftBtn = (CustomerTitleBackButton) finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'commonEditLeftBtn'");
    target.commonEditRightBtn = (CustomerTitleSaveTextView) finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'commonEditRightBtn'");
    target.search = (EditText) finder.findRequiredView(source, R.id.search_contact, "field 'search'");
    target.delSearch = (ImageView) finder.findRequiredView(source, R.id.del_search, "field 'delSearch'");
    target.searchBar = (RelativeLayout) finder.findRequiredView(source, R.id.search_bar, "field 'searchBar'");
    target.listView = (RefreshSwipeMenuListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.contentView = (LinearLayout) finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.emptyView = (RelativeLayout) finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.loadingView = (RelativeLayout) finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.emptyText = (TextView) finder.findRequiredView(source, R.id.list_empty_text_view, "field 'emptyText'");
    target.listEmptyIco = (ImageView) finder.findRequiredView(source, R.id.list_empty_ico, "field 'listEmptyIco'");
    // rootLayout takes the returned View without a cast, matching its plain View type in the
    // activity.
    target.rootLayout = finder.findRequiredView(source, R.id.rootLayout, "field 'rootLayout'");
  }

  /**
   * Clears exactly the fields that inject sets, so the activity no longer refers to the views.
   */
  public static void reset(ContactReminderActivity target) {
    target.commonEditTitle = null;
    target.commonEditLeftBtn = null;
    target.commonEditRightBtn = null;
    target.search = null;
    target.delSearch = null;
    target.searchBar = null;
    target.listView = null;
    target.contentView = null;
    target.emptyView = null;
    target.loadingView = null;
    target.emptyText = null;
    target.listEmptyIco = null;
    target.rootLayout = null;
  }
}
