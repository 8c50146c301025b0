package com.norrovan.csp.customer.module;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class TodoInProgress$$ViewInjector {
  /**
   * Every lookup is required, so a layout lacking any of these ids fails here, naming the quoted
   * field, instead of leaving that field null.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.module.TodoInProgress target, Object source) {
    target.mLoadingView = (RelativeLayout) finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.mLlNoshow = (RelativeLayout) finder.findRequiredView(source, R.id.ll_noshow, "field 'mLlNoshow'");
    target.todo_add = (Button) finder.findRequiredView(source, R.id.todo_home_add, "field 'todo_add'");
    target.searchText = (EditText) finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
    target.deleteTextBtn = (ImageView) finder.findRequiredView(source, R.id.del_search, "field 'deleteTextBtn'");
  }

  public static void reset(com.norrovan.csp.customer.module.TodoInProgress target) {
    target.mLoadingView = null;
    target.mLlNoshow = null;
    target.todo_add = null;
    target.searchText = null;
    target.deleteTextBtn = null;
  }
}
