/*
 * Pages customer rows from the local database into the shared items list, narrowed by the
 * expandable filter selections, a keyword and the excludeTemp option. firstPage and nextPage start
 * a GetCacheTask that queries ten rows off the UI thread, starting at offset items.size(). On the
 * UI thread the task appends the rows, recomputes hasMore and sends a FINISHED signal, or FAILED
 * for an empty or failed result. The add, refresh, remove and restore methods update single items
 * on executor threads. The static LOCK guards items and page across all of these paths. The WHERE
 * clause is rebuilt from the current fields on every query, so setters take effect on the next
 * load or count.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norrovan.core.Message;
import com.norrovan.core.StreamViewModel;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerListItem;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.EnumItem;
import com.norrovan.csp.customer.data.ExpandableListItem;
import com.norrovan.csp.customer.data.UserDefinedFieldMapping;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.logical.CustomerHelper;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class CustomerListViewModel extends StreamViewModel {
    /**
     * Static, so one lock is shared by every instance of this class, not only per list.
     */
    private static final Object LOCK;

    static {
        LOCK = new Object();
    }

    /**
     * Filter groups copied in by setExpandableFilters and read by buildFilterClause on every
     * query.
     */
    private final List<ExpandableListItem> expandableFilters;
    /**
     * 当前页
     */
    private int page;
    /**
     * 上下文
     */
    private final Context context;
    /**
     * 过滤条件
     */
    private String filterText;
    /**
     * 关键词
     */
    private String keyword;
    /**
     * 是否排除 id 在 -1000 到 -2 之间的客户
     */
    private boolean excludeTemp;

    /**
     * 当前客户集合
     */
    private final List<CustomerListItem> items;

    /**
     * Whether the filtered row count exceeds the loaded items. It is recomputed after each page
     * that returns rows.
     */
    private boolean hasMore;

    public CustomerListViewModel(Context context) {
        page = 1;
        filterText = "";
        expandableFilters = new ArrayList<ExpandableListItem>();
        keyword = "";
        excludeTemp = false;
        items = new ArrayList<CustomerListItem>();
        this.context = context;
    }

    public void setKeyword(String value) {
        keyword = value;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setExcludeTemp(boolean value) {
        excludeTemp = value;
    }

    /**
     * Copies the given filters into the held list, and null clears them. No reload happens here,
     * so the caller must load again to apply them.
     */
    public void setExpandableFilters(List<ExpandableListItem> filters) {
        expandableFilters.clear();
        if (filters != null) {
            expandableFilters.addAll(filters);
        }
    }

    public List<CustomerListItem> getItems() {
        return items;
    }

    /**
     * Resets paging and empties items, so the following load runs with offset 0 and replaces the
     * list.
     */
    @Override
    public void firstPage() {
        synchronized (LOCK) {
            super.firstPage();
            page = 1;
            resetList();
        }
    }

    /**
     * There is no page counter in the query. The offset comes from the number of items already
     * loaded.
     */
    @Override
    public void nextPage() {
        synchronized (LOCK) {
            super.nextPage();
            loadCachePage();
        }
    }

    private void resetList() {
        items.clear();
        loadCachePage();
    }

    private void notifyFailed() {
        if (page == 1) {

        }
        sendUISignal("signal.ViewModel.FAILED", new Message());
    }

    private void notifyFinished() {

        sendUISignal("signal.ViewModel.FINISHED", new Message());
    }

    /**
     * Runs the page query in doInBackground and merges rows in onPostExecute, which AsyncTask runs
     * on the main thread.
     */
    private class GetCacheTask extends AsyncTask<Void, Void, List> {

        int start = 0;

        public GetCacheTask(int start) {
            this.start = start;
        }

        @Override
        protected List doInBackground(Void[] params) {
            return queryPage(start);
        }

        @Override
        protected void onPostExecute(List result) {
            // A null result (query error) or an empty one leaves items and page unchanged. Running
            // past the last row therefore also signals FAILED.
            if ((result == null) || (result.size() <= 0)) {
                notifyFailed();
                return;
            }
            synchronized (LOCK) {
                // An offset of 0 replaces the whole list. Example: start 0 returning 10 rows gives
                // page 2 and 10 items, and the next task gets start 10.
                if (start == 0) {
                    page = 1;
                    items.clear();
                }
                page++;

                items.addAll(result);
            }

            updateHasMore();
            notifyFinished();
        }
    }

    private void loadCachePage() {
        int start = this.items.size();
        new GetCacheTask(start).execute();
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles inner quotes. Example: O'Neil
     * becomes 'O''Neil', and a null value becomes 'null'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Matches the keyword against customer columns, with spaces removed from fullSpell. It also
     * matches any customer owning a contact that passes buildKeywordClause. Example: keyword li
     * gives the pattern '%li%'.
     */
    private String buildCustomerKeywordClause() {
        String pattern = sqlLiteral("%" + keyword + "%");
        return " (((name LIKE " + pattern + ") "
                + "OR (replace(fullSpell,' ', '') LIKE " + pattern + ") "
                + " OR (simpleSpell LIKE " + pattern + " ) "
                + "OR (phone LIKE " + pattern + " ) OR (address LIKE "
                + pattern + ")) or id in (select customer from "
                + DatabaseTableConfig.extractTableName(ContactV3.class) + " where " + buildKeywordClause() + ")) ";
    }

    /**
     * Same columns as the customer clause plus mobile. It is applied to the contact table inside
     * the subquery.
     */
    private String buildKeywordClause() {
        String pattern = sqlLiteral("%" + keyword + "%");
        return " ((name LIKE " + pattern + ") "
                + "OR (replace(fullSpell,' ', '') LIKE " + pattern + ") "
                + " OR (simpleSpell LIKE " + pattern + " ) "
                + "OR (phone LIKE " + pattern + " ) OR (address LIKE "
                + pattern + ") or (mobile LIKE " + pattern + "))";
    }

    /**
     * Left-joins each customer to its WorkRecord group. Under SQLite's bare-column rule the
     * content comes from the row with the latest contactTime, and customers without records keep
     * null record columns. LIMIT start,10 is SQLite's offset,count form. Any exception returns
     * null.
     */
    private List<CustomerListItem> queryPage(int start) {
        List<CustomerListItem> customerlist = null;
        StringBuilder sql = new StringBuilder();
        sql
                .append("SELECT id, name, status, localId, phone, w.content AS recordContent, w.recordContactTime AS recordContactTime, syncErrorCode FROM Customer ");
        sql.append("LEFT JOIN ( ");
        sql
                .append("SELECT id AS workRecordId, customer, content, MAX(contactTime) AS recordContactTime FROM WorkRecord GROUP BY customer ");
        sql.append(") w ON id = w.customer ");
        sql.append("WHERE ").append(buildWhereClause());
        sql.append(" ORDER BY lastModifiedDate + abs(id) DESC");
        sql.append(" LIMIT " + start + ",10");

        try {
            GenericRawResults<String[]> rawResult = Utils.getDataHelper().getCustomerDao().queryRaw(sql.toString());
            List<String[]> results = rawResult.getResults();
            if (results != null) {
                customerlist = new ArrayList<CustomerListItem>();
                for (int i = 0; i <= results.size() - 1; i++) {
                    customerlist.add(toListItem(results.get(i)));
                }
                fillContactNames(customerlist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customerlist;
    }

    /**
     * Joins the filter clause, the optional keyword clause and the excludeTemp predicate. The 1=1
     * keeps the trailing AND valid when excludeTemp is off. Example with no filters or keyword: "
     * ( syncState <> '3')  AND  1=1 ".
     */
    private String buildWhereClause() {
        String filterClause = buildFilterClause();

        if (!TextUtils.isEmpty(keyword)) {
            filterClause = filterClause + " and " + buildCustomerKeywordClause();
        }

        return filterClause + " AND " + (excludeTemp ? " not (id between -1000 and -2) " : " 1=1 ");
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void fillContactNames(List<CustomerListItem> customerlist) {
        if (customerlist != null) {

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= customerlist.size() - 1; i++) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(customerlist.get(i).id);
            }
            String ids = sb.toString();

            String sql = String.format("select customer,name from %s where customer in(%s)",
                    DatabaseTableConfig.extractTableName(ContactV3.class), ids);
            try {
                GenericRawResults<String[]> rawResults = Utils.getDataHelper().getCustomerDao().queryRaw(sql);
                List<String[]> list = rawResults.getResults();
                if (list != null) {
                    Map map = new HashMap();
                    for (int i = 0; i <= list.size() - 1; i++) {
                        long customerId = Utils.toLong(list.get(i)[0]);
                        String name = list.get(i)[1];
                        StringBuilder contactNames = (StringBuilder) map.get(customerId);
                        if (contactNames == null) {
                            contactNames = new StringBuilder();
                            map.put(customerId, contactNames);
                        }
                        if (contactNames.length() > 0) {
                            contactNames.append(" ");
                        }
                        if (!TextUtils.isEmpty(name)) {
                            contactNames.append(name);
                        }
                    }
                    for (int i = 0; i <= customerlist.size() - 1; i++) {
                        StringBuilder simpleSpell = (StringBuilder) map.get(customerlist.get(i).id);
                        if (simpleSpell != null) {
                            customerlist.get(i).simpleSpell = simpleSpell.toString();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fields are read by position, so the column order in the SELECTs of queryPage and
     * getCustomerItem must match indexes 0 to 7.
     */
    private CustomerListItem toListItem(String[] row) {
        CustomerListItem item = new CustomerListItem();
        item.id = Utils.toLong(row[0]);
        item.name = row[1];
        item.address = row[2];
        item.lastModifiedDate = Utils.toLong(row[3]);
        item.industry = row[4];
        item.category = row[5];
        item.owner = Utils.toLong(row[6]);
        item.deleted = CustomerHelper.hasPhoneNumber(item.id);
        item.version = Utils.toLong(row[7]);
        return item;
    }

    /**
     * Synchronous lookup by id or localId, so either kind of id finds the row. It returns the
     * first row with contact names filled, or null when nothing matches or the query throws.
     */
    public CustomerListItem getCustomerItem(long id) {
        StringBuilder sql = new StringBuilder();
        sql
                .append("SELECT id, name, status, localId, phone, w.content AS recordContent, w.recordContactTime AS recordContactTime, syncErrorCode FROM Customer ");
        sql.append("LEFT JOIN ( ");
        sql
                .append("SELECT id AS workRecordId, customer, content, MAX(contactTime) AS recordContactTime FROM WorkRecord GROUP BY customer ");
        sql.append(") w ON id = w.customer ");
        sql.append("WHERE (id=" + id + " or localId=" + id + ")");
        String _sql = sql.toString();
        try {
            GenericRawResults<String[]> rawResult = Utils.getDataHelper().getCustomerDao().queryRaw(_sql);
            List<String[]> results = rawResult.getResults();
            if (results != null && results.size() > 0) {
                List<CustomerListItem> customerlist = new ArrayList<CustomerListItem>();
                customerlist.add(toListItem(results.get(0)));
                fillContactNames(customerlist);
                if (customerlist.size() > 0) {
                    return customerlist.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one parenthesized OR group per filter and ANDs the groups together. Example: status
     * with A and B selected gives (status='A' or status='B'). A group with nothing selected adds
     * (1=1). The clause always ends with syncState <> '3'.
     */
    private String buildFilterClause() {
        boolean isOk = false;
        synchronized (expandableFilters) {
            StringBuilder tempSb = new StringBuilder();
            Iterator<ExpandableListItem> filterItems = expandableFilters.iterator();
            while (filterItems.hasNext()) {
                ExpandableListItem item = filterItems.next();

                // The group label is the column name unless a user-defined Customer mapping
                // supplies a column for it.
                String fieldName = item.groupLabel;
                UserDefinedFieldMapping fm = UserDefinedFieldMapping.getMappingByFieldName(
                        "Customer", fieldName);
                if (fm != null) {
                    fieldName = fm.columnName;
                }

                String clause = "";
                isOk = false;
                for (EnumItem i : item.getItems()) {
                    if (i.selected) {
                        if (TextUtils.isEmpty(clause)) {
                            // The two named keys build owner-based tests from the label: a
                            // substring match on the field with a different owner, or an owner
                            // equal to the label. Any other key compares the field to the label.
                            switch (i.key) {
                                case "我参与":
                                    clause = clause + "(" + fieldName + " like " + sqlLiteral("%" + i.label + "%") + " and owner <> " + sqlLiteral(i.label);
                                    break;
                                case "我负责":
                                    clause = clause + "(owner=" + sqlLiteral(i.label);
                                    break;
                                default:
                                    clause = clause + "(" + fieldName + "=" + sqlLiteral(i.label);
                                    break;
                            }
                            isOk = true;
                        } else {
                            clause = clause + " or ";
                            switch (i.key) {
                                case "我参与":
                                    clause = clause + "(" + fieldName + " like " + sqlLiteral("%" + i.label + "%") + " and owner <> " + sqlLiteral(i.label) + ")";
                                    isOk = true;
                                    break;
                                case "我负责":
                                    clause = clause + "(owner=" + sqlLiteral(i.label) + ")";
                                    isOk = true;
                                    break;
                                default:
                                    clause = clause + fieldName + "=" + sqlLiteral(i.label);
                                    isOk = true;
                                    break;
                            }

                        }
                    }
                }
                if (isOk) {
                    // The closing parenthesis is added once per group and closes the parenthesis
                    // opened by the first selected item.
                    tempSb.append(clause).append(")");
                } else {
                    tempSb.append(" (1=1) ");
                }
                tempSb.append(" and ");
            }
            tempSb.append(" ( syncState <> '3') ");
            String filterClause = tempSb.toString();
            return filterClause;
        }
    }

    /**
     * Counts rows for the same WHERE clause without the join and compares the count with the
     * loaded items. Example: total 25 with 20 loaded gives true, and 30 loaded gives false. A
     * failed count leaves total 0, so the result is false.
     */
    private void updateHasMore() {
        long total = 0;
        final DataHelper helper = Utils.getDataHelper();
        Dao<CustomerV3, Long> dao = helper.getCustomerDao();
        try {
            GenericRawResults<String[]> rawResult = dao.queryRaw("SELECT count(id) AS count From customer WHERE " + buildWhereClause());
            String[] columns = rawResult.getFirstResult();
            if (columns.length == 1) {
                total = Long.parseLong(columns[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (total - items.size() > 0) {
            hasMore = true;
        } else {
            hasMore = false;
        }
    }

    public boolean hasMore() {

        return hasMore;
    }

    public void addCustomerToTop(final long id) {
        synchronized (LOCK) {
            // A new cached pool per call runs the update off the caller's thread. The edits on
            // items inside the task take the same lock.
            Executors.newCachedThreadPool().execute(new Runnable() {
                public void run() {
                    CustomerListItem item = getCustomerItem(id);
                    synchronized (LOCK) {
                        if (item != null) {
                            // Passing lastModifiedDate as the second argument also removes an
                            // entry whose stored lastModifiedDate equals it, so the old copy is
                            // not left beside the new one at the top.
                            removeItem(item.id, item.lastModifiedDate);
                            items.add(0, item);
                        }
                    }

                    notifyFinished();
                }
            });
        }
    }

    /**
     * Removes only the first match, which is an entry whose id equals either argument or whose
     * non-zero lastModifiedDate equals oldId. No match leaves the list unchanged.
     */
    private void removeItem(long id, long oldId) {
        for (int i = 0; i <= items.size() - 1; i++) {
            if (((items.get(i).lastModifiedDate != 0) && (oldId == items.get(i).lastModifiedDate))
                    || (items.get(i).id == id)
                    || (items.get(i).id == oldId)) {
                items.remove(i);
                break;
            }
        }
    }

    /**
     * Same steps as addCustomerToTop: the row is fetched off the caller's thread, then any old
     * copy is replaced and the row inserted at index 0 under the lock.
     */
    public void refreshCustomerToTop(final long id) {
        synchronized (LOCK) {
            Executors.newCachedThreadPool().execute(new Runnable() {
                public void run() {
                    CustomerListItem item = getCustomerItem(id);
                    synchronized (LOCK) {
                        if (item != null) {
                            removeItem(item.id, item.lastModifiedDate);
                            items.add(0, item);
                        }
                    }

                    notifyFinished();
                }
            });
        }
    }

    /**
     * Removes the entry on an executor thread under LOCK. FINISHED is sent even when no entry
     * matched.
     */
    public void removeCustomer(final long id) {
        synchronized (LOCK) {
            Executors.newCachedThreadPool().execute(new Runnable() {
                public void run() {
                    synchronized (LOCK) {
                        removeItemById(id);
                    }

                    notifyFinished();
                }
            });
        }
    }

    /**
     * Matches by id or lastModifiedDate and returns the removed index, or -1. restoreCustomer uses
     * the index to reinsert at the same position.
     */
    private int removeItemById(long id) {
        for (int i = 0; i <= items.size() - 1; i++) {
            CustomerListItem item = items.get(i);
            if ((item != null)
                    && ((item.id == id) || (item.lastModifiedDate == id))) {
                items.remove(i);
                return i;
            }
        }

        return -1;
    }

    /**
     * Swaps the entry for a freshly read row at the same index. The database query runs while LOCK
     * is held, so other list updates wait for it. A signal is sent only when an entry was found.
     * If the fresh row is missing, the entry stays removed.
     */
    public void restoreCustomer(final long id) {
        synchronized (LOCK) {
            Executors.newCachedThreadPool().execute(new Runnable() {
                public void run() {
                    synchronized (LOCK) {
                        int index = removeItemById(id);
                        if (index != -1) {
                            CustomerListItem item = getCustomerItem(id);
                            if (item != null) {
                                if (index <= items.size()) {
                                    items.add(index, item);
                                } else {
                                    items.add(item);
                                }
                            }
                            notifyFinished();
                        }
                    }
                }
            });
        }

    }

    /**
     * Synchronous count using the same WHERE clause as the list. It returns 0 when the query
     * throws.
     */
    public long countCustomers() {
        long total = 0;
        final DataHelper helper = Utils.getDataHelper();
        Dao<CustomerV3, Long> dao = helper.getCustomerDao();
        try {
            String filterClause = buildWhereClause();
            if (!TextUtils.isEmpty(filterClause)) {
                total = dao.queryRawValue(
                        "SELECT COUNT(id) FROM "
                                + DatabaseTableConfig.extractTableName(CustomerV3.class)
                                + " WHERE " + filterClause);
            } else {
                total = dao.queryRawValue(
                        "SELECT COUNT(id) FROM "
                                + DatabaseTableConfig.extractTableName(CustomerV3.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }
}
