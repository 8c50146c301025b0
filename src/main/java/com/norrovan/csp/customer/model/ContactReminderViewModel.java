/*
 * Builds the customer contact reminder list from the local database and keeps it in items for the
 * UI. It works out which customer field the reminder settings are keyed on. Each customer is
 * matched to the latest work record or check-in, and a customer is overdue when the days since
 * that contact reach the configured reminder value. Reminders are split into new ones and ones
 * already shown, using id lists kept in account preferences. reload2 runs both queries in the
 * background, then refreshes the cached lists on success. loadReminderItem and countReminders
 * reuse the same queries for one customer or for a count.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.FieldMetadata;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.OnceViewModel;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.ContactReminder;
import com.norrovan.csp.customer.data.ContactReminderItem;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.UserDefinedFieldMapping;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.logical.CustomerHelper;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存储客户联系提醒数据并提供面向页面数据
 */
public class ContactReminderViewModel extends OnceViewModel {
    //-----------------------------------------------------------
    // fields
    //-----------------------------------------------------------
    private static final Object lock = new Object();

    /**
     * Besides any caller-set value, a failed reload stores the exception message here.
     */
    private String groupKey = "";
    private final Context context;

    private String searchKeyword = "";
    /**
     * Set by fetchNewReminders and fetchRemindList just before querying; queryReminders reads it
     * to pick which preference list to exclude, and toReminderItem copies it into each item's
     * selected flag.
     */
    public boolean fullListMode = false;

    //-----------------------------------------------------------
    // properties
    //-----------------------------------------------------------
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public boolean isFullListMode() {
        return fullListMode;
    }

    public void setFullListMode(boolean fullListMode) {
        this.fullListMode = fullListMode;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    /**
     * The UI reads this list directly. It is cleared and refilled on the main thread once a reload
     * ends, and no copy is handed out.
     */
    private final List<ContactReminderItem> items = new ArrayList<ContactReminderItem>();

    public List<ContactReminderItem> getItems() {
        return items;
    }

    //-----------------------------------------------------------
    // constructor
    //-----------------------------------------------------------

    public ContactReminderViewModel(Context context) {
        this.context = context;
    }

    //-----------------------------------------------------------
    // private methods
    //-----------------------------------------------------------

    private class GetCacheTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled on the worker thread and copied into items only in onPostExecute, so the UI list
         * is only touched on the main thread.
         */
        private final List<ContactReminderItem> loaded = new ArrayList<ContactReminderItem>();
        private boolean unfiltered;

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = true;
            try {
                // New reminders must be fetched first: that call rewrites contact_new_remind_list,
                // which the following fetchRemindList excludes, so no customer appears twice.
                List<ContactReminderItem> tmpList = fetchNewReminders(); //new item
                if (tmpList != null) {
                    loaded.addAll(tmpList);
                }

                tmpList = fetchRemindList();
                if (tmpList != null) {
                    loaded.addAll(tmpList);
                }

                // Captured along with the data so the preference caching below only runs for an
                // unfiltered load.
                unfiltered = TextUtils.isEmpty(searchKeyword);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The failure text is kept in groupKey, where the UI can read it through
                // getGroupKey.
                setGroupKey(ex.getMessage());
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // items is replaced even on failure, in which case it holds whatever was loaded before
            // the exception.
            items.clear();
            items.addAll(loaded);
            // A keyword search shows only a subset, so caching its ids would hide the remaining
            // reminders from the next new-reminder query; the lists are updated only for full,
            // successful loads.
            if (aBoolean && unfiltered) {
                // 跟踪列表
                cacheRemindList();
                //最新提醒
                clearNewRemindList();
            }
            if (aBoolean) {
                notifyFinished();
            } else {
                notifyFailed();
            }
        }
    }

    public void reload2() {
        // The lock only covers starting the task; the query itself runs later on the AsyncTask
        // thread.
        synchronized (lock) {
            new GetCacheTask().execute();
        }
    }

    private void notifyFailed() {
        sendUISignal("signal.ViewModel.FAILED");
    }

    private void notifyFinished() {
        sendUISignal("signal.ViewModel.FINISHED");
    }

    /**
     * Counts only new reminders and returns 0 on any error; like a reload, it also overwrites
     * contact_new_remind_list and leaves fullListMode true.
     */
    public int countReminders() {
        int count = 0;
        try {
            List<ContactReminderItem> tmpList = fetchNewReminders(); //new item
            if (tmpList != null) {
                count = tmpList.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /*
    * 获取库中的提醒信息
    * */
    private List<ContactReminderItem> fetchNewReminders() throws Exception {
        // Full mode makes queryReminders exclude the ids already shown (contact_remind_list), so
        // what remains counts as new.
        setFullListMode(true); //全量
        List<ContactReminderItem> list = queryReminders();

        if (list != null) {
            final List<Long> ids = new ArrayList<Long>();
            for (ContactReminderItem item : list) {
                ids.add(item.id);
            }

            // These ids are then excluded by the following non-full query, e.g. new ids [4,9] drop
            // customers 4 and 9 from the already-shown list.
            Application.getAccountPreferences().putString("contact_new_remind_list", Utils.toJson(ids), true);

        }
        return list;
    }

    /**
     * Stores every item id now on screen as "already shown", so the next full query treats them as
     * old.
     */
    private void cacheRemindList() {
        if (items != null) {
            final List<Long> ids = new ArrayList<Long>();
            for (ContactReminderItem item : items) {
                ids.add(item.id);
            }

            Application.getAccountPreferences().putString("contact_remind_list", Utils.toJson(ids), true);
        }

    }

    /**
     * Reset after a successful unfiltered load because all current reminders are now in
     * contact_remind_list.
     */
    private void clearNewRemindList() {
        Application.getAccountPreferences().putString("contact_new_remind_list", "", true);
    }

    private List<ContactReminderItem> fetchRemindList() throws Exception {
        setFullListMode(false); //非全量
        List<ContactReminderItem> list = queryReminders();
        return list;
    }

    private String getReminderFieldName() {
        // Groups by enumGroupKey and takes the first row; storeRemindersToDb keeps a single group,
        // so one key is expected.
        String sql = "select enumGroupKey from "
                + DatabaseTableConfig.extractTableName(ContactReminder.class)
                + " group by enumGroupKey";
        try {
            GenericRawResults<String[]> res = Utils.getDatabaseHelper().getRawQueryDao().queryRaw(sql);
            List<String[]> results = res.getResults();
            if (results != null) {
                if (results == null || results.size() <= 0) {
                    return "";
                }
                String groupKey = results.get(0)[0];
                FieldMetadata metadata = findCustomerField(groupKey);
                if (metadata != null) {
                    String colName = metadata.name;
                    // User-defined fields are stored in a mapped customer column, so the SQL must
                    // use that column name instead of the metadata field name.
                    if (metadata.isUserDefined) {
                        UserDefinedFieldMapping mapping = UserDefinedFieldMapping.getMappingByFieldName("Customer", metadata.name);
                        colName = mapping.columnName;
                    }
                    return colName;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // An empty result, a missing metadata match or any exception all yield an empty name,
        // which callers treat as missing settings.
        return "";
    }

    private String buildCustomerFilter() {
        // " 1=1 " keeps the WHERE clause valid when there is no keyword.
        String filter = " 1=1 ";

        // Matches customers on their own name, spelling, phone or address, or through any contact
        // whose fields match; the '?' placeholders are bound by queryReminders.
        if (!TextUtils.isEmpty(searchKeyword)) {
            //将查询条件作兼容处理
            filter = " customerId in (select id from "
                    + DatabaseTableConfig.extractTableName(CustomerV3.class)
                    + " where "
                    + "(((name LIKE ?) OR (replace(fullSpell,' ', '') LIKE ?) " +
                    " OR (simpleSpell LIKE ? ) " +
                    "OR (phone LIKE ? ) OR (address LIKE ?))" +
                    " or id in (select customer from "
                    + DatabaseTableConfig.extractTableName(ContactV3.class)
                    + " where " + buildKeywordFilter()
                    + "))) ";
        }

        return filter;
    }


    //根据客户Id，返回单个提醒item对象
    public ContactReminderItem loadReminderItem(long customerId) throws Exception {
        ContactReminderItem item = null;
        String fieldName = getReminderFieldName();
        if (TextUtils.isEmpty(fieldName)) {
            throw new Exception("未设置提醒字段！");
        }
        StringBuilder builder = new StringBuilder();
        // Same shape as queryReminders, but with left joins so a customer without any work record
        // or check-in still returns a row; reminderValue is reported as '0' and no days or
        // exclusion filter applies.
        builder.append("select customerId,customerName,content,lastContactTime,status,")
                .append(fieldName).append(", round(julianday('now') - julianday(date(datetime(lastContactTime / 1000, 'unixepoch', 'localtime')))-t.reminderValue) AS days,'0' as reminderValue,contacttype from (SELECT *, max(lastContactTime) from(")
                .append(" SELECT cus.id AS customerId,cus.name AS customerName,cus.status as status,cus.")
                .append(fieldName).append(" AS ").append(fieldName)
                .append(",w.contactType AS contactType,w.content AS content,w.lastContactTime AS lastContactTime from ")
                .append(DatabaseTableConfig
                        .extractTableName(CustomerV3.class)).append(" cus ")
                .append(" left JOIN( ");
        // Latest work record per customer: grouping by customer with max(contactTime) gives one
        // row with that customer's last contact time.
        builder.append(" select id,content,customer,").append("'").append("wordRecord").append("' AS contactType,max(contactTime)AS lastContactTime from ") //取联系时间最大的一条工作记录
                .append(DatabaseTableConfig.extractTableName(WorkRecordV3.class))
                .append(" GROUP BY customer")
                .append(" )w ON cus.id = w.customer");
        builder.append(" union SELECT cus.id AS customerId,cus.name AS customerName,cus.status as status,cus.")
                .append(fieldName).append(" AS ").append(fieldName)
                .append(",ch.contactType AS contactType,ch.remark AS content,ch.lastContactTime as lastContactTime")
                .append(" from ")
                .append(DatabaseTableConfig.extractTableName(CustomerV3.class));
        builder.append(" cus ")
                .append(" left join (")
                .append(" select id,remark,customerId,'")
                .append("checkin").append("'")
                .append(" as contacttype,").append("max (checkinTime) as lastContactTime ")
                .append(" from ").append(DatabaseTableConfig.extractTableName(CheckIn.class))
                .append(" group by customerId)")
                .append(" ch on cus.id=ch.customerId) group by customerId) ttt ")
                .append(" INNER JOIN ")
                .append(DatabaseTableConfig.extractTableName(ContactReminder.class))
                .append(" t").append(" ON ttt.")
                .append(fieldName).append("= t.enumKey")
                .append(" where customerId=").append(customerId);

        String sql = builder.toString();

        // Only the first row is used; no row leaves item null.
        GenericRawResults<String[]> res = Utils.getDatabaseHelper().getRawQueryDao().queryRaw(sql);
        List<String[]> results = res.getResults();
        if (results != null) {
            if (results.size() > 0) {
                String[] customer = results.get(0);
                item = toReminderItem(fieldName, customer);
                if (item != null){
                    List<ContactReminderItem> itemList = new ArrayList<ContactReminderItem>();
                    itemList.add(item);
                    // A one-item list is passed so the shared contact-name lookup also fills this
                    // item.
                    fillCustomerNames(itemList);
                }
            }
        }
        return item;
    }

    /**
     * Turns a JSON id list from preferences into an exclusion, e.g. "[3,8]" gives " customerId not
     * in (3,8)"; empty text or an empty list gives " 1=1".
     */
    private String buildExcludeFilter(String idsJson) {
        String filter;

        if (!TextUtils.isEmpty(idsJson)) {
            List<Long> ids = Utils.parseJsonList(idsJson, Long.class);
            if (ids != null && ids.size() > 0) {
                filter = " customerId not in (" + Utils.join(ids, ",") + ")";
            } else {
                filter = " 1=1";
            }
        } else {
            filter = " 1=1";
        }

        return filter;
    }

    /**
     * Six placeholders for contact fields, including mobile, which the customer part of the filter
     * does not check.
     */
    private String buildKeywordFilter() {
        // 关键字过滤条件
        String filter = " ((name LIKE ?) OR "
                + "(replace(fullSpell,' ', '') LIKE ?) " +
                " OR (simpleSpell LIKE ? ) " +
                "OR (phone LIKE ? ) OR " +
                "(address LIKE ?) or " +
                "(mobile LIKE ?))";
        return filter;
    }

    /**
     * The match on field name ignores case; a missing MetaDataService throws instead of returning
     * null.
     */
    private FieldMetadata findCustomerField(String name) throws Exception {
        MetaDataService service = Application.getService(MetaDataService.class);
        if (service != null) {
            for (FieldMetadata item : service.getCachedMetaData("Customer").fields.values()) {
                if (item.name.equalsIgnoreCase(name)) {
                    return item;
                }
            }
        } else {
            // The thrown message surfaces through GetCacheTask into groupKey.
            throw new Exception("元数据不存在！");
        }

        return null;
    }

    private List<ContactReminderItem> queryReminders() throws Exception {
        String fieldName = getReminderFieldName();
        if (TextUtils.isEmpty(fieldName)) {
            throw new Exception("抱歉，获取不到服务端的设置信息，请检查网络连接情况");
        } else {

            StringBuilder builder = new StringBuilder();
            // Inner union: each customer with their latest work record, and each with their latest
            // check-in. The outer group by customerId with max(lastContactTime) keeps, per
            // SQLite's rule for bare columns, the row of the most recent contact of either kind.
            builder.append("select customerId,customerName,content,lastContactTime,status,")
                    .append(fieldName).append(", round(julianday('now') - julianday(date(datetime(lastContactTime / 1000, 'unixepoch', 'localtime')))-t.reminderValue) AS days,t.reminderValue,contacttype from (SELECT *, max(lastContactTime) from(")
                    .append(" SELECT cus.id AS customerId,cus.name AS customerName,cus.status as status,cus.")
                    .append(fieldName).append(" AS ").append(fieldName)
                    .append(",w.contactType AS contactType,w.content AS content,w.lastContactTime AS lastContactTime from ")
                    .append(DatabaseTableConfig
                            .extractTableName(CustomerV3.class)).append(" cus ")
                    .append(" INNER JOIN( ");
            builder.append(" select id,content,customer,")
                    .append("'").append("workrecord").append("' AS contacttype,")
                    .append("max(contactTime)").append("AS lastContactTime ") //取联系时间最大的一条工作记录
                    .append(" from ").append(DatabaseTableConfig.extractTableName(WorkRecordV3.class))
                    .append(" GROUP BY customer")
                    .append(" )w ON cus.id = w.customer ");
            // This inner join keeps only work-record rows whose customer field value has a
            // reminder setting; the check-in branch has no such join, and the outer join on ttt
            // covers both.
            builder.append(" INNER JOIN ").append(DatabaseTableConfig.extractTableName(ContactReminder.class))
                    .append(" t ").append("ON cus.").append(fieldName)
                    .append(" = t.enumKey");
            builder.append(" union SELECT cus.id AS customerId,cus.name AS customerName,cus.status as status,cus.")
                    .append(fieldName).append(" AS ").append(fieldName)
                    .append(",ch.contactType AS contactType,ch.remark AS content,ch.lastContactTime as lastContactTime ")
                    .append(" from ")
                    .append(DatabaseTableConfig.extractTableName(CustomerV3.class));
            builder.append(" cus ")
                    .append(" inner join (")
                    .append(" select id,remark,customerId,'")
                    .append("checkIn").append("'")
                    .append(" as contactType,").append("max(checkInTime) as lastContactTime ")
                    .append(" from ").append(DatabaseTableConfig.extractTableName(CheckIn.class))
                    .append(" group by customerId)")
                    .append(" ch on cus.id=ch.customerId) group by customerId) ttt ");

            // days is whole days since the last contact date minus reminderValue, e.g. a contact
            // 10 days ago with reminderValue 7 gives 3.
            builder.append(" INNER JOIN ")
                    .append(DatabaseTableConfig.extractTableName(ContactReminder.class))
                    .append(" t").append(" ON ttt.")
                    .append(fieldName).append("= t.enumKey");

            // Only overdue customers remain: with reminderValue 14, a contact 10 days ago gives -4
            // and is dropped; a reminderValue of 0 disables the reminder.
            builder.append(" where days >= 0 and customerId>0 and t.reminderValue>0 ");

            String customerFilter = buildCustomerFilter();
            List<String> args = new ArrayList<String>();
            // One bound argument per '?' in the customer filter, so every placeholder gets the
            // same pattern, e.g. keyword "li" binds "%li%" eleven times.
            if (!TextUtils.isEmpty(searchKeyword)) {
                String pattern = "%" + searchKeyword + "%";
                for (int i = 0; i < customerFilter.length(); i++) {
                    if (customerFilter.charAt(i) == '?') {
                        args.add(pattern);
                    }
                }
            }
            builder.append(" and ").append(customerFilter).append(" and ");
            // Full mode hides the already-shown list; otherwise the newly found ids are hidden, so
            // each customer lands in exactly one of the two queries.
            if (isFullListMode()) {
                //全量
                builder.append(buildExcludeFilter(Application.getAccountPreferences().getString("contact_remind_list", true)));
            } else {
                builder.append(buildExcludeFilter(Application.getAccountPreferences().getString("contact_new_remind_list", true)));
            }
            // Most overdue customers come last, since days sorts ascending, with ties ordered by
            // name.
            builder.append(" group by customerId order by days,customerName");
            String sql = builder.toString();

            GenericRawResults<String[]> res = Utils.getDatabaseHelper().getRawQueryDao()
                    .queryRaw(sql, args.toArray(new String[args.size()]));
            List<String[]> results = res.getResults();

            if (results != null) {

                List<ContactReminderItem> list = new ArrayList<ContactReminderItem>();
                for (int i = 0; i <= results.size() - 1; i++) {
                    String[] customer = results.get(i);
                    ContactReminderItem item = toReminderItem(fieldName, customer);
                    list.add(item);
                }
                fillCustomerNames(list);
                return list;
            }
        }

        return null;
    }

    private void fillCustomerNames(List<ContactReminderItem> list) {
        if (list != null) {
            // Comma-separated customer ids for the IN clause below, e.g. ids 4 and 9 give "4,9".
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i <= list.size() - 1; i++) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(list.get(i).id);
            }
            //取出对应客户的联系人姓名
            String sql = String.format("select customer,name from %s where customer in(%s)",
                    DatabaseTableConfig.extractTableName(ContactV3.class), ids.toString());
            try {
                GenericRawResults<String[]> res = Utils.getDatabaseHelper().getRawQueryDao().queryRaw(sql);
                List<String[]> results = res.getResults();

                if (results != null) {
                    // Gathers each customer's contact names joined by spaces, e.g. two contacts
                    // "Ann" and "Bo" give "Ann Bo".
                    Map<Long, StringBuilder> map = new HashMap<Long, StringBuilder>();
                    for (int i = 0; i <= results.size() - 1; i++) {
                        long customerId = Utils.toLong(results.get(i)[0]);
                        String name = results.get(i)[1];
                        StringBuilder sb = map.get(customerId);
                        if (sb == null) {
                            sb = new StringBuilder();
                            map.put(customerId, sb);
                        }

                        if (sb.length() > 0) {
                            sb.append(" ");
                        }

                        if (!TextUtils.isEmpty(name)) {
                            sb.append(name);
                        }

                    }
                    for (int i = 0; i <= list.size() - 1; i++) {
                        StringBuilder sb = map.get(list.get(i).id);
                        if (sb != null) {
                            // reminderValue ends up holding the contact names, not a reminder
                            // setting; items with no contacts keep their previous value.
                            list.get(i).reminderValue = sb.toString();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private ContactReminderItem toReminderItem(String fieldName,
                                               String[] items) {
        // Columns by position: 0 customerId, 1 customerName, 2 content, 3 lastContactTime, 4
        // status, 6 days and 8 contact type; each is stored in the item field named on its line,
        // and column 5 (the reminder field) and 7 are not read.
        ContactReminderItem item = new ContactReminderItem();
        item.id = Utils.toLong(items[0]);
        item.enumGroupKey = items[1];
        item.enumLabel = Utils.getEnumLabel(items[4]);
        item.enumKey = items[2];
        item.enumGroupLabel = Utils.formatDate(Utils.toLong(items[3]));
        item.position = Utils.toInt(items[6]);
        item.title = items[8];
        item.selected = isFullListMode();
        // The phone check runs once per row while the query results are turned into items.
        item.isActive = CustomerHelper.hasPhoneNumber(item.id);//传入客户Id，返回该客户是否存在电话

        return item;
    }

}
