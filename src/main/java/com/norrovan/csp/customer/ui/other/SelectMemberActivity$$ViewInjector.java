/*
 * Binds the member picker's views into its package-private fields and clears them again. inject
 * must run after the layout is set, because each lookup is required and the finder fails on a
 * missing id.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.IndexBar;
import com.norrovan.csp.customer.view.XListView;

public class SelectMemberActivity$$ViewInjector
{
  /**
   * Looks up each id in source and casts it to the field's type. The text passed with each id
   * names the field in the error raised when the view is absent.
   */
  public static void inject(ButterKnife.Finder finder, SelectMemberActivity activity, Object source)
  {
    activity.mCommonEditTitle = ((TextView)finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'"));
    activity.mCommonEditLeftBtn = ((ImageView)finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'mCommonEditLeftBtn'"));
    activity.mSearchTxt = ((EditText)finder.findRequiredView(source, R.id.search_txt, "field 'mSearchTxt'"));
    activity.mListView = ((XListView)finder.findRequiredView(source, R.id.listView, "field 'mListView'"));
    activity.mContactLetterView = ((IndexBar)finder.findRequiredView(source, R.id.contact_letter_view, "field 'mContactLetterView'"));
    activity.mCommonEditRightBtn = ((TextView)finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mCommonEditRightBtn'"));
    // mainView and emptyView stay plain View because the activity only toggles their visibility.
    activity.mainView = finder.findRequiredView(source, R.id.main_view, "field 'mainView'");
    activity.emptyView = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    activity.inviteBtn = ((Button)finder.findRequiredView(source, R.id.invite_btn, "field 'inviteBtn'"));
    activity.searchEmptyView = ((ViewStub)finder.findRequiredView(source, R.id.search_empty_view, "field 'searchEmptyView'"));
  }

  /**
   * Drops every bound reference so the activity no longer holds its views.
   */
  public static void reset(SelectMemberActivity activity)
  {
    activity.mCommonEditTitle = null;
    activity.mCommonEditLeftBtn = null;
    activity.mSearchTxt = null;
    activity.mListView = null;
    activity.mContactLetterView = null;
    activity.mCommonEditRightBtn = null;
    activity.mainView = null;
    activity.emptyView = null;
    activity.inviteBtn = null;
    activity.searchEmptyView = null;
  }
}
