/*
 * Binds the to-do activity's six view fields to the views with matching resource ids, and reset
 * sets them back to null. Each lookup goes through the ButterKnife Finder, whose description
 * string names the field when a required view is missing. inject therefore only works once the
 * activity's layout has been set.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class MyWorkingTodoActivity$$ViewInjector
{
  /**
   * Casts each found view to its field type, so a layout view of another class fails here with a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final MyWorkingTodoActivity target, Object source)
  {
    target.commonViewTitle = ((CustomerTitleTextView)finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'"));
    target.commonViewLeftBtn = ((CustomerTitleBackButton)finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'"));
    target.commonViewRightBtn = ((CustomerTitleAddButton)finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'"));
    target.listView = ((ListView)finder.findRequiredView(source, R.id.listView, "field 'listView'"));
    target.emptyView = ((RelativeLayout)finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'"));
    target.timeLabel = ((TextView)finder.findRequiredView(source, R.id.timeLabel, "field 'timeLabel'"));
  }
  
  public static void reset(MyWorkingTodoActivity target)
  {
    target.commonViewTitle = null;
    target.commonViewLeftBtn = null;
    target.commonViewRightBtn = null;
    target.listView = null;
    target.emptyView = null;
    target.timeLabel = null;
  }
}
