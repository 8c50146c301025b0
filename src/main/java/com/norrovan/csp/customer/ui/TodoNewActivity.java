/*
 * Opens the shared to-do form for a new to-do owned by the current user. The form can be prefilled
 * from a work-record id and a customer id passed in the intent extras.
 */
package com.norrovan.csp.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.utils.Utils;

public class TodoNewActivity extends TodoModifyFormActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWorkrecordData();
        changeRightBtnText();
    }
    @Override
    protected void initializeTodo() {
        // A non-numeric user id makes parseLong throw; an empty one leaves owner as createNewToDo
        // set it.
        this.todo = Todo.createNewToDo();
        this.todo.syncState = 1;
        String ownerId = Application.getAccountPreferences().getUserId();
        if (!TextUtils.isEmpty(ownerId)) {
            this.todo.owner = Long.parseLong(ownerId);
        }
    }
    @Override
    protected boolean checkFieldsValueChanged() {
        // Only typed content counts as a change here, so a customer filled from the intent alone
        // does not.
        return Utils.isNotEmpty(newTodoContent.getText().toString());
    }
    private void getWorkrecordData() {
        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        if (bundle != null) {
            long workRecordId = bundle.getLong("WorkRecordId");
            // Missing keys read as 0, and a 0 skips its step.
            long customerId = bundle.getLong("customer");
            // 带有workrecordId，说明是根据某个workrecord跳转到了新建的界面
            if (workRecordId != 0) {
                WorkRecordV3 workRecord = Utils.getDataManager().getWorkRecord(workRecordId);
                // 判断workrecord 本地是否有备份数据，没有的话只关联话题为该工作记录；
                if (workRecord != null) {
                    todo.workRecord = workRecord.id;
                    CustomerV3 customer = Utils.getDataManager().getCustomer(workRecord.customer);
                    if (customer != null) {
                        customer_name.setText(customer.name); // 设置当前关联的顾客
                        todo.customer = customer.id;
                    }

                } else {
                    // Without a local copy the id is still linked, but no customer is filled.
                    todo.workRecord = workRecordId;
                }
            }
            // This runs after the work-record step, so an explicit customer overrides the one
            // taken from the work record.
            if (customerId != 0) {
                CustomerV3 customer = Utils.getDataManager().getCustomer(customerId);
                if (customer != null) {
                    customer_name.setText(customer.name);
                    todo.customer = customer.id; // 设置当前顾客
                }
            }
        }
        this.from_record = mIntent.getBooleanExtra("from_record", false);
    }
}
