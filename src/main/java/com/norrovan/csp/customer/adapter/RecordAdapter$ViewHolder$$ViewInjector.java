/*
 * Binds each view field of a RecordAdapter.ViewHolder to the matching child of an inflated record
 * row, and clears those fields again. inject looks up every id through the ButterKnife finder on
 * the given source view and casts the result to the field's type. reset sets the same fields back
 * to null. The two methods must cover the same set of fields, and inject must run before any of
 * the holder's views are used.
 */
package com.norrovan.csp.customer.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CommentLayout;
import com.norrovan.csp.customer.view.ExpandableTextView;
import com.norrovan.csp.widgets.tagview.TagListView;

public class RecordAdapter$ViewHolder$$ViewInjector {
  /**
   * Every lookup goes through findRequiredView, which fails with the quoted field description when
   * the row layout lacks that id. Each id here must therefore exist in the layout passed as
   * source. The holder's lazily inflated stub fields are not set here.
   */
  public static void inject(ButterKnife.Finder finder, final RecordAdapter.ViewHolder target, Object source) {
    target.headImage = (ImageView) finder.findRequiredView(source, R.id.head_image, "field 'mHeadImage'");
    target.headText = (TextView) finder.findRequiredView(source, R.id.head_text, "field 'mHeadText'");
    target.offlineIcon = (ImageView) finder.findRequiredView(source, R.id.offline_icon, "field 'mOfflineIcon'");
    target.ownerName = (TextView) finder.findRequiredView(source, R.id.owner_name, "field 'mOwnerName'");
    target.date = (TextView) finder.findRequiredView(source, R.id.date, "field 'mDate'");
    // headView and dayView are kept as plain View, so no cast is applied to them.
    target.headView = finder.findRequiredView(source, R.id.head_view, "field 'mHeadView'");
    target.dayView = finder.findRequiredView(source, R.id.day_view, "field 'mDayView'");
    target.firstDay = (TextView) finder.findRequiredView(source, R.id.first_day, "field 'mFirstDay'");
    target.secondDay = (TextView) finder.findRequiredView(source, R.id.second_day_txt, "field 'mSecondDay'");
    target.secondDayExtend = (TextView) finder.findRequiredView(source, R.id.second_day_extend, "field 'mSecondDayExtend'");
    target.customerName = (TextView) finder.findRequiredView(source, R.id.customer_name, "field 'mCustomerName'");
    target.status = (TextView) finder.findRequiredView(source, R.id.status, "field 'mStatus'");
    target.customerPrivilege = (TextView) finder.findRequiredView(source, R.id.customer_privilege, "field 'mCustomerPrivilege'");
    target.customerView = (RelativeLayout) finder.findRequiredView(source, R.id.customer_view, "field 'mCustomerView'");
    target.content = (ExpandableTextView) finder.findRequiredView(source, R.id.expand_view, "field 'mContent'");
    target.commentCountTitle = (TextView) finder.findRequiredView(source, R.id.comment_count_title, "field 'mCommentCountTitle'");
    target.commentImage = (ImageView) finder.findRequiredView(source, R.id.comment_image, "field 'mCommentImage'");
    target.commentLayout = (CommentLayout) finder.findRequiredView(source, R.id.comment_listview, "field 'mCommentLayout'");
    target.tagListView = (TagListView) finder.findRequiredView(source, R.id.tagList, "field 'tagListView'");
    target.editView = (TextView) finder.findRequiredView(source, R.id.editView, "field 'editView'");
  }

  /**
   * Drops the reference to every view set in inject, so a holder kept after its row is gone no
   * longer holds those views. Any field added to inject needs a matching line here.
   */
  public static void reset(RecordAdapter.ViewHolder target) {
    target.headImage = null;
    target.headText = null;
    target.offlineIcon = null;
    target.ownerName = null;
    target.date = null;
    target.headView = null;
    target.dayView = null;
    target.firstDay = null;
    target.secondDay = null;
    target.secondDayExtend = null;
    target.customerName = null;
    target.status = null;
    target.customerPrivilege = null;
    target.customerView = null;
    target.content = null;
    target.commentCountTitle = null;
    target.commentImage = null;
    target.commentLayout = null;
    target.tagListView = null;
    target.editView = null;
  }
}
