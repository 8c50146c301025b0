/*
 * Binds the views of the contact-import screen to that activity's fields and clears them again.
 * ButterKnife.inject(this) in the activity's onCreate reaches inject, which looks up each view by
 * resource id in the given source and casts it to the field's type. reset sets the same nine
 * fields back to null, so the fields are usable only between the two calls.
 */
package com.norrovan.csp.customer.ui.other;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.IndexBar;
import com.norrovan.csp.customer.view.XListView;

// Generated code from Butter Knife. Do not modify!
public class ImportContactFromLocalActivity$$ViewInjector
{
  /**
   * findRequiredView fails when an id is absent from the source, and its message names the field.
   * mEmptyView is a plain View and needs no cast. Every other lookup is cast, so a layout that
   * used a different widget type for that id would throw ClassCastException here.
   */
  public static void inject( ButterKnife.Finder finder, ImportContactFromLocalActivity activity, Object source )
  {
    activity.mEmptyView = finder.findRequiredView( source, R.id.empty_view, "field 'mEmptyView'" );
    activity.mCommonEditTitle = (TextView) finder.findRequiredView( source, R.id.common_edit_title, "field 'mCommonEditTitle'" );
    activity.mCommonEditLeftBtn = (ImageView) finder.findRequiredView( source, R.id.common_edit_left_btn, "field 'mCommonEditLeftBtn'" );
    activity.mSearchTxt = (EditText) finder.findRequiredView( source, R.id.search_contact, "field 'mSearchTxt'" );
    activity.mListView = (XListView) finder.findRequiredView( source, R.id.contact_listview, "field 'mListView'" );
    activity.mContactLetterView = (IndexBar) finder.findRequiredView( source, R.id.contact_letter_view, "field 'mContactLetterView'" );
    activity.mCommonEditRightBtn = (TextView) finder.findRequiredView( source, R.id.common_edit_right_btn, "field 'mCommonEditRightBtn'" );
    activity.homeBody = (RelativeLayout) finder.findRequiredView( source, R.id.home_body, "field 'homeBody'" );
    activity.delSearch = (ImageView) finder.findRequiredView( source, R.id.del_search, "field 'delSearch'" );
  }

  /**
   * Drops the activity's references to all nine views. Any later use of these fields would throw
   * NullPointerException.
   */
  public static void reset( ImportContactFromLocalActivity activity )
  {
    activity.mEmptyView = null;
    activity.mCommonEditTitle = null;
    activity.mCommonEditLeftBtn = null;
    activity.mSearchTxt = null;
    activity.mListView = null;
    activity.mContactLetterView = null;
    activity.mCommonEditRightBtn = null;
    activity.homeBody = null;
    activity.delSearch = null;
  }
}
