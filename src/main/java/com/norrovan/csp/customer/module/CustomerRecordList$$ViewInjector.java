/*
 * Binds the two @InjectView fields of CustomerRecordList from its inflated layout. inject looks up
 * each id through the ButterKnife finder as a required view and casts it to the field's type, and
 * reset sets both references back to null.
 */
package com.norrovan.csp.customer.module;

import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.XListView;

public class CustomerRecordList$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.module.CustomerRecordList target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = (XListView) view;
    view = finder.findRequiredView(source, R.id.record_emtpy_view, "field 'recordEmtpyView'");
    target.recordEmtpyView = (ViewStub) view;
  }

  public static void reset(com.norrovan.csp.customer.module.CustomerRecordList target) {
    target.listview = null;
    target.recordEmtpyView = null;
  }
}
