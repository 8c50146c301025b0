/*
 * Provides customer actions shared across screens: opening the detail, work-record and to-do
 * pages, picking a phone number to dial, and checking whether any number exists. Each page opener
 * loads the customer through the database helper. It shows a not-exist toast if the customer is
 * missing, shows the demo tip for system ids, and otherwise starts the activity with the id under
 * the "customer" extra. The dial dialog gathers numbers from the customer and its cached contacts,
 * while hasPhoneNumber answers the same question with raw count queries.
 */
package com.norrovan.csp.customer.logical;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.PhoneListAdapter;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.model.ContactCacheViewModel;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.TodoNewActivity;
import com.norrovan.csp.customer.ui.other.CustomerDetailActivity;
import com.norrovan.csp.customer.ui.other.WorkRecordAddActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerHelper {

    /**
     * @param context
     * @param customerId
     * @annotation 拨号
     */
    public static void showPhoneCallDialog(final Context context,final long customerId) {

        // A missing customer stops here with a toast, so collectPhoneEntries never receives null
        // from this caller.
        CustomerV3 customer = Utils.getDbHelper().getCustomer(customerId);
        if(customer == null){
            Utils.showToast(context,
                      context.getString(R.string.customer_not_exist));
            return;
        }

        final List<EnumValue> values = collectPhoneEntries(context, customer);


        // The null check matters only for a null customer. An empty list means that neither the
        // customer nor any contact has a number.
        if(values == null || values.size() == 0){
            Utils.showToast(context, "没有电话哦!");
            return;
        }

        // 创建电话选择对话框
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.phonecall_dialog);
        Window dialogWindow = dialog.getWindow();
        // Touching outside the dialog closes it without dialing.
        dialog.setCanceledOnTouchOutside(true);

        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        ListView phoneList = (ListView)dialog.findViewById(R.id.phoneList);

        final PhoneListAdapter adapter = new PhoneListAdapter(context);

        adapter.setEnumValues(values);

        phoneList.setAdapter(adapter);

        phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {

                  // Each entry's label holds the number and its name holds the owner, so the dial
                  // uses the label. The dialog is dismissed after the call is started.
                  EnumValue value = (EnumValue) adapter.getItem(position);

                  Utils.callPhone(context,value.label);
                  // 关闭电话选择对话框
                  dialog.dismiss();
             }

        });

        dialog.show();
     }

    /**
     * Builds entries in a fixed order: first the customer's own numbers under the customer_label
     * string, then for each cached contact its phone numbers followed by its mobile numbers, both
     * under the contact's name. A customer with "111" and one contact A with phone "222" and
     * mobile "333" yields (customer, 111), (A, 222), (A, 333). Repeated numbers are kept.
     */
    private static List<EnumValue> collectPhoneEntries(Context context,
            CustomerV3 customer) {
        if (customer == null)
            return null;

        List<EnumValue> entries = new ArrayList<EnumValue>();

        String customerPhones = customer.phone;
        if (Utils.isNotEmpty(customerPhones)) {
            List<String> phoneList = splitPhones(customerPhones);
            String customerLabel = context.getString(R.string.customer_label);
            entries.addAll(toEnumValues(phoneList, customerLabel));
        }

        Map<String, Object> criteria = new HashMap<String, Object>();
        criteria.put("customer", customer.id);

        ContactCacheViewModel contactmodel = new ContactCacheViewModel(
            context);

        List<ContactV3> contacts = contactmodel.queryContacts(
            0, criteria);

        // A null contact result still returns the customer's numbers collected above.
        if (contacts == null)
            return entries;

        for (int i = 0, size = contacts.size(); i < size; i++) {
            ContactV3 contact = contacts.get(i);

            if (Utils.isNotEmpty(contact.phone)) {

                List<String> phoneList = splitPhones(contact.phone);

                entries.addAll(toEnumValues(phoneList, contact.name));
            }

            if (Utils.isNotEmpty(contact.mobile)) {

                List<String> phoneList = splitPhones(contact.mobile);

                entries.addAll(toEnumValues(phoneList, contact.name));
            }
        }

        return entries;
    }

    private static List<EnumValue> toEnumValues(List<String> phoneList, String name) {
        List<EnumValue> entries = new ArrayList<EnumValue>();

        for (String phone: phoneList) {
            EnumValue entry = new EnumValue();
            entry.name = name;
            entry.label = phone;
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Splitting a string that holds several numbers is left entirely to
     * SyncToolUtils.parsePhoneNumbers.
     */
    private static List<String> splitPhones(String phones) {
        List<String> list = new ArrayList<String>();
        list = SyncToolUtils.parsePhoneNumbers(phones);

        return list;
    }

    /**
     * @param context
     * @param customerId
     * @annotation 打开客户详情页面
     */
    public static void openCustomerDetail(Context context, long customerId) {

        if (Utils.getDbHelper().getCustomer(customerId) == null) {
            Utils.showToast(context,
                    context.getString(R.string.customer_not_exist));
            return;
        }
        // The existence check runs first, so a missing id gets the not-exist toast even if it is a
        // system id. Existing system ids get the demo tip instead of the page.
        if(PrivilegeOperation.isSystemId(customerId)){

            showDemoTip(context);
            return;
        }

        Bundle data = new Bundle();
        data.putLong("customer", customerId);
        Intent intent = new Intent(context, CustomerDetailActivity.class);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param customerId
     * @annotation 打开工作记录添加页面
     */
    public static void openWorkRecordAdd(Context context, long customerId) {

        // Uses the same checks in the same order as openCustomerDetail, then opens the work-record
        // page.
        if (Utils.getDbHelper().getCustomer(customerId) == null) {
            Utils.showToast(context,
                    context.getString(R.string.customer_not_exist));
            return;

        }
        if(PrivilegeOperation.isSystemId(customerId)){

            showDemoTip(context);
            return;
        }

        Bundle data = new Bundle();
        data.putLong("customer", customerId);
        Intent intent = new Intent(context, WorkRecordAddActivity.class);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param customerId
     * @annotation 打开添加待办事项页面
     */
    public static void openTodoNew(Context context, long customerId) {

        // Uses the same checks in the same order as openCustomerDetail, then opens the to-do page.
        if (Utils.getDbHelper().getCustomer(customerId) == null) {
            Utils.showToast(context,
                    context.getString(R.string.customer_not_exist));
            return;

        }
        if(PrivilegeOperation.isSystemId(customerId)){

            showDemoTip(context);
            return;
        }

        Bundle data = new Bundle();
        data.putLong("customer", customerId);
        Intent intent = new Intent(context, TodoNewActivity.class);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    private static void showDemoTip(Context context) {
        Utils.showToast(context,
            context.getString(R.string.demo_customer_list_tip));

    }

    /**
     * @param customerId
     * @return boolean
     * @annotation 判断客户或客户联系人是否有电话或手机号码
     */
    public static boolean hasPhoneNumber(long customerId) {
        // Runs up to two counts: first the customer's own phone column, then, only if that finds
        // nothing, the contacts of this customer with a non-empty phone or mobile. A customer with
        // no phone but one contact with a mobile gives 0 and then 1, so the result is true.
        StringBuilder builder = new StringBuilder();

        builder.append("select count(*) from ");
        builder.append(DatabaseTableConfig.extractTableName(CustomerV3.class));

        builder.append(" where ");
        builder.append("(");
        builder.append("phone is not null and phone != ''");
        builder.append(")");
        builder.append(" and id=" + customerId);

        boolean hasPhone = false;

        // If the first query throws, the exception is dropped and hasPhone stays false, so the
        // contact query still decides the result.
        try {

            long count = Utils.getDbHelper().getRawQueryDao()
                .queryRawValue(builder.toString());

            hasPhone = count > 0 ? true : false;
        } catch (Exception e) {

        }

        if (!hasPhone) {

            // Clearing the builder lets it be reused. Without this, the contact query would be
            // appended to the customer query.
            builder.setLength(0);

            builder.append("select count(*) from ");
            builder.append(DatabaseTableConfig.extractTableName(ContactV3.class));

            builder.append(" where ");
            builder.append("customer = ").append(customerId);
            builder.append(" and ");
            builder.append("(");
            builder.append("(phone is not null and phone != '')");
            builder.append(" or ");
            builder.append("(mobile is not null and mobile != '')");
            builder.append(")");

            try {
                long count = Utils.getDbHelper().getRawQueryDao()
                    .queryRawValue(builder.toString());

                hasPhone = count > 0 ? true : false;
            } catch (SQLException e) {

                e.printStackTrace();
            }
        }

        return hasPhone;
    }
}
