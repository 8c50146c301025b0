/*
 * Binds every field of CustomerAdapter.ViewHolder to the child view with the matching id in an
 * inflated row, and reset clears those fields again. inject must run before the holder is used,
 * because CustomerAdapter reads these fields each time it binds a row. reset drops the holder's
 * references to the views. Both methods cover the same 23 fields, so a field added to the holder
 * needs a line in each.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerAidTextView;
import com.norrovan.csp.customer.view.CustomerMainTextView;

/**
 * Holds no state; ButterKnife.inject, called from the ViewHolder constructor, is what reaches this
 * class.
 */
public class CustomerAdapter$ViewHolder$$ViewInjector {
  /**
   * source is the inflated row view, and finder resolves each id inside it. Every lookup is
   * required, so if the layout lacks any of these ids, injection fails with an exception whose
   * message carries the quoted description, such as "field 'dropMenu'".
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.adapter.CustomerAdapter.ViewHolder target, Object source) {
    View view;
    // The one local view is reused for each lookup. Each result is cast to the field's declared
    // type, so a layout element of a different class fails with ClassCastException at that step.
    view = finder.findRequiredView(source, R.id.customer_name, "field 'customerName'");
    target.customerName = (CustomerMainTextView) view;
    view = finder.findRequiredView(source, R.id.drop_menu, "field 'dropMenu'");
    target.dropMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.customer_status, "field 'customerStatus'");
    target.customerStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_ico, "field 'contactIco'");
    target.contactIco = (ImageView) view;
    view = finder.findRequiredView(source, R.id.contact_name, "field 'contactName'");
    target.contactName = (CustomerAidTextView) view;
    view = finder.findRequiredView(source, R.id.contact_view, "field 'contactView'");
    // Container views such as contactView are stored as plain View with no cast, because the
    // adapter only changes their visibility, height or click listener.
    target.contactView = view;
    view = finder.findRequiredView(source, R.id.record_ico, "field 'recordIco'");
    target.recordIco = (ImageView) view;
    view = finder.findRequiredView(source, R.id.record_time, "field 'recordTime'");
    target.recordTime = (CustomerAidTextView) view;
    view = finder.findRequiredView(source, R.id.record_content, "field 'recordContent'");
    target.recordContent = (CustomerMainTextView) view;
    view = finder.findRequiredView(source, R.id.record_view, "field 'recordView'");
    target.recordView = view;
    view = finder.findRequiredView(source, R.id.todo_ico, "field 'todoIco'");
    target.todoIco = (ImageView) view;
    view = finder.findRequiredView(source, R.id.todo_time, "field 'todoTime'");
    target.todoTime = (CustomerAidTextView) view;
    view = finder.findRequiredView(source, R.id.todo_content, "field 'todoContent'");
    target.todoContent = (CustomerMainTextView) view;
    view = finder.findRequiredView(source, R.id.todo_view, "field 'todoView'");
    target.todoView = view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolBar'");
    target.toolBar = view;
    view = finder.findRequiredView(source, R.id.call_view, "field 'callView'");
    target.callView = view;
    view = finder.findRequiredView(source, R.id.new_contact_view, "field 'newContactView'");
    target.newContactView = view;
    view = finder.findRequiredView(source, R.id.new_record_view, "field 'newRecordView'");
    target.newRecordView = view;
    view = finder.findRequiredView(source, R.id.new_todo_view, "field 'newTodoView'");
    target.newTodoView = view;
    view = finder.findRequiredView(source, R.id.edit_customer_view, "field 'editCustomerView'");
    target.editCustomerView = view;
    view = finder.findRequiredView(source, R.id.add_todo_view, "field 'addTodoView'");
    target.addTodoView = view;
    view = finder.findRequiredView(source, R.id.add_record_view, "field 'addRecordView'");
    target.addRecordView = view;
    view = finder.findRequiredView(source, R.id.error_ico, "field 'errorIco'");
    target.errorIco = view;
  }

  /**
   * Sets all 23 fields back to null. The holder must not be bound again until inject runs once
   * more.
   */
  public static void reset(com.norrovan.csp.customer.adapter.CustomerAdapter.ViewHolder target) {
    target.customerName = null;
    target.dropMenu = null;
    target.customerStatus = null;
    target.contactIco = null;
    target.contactName = null;
    target.contactView = null;
    target.recordIco = null;
    target.recordTime = null;
    target.recordContent = null;
    target.recordView = null;
    target.todoIco = null;
    target.todoTime = null;
    target.todoContent = null;
    target.todoView = null;
    target.toolBar = null;
    target.callView = null;
    target.newContactView = null;
    target.newRecordView = null;
    target.newTodoView = null;
    target.editCustomerView = null;
    target.addTodoView = null;
    target.addRecordView = null;
    target.errorIco = null;
  }
}
