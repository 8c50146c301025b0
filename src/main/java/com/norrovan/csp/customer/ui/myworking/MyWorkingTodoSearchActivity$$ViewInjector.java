/*
 * Binds the search screen's five view fields to views found by resource id through the ButterKnife
 * Finder, and reset sets them back to null. inject needs the search layout already set on the
 * activity.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MyWorkingTodoSearchActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final MyWorkingTodoSearchActivity target, Object source)
  {
    // The back button is kept as a plain View, so no cast is applied and any view class fits.
    target.backButton = finder.findRequiredView(source, R.id.backButton, "field 'backButton'");
    target.searchEditText = ((EditText)finder.findRequiredView(source, R.id.searchEditText, "field 'searchEditText'"));
    target.listView = ((ListView)finder.findRequiredView(source, R.id.listView, "field 'listView'"));
    target.emptyView = ((RelativeLayout)finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'"));
    target.searchNoDataView = ((RelativeLayout)finder.findRequiredView(source, R.id.search_nodate_view, "field 'searchNoDataView'"));
  }
  
  public static void reset(MyWorkingTodoSearchActivity target)
  {
    target.backButton = null;
    target.searchEditText = null;
    target.listView = null;
    target.emptyView = null;
    target.searchNoDataView = null;
  }
}
