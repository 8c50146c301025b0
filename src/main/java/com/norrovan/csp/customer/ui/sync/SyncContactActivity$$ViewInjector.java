/*
 * Binds the sixteen views of the contact sync screen to the activity's package-visible fields and
 * clears them again. inject looks up each id through the finder, then casts the view to the
 * field's declared type. The quoted text names the field in the error raised when a required id is
 * missing. reset nulls the same fields, so the two methods must list the same set.
 */
package com.norrovan.csp.customer.ui.sync;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerAppBackColorRelativeLayout;
import com.norrovan.csp.customer.view.CustomerMainButton;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.IndexBar;

public class SyncContactActivity$$ViewInjector {
  /**
   * Finds each view in source, which is the activity itself when it calls
   * ButterKnife.inject(this), and assigns it to the matching field of target. Each call fails if
   * the id is absent. A layout that declares a different widget class for an id makes the cast
   * throw ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final SyncContactActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'");
    target.commonViewTitle = (CustomerTitleTextView) view;
    view = finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'");
    target.commonViewLeftBtn = (CustomerTitleBackButton) view;
    view = finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'");
    target.commonViewRightBtn = (CustomerTitleAddButton) view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = (ListView) view;
    view = finder.findRequiredView(source, R.id.selectAll, "field 'selectAll'");
    target.selectAll = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.selectAllCaption, "field 'selectAllCaption'");
    target.selectAllCaption = (TextView) view;
    view = finder.findRequiredView(source, R.id.syncButton, "field 'syncButton'");
    target.syncButton = (CustomerMainButton) view;
    view = finder.findRequiredView(source, R.id.selectCountCaption, "field 'selectCountCaption'");
    target.selectCountCaption = (TextView) view;
    view = finder.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    target.bottomBar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.search_contact, "field 'searchContact'");
    target.searchContact = (EditText) view;
    // The field keeps its underscore name del_search, and the description string matches it, so a
    // lookup error names the field exactly as the activity declares it.
    view = finder.findRequiredView(source, R.id.del_search, "field 'del_search'");
    target.del_search = (ImageView) view;
    view = finder.findRequiredView(source, R.id.search_bar, "field 'searchBar'");
    target.searchBar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.contact_letter_view, "field 'contactLetterView'");
    target.contactLetterView = (IndexBar) view;
    view = finder.findRequiredView(source, R.id.group, "field 'group'");
    target.group = (TextView) view;
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = (RelativeLayout) view;
    // The empty view is cast to the custom relative layout type rather than a plain
    // RelativeLayout, so the layout must declare that exact class for this id.
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (CustomerAppBackColorRelativeLayout) view;
  }

  /**
   * Drops every view reference set by inject so the activity no longer holds them. A field added
   * to inject but not listed here would keep its view.
   */
  public static void reset(SyncContactActivity target) {
    target.commonViewTitle = null;
    target.commonViewLeftBtn = null;
    target.commonViewRightBtn = null;
    target.list = null;
    target.selectAll = null;
    target.selectAllCaption = null;
    target.syncButton = null;
    target.selectCountCaption = null;
    target.bottomBar = null;
    target.searchContact = null;
    target.del_search = null;
    target.searchBar = null;
    target.contactLetterView = null;
    target.group = null;
    target.contentView = null;
    target.emptyView = null;
  }
}
