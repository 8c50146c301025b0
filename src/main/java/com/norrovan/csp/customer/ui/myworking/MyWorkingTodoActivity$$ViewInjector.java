package com.norrovan.csp.customer.ui.myworking;

import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

/**
 * Binds this activity's view fields; every view is required, so a missing id in the layout fails
 * at bind time.
 */
public class MyWorkingTodoActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder paramFinder, final MyWorkingTodoActivity paramMyWorkingTodoActivity, Object paramObject)
  {
    paramMyWorkingTodoActivity.commonViewTitle = ((CustomerTitleTextView)paramFinder.findRequiredView(paramObject, R.id.common_view_title, "field 'commonViewTitle'"));
    paramMyWorkingTodoActivity.commonViewLeftBtn = ((CustomerTitleBackButton)paramFinder.findRequiredView(paramObject, R.id.common_view_left_btn, "field 'commonViewLeftBtn'"));
    paramMyWorkingTodoActivity.commonViewRightBtn = ((CustomerTitleAddButton)paramFinder.findRequiredView(paramObject, R.id.common_view_right_btn, "field 'commonViewRightBtn'"));
    paramMyWorkingTodoActivity.listView = ((ListView)paramFinder.findRequiredView(paramObject, R.id.listView, "field 'listView'"));
    paramMyWorkingTodoActivity.emptyView = ((RelativeLayout)paramFinder.findRequiredView(paramObject, R.id.empty_view, "field 'emptyView'"));
    paramMyWorkingTodoActivity.timeLabel = ((TextView)paramFinder.findRequiredView(paramObject, R.id.timeLabel, "field 'timeLabel'"));
  }
  
  /**
   * Clears every bound view reference that inject set.
   */
  public static void reset(MyWorkingTodoActivity paramMyWorkingTodoActivity)
  {
    paramMyWorkingTodoActivity.commonViewTitle = null;
    paramMyWorkingTodoActivity.commonViewLeftBtn = null;
    paramMyWorkingTodoActivity.commonViewRightBtn = null;
    paramMyWorkingTodoActivity.listView = null;
    paramMyWorkingTodoActivity.emptyView = null;
    paramMyWorkingTodoActivity.timeLabel = null;
  }
}
