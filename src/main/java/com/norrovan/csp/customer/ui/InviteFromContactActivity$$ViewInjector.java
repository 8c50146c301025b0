/*
 * Binds the twelve package-visible view fields of InviteFromContactActivity through ButterKnife.
 * inject looks up each view by id in the source and casts it to the field's type. reset nulls the
 * same fields.
 */
package com.norrovan.csp.customer.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.IndexBar;
import com.norrovan.csp.customer.view.XListView;

public class InviteFromContactActivity$$ViewInjector {
  /**
   * Every lookup is required: a missing id makes findRequiredView fail with the quoted field
   * description, and a view of another class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, InviteFromContactActivity target, Object source) {
    target.mCommonEditTitle = (TextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'");
    target.mCommonEditLeftBtn = (ImageView) finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'mCommonEditLeftBtn'");
    target.mCommonEditHeaderLayout = (RelativeLayout) finder.findRequiredView(source, R.id.head_bar, "field 'mCommonEditHeaderLayout'");
    target.mSearchTxt = (EditText) finder.findRequiredView(source, R.id.search_text, "field 'mSearchTxt'");
    target.mDelSearch = (ImageView) finder.findRequiredView(source, R.id.del_search, "field 'mDelSearch'");
    target.mListView = (XListView) finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mContactLetterView = (IndexBar) finder.findRequiredView(source, R.id.contact_letter_view, "field 'mContactLetterView'");
    target.mSendButton = (Button) finder.findRequiredView(source, R.id.send_button, "field 'mSendButton'");
    target.mTxtSelected = (TextView) finder.findRequiredView(source, R.id.txt_selected, "field 'mTxtSelected'");
    target.mErrorMessage = (TextView) finder.findRequiredView(source, R.id.error_message, "field 'mErrorMessage'");
    target.mListEmptyView = (RelativeLayout) finder.findRequiredView(source, R.id.list_empty_view, "field 'mListEmptyView'");
    target.mCommonEditRightBtn = (TextView) finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mCommonEditRightBtn'");
  }

  /**
   * Clears exactly the fields that inject sets, in the same order, so the target no longer holds
   * references to those views.
   */
  public static void reset(InviteFromContactActivity target) {
    target.mCommonEditTitle = null;
    target.mCommonEditLeftBtn = null;
    target.mCommonEditHeaderLayout = null;
    target.mSearchTxt = null;
    target.mDelSearch = null;
    target.mListView = null;
    target.mContactLetterView = null;
    target.mSendButton = null;
    target.mTxtSelected = null;
    target.mErrorMessage = null;
    target.mListEmptyView = null;
    target.mCommonEditRightBtn = null;
  }
}
