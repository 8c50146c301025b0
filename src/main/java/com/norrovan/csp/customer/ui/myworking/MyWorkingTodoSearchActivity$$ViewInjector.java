package com.norrovan.csp.customer.ui.myworking;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

/**
 * Binds the search screen's views; all are required, and backButton is kept as a plain View.
 */
public class MyWorkingTodoSearchActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder paramFinder, final MyWorkingTodoSearchActivity paramMyWorkingTodoSearchActivity, Object paramObject)
  {
    paramMyWorkingTodoSearchActivity.backButton = paramFinder.findRequiredView(paramObject, R.id.backButton, "field 'backButton'");
    paramMyWorkingTodoSearchActivity.searchEditText = ((EditText)paramFinder.findRequiredView(paramObject, R.id.searchEditText, "field 'searchEditText'"));
    paramMyWorkingTodoSearchActivity.listView = ((ListView)paramFinder.findRequiredView(paramObject, R.id.listView, "field 'listView'"));
    paramMyWorkingTodoSearchActivity.emptyView = ((RelativeLayout)paramFinder.findRequiredView(paramObject, R.id.empty_view, "field 'emptyView'"));
    paramMyWorkingTodoSearchActivity.searchNoDataView = ((RelativeLayout)paramFinder.findRequiredView(paramObject, R.id.search_nodate_view, "field 'searchNoDataView'"));
  }
  
  /**
   * Clears every reference that inject set.
   */
  public static void reset(MyWorkingTodoSearchActivity paramMyWorkingTodoSearchActivity)
  {
    paramMyWorkingTodoSearchActivity.backButton = null;
    paramMyWorkingTodoSearchActivity.searchEditText = null;
    paramMyWorkingTodoSearchActivity.listView = null;
    paramMyWorkingTodoSearchActivity.emptyView = null;
    paramMyWorkingTodoSearchActivity.searchNoDataView = null;
  }
}
