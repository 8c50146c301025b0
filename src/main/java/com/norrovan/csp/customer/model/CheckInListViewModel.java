/*
 * Pages check-in rows out of the local database into an in-memory list for a list screen, ten rows
 * at a time, filtered by keyword, check-in tag and owner. firstPage clears the list and nextPage
 * appends to it. Both start a GetCacheTask, which runs queryPage in the background with the
 * current list size as the row offset. On the main thread it then appends the rows, recomputes
 * hasMore and sends a FINISHED or FAILED UI signal. prependItem and removeItemAsync look one row
 * up by id on a pool thread and edit the list on the main thread; getItems returns that same list,
 * so callers see every edit.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrovan.core.Message;
import com.norrovan.core.StreamViewModel;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.CheckInListItem;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckInListViewModel extends StreamViewModel {
    /**
     * Static, so all instances share it; it guards only the calls that start a load or submit a
     * lookup, while the list edits themselves run later in onPostExecute or in posted runnables
     * outside it.
     */
    private final static Object lock = new Object();
    private final Context context;
    /**
     * Reset to 1 by firstPage and by a first-page result, and incremented once per non-empty page;
     * the query offset is taken from items.size(), not from this counter.
     */
    private int pageIndex = 1;
    private String nameFilter = "";
    private String keyword = "";
    /**
     * Comma-separated owner ids; each piece is trimmed and bound as its own placeholder in an
     * "owner in (...)" clause.
     */
    private String ownerFilter;
    /**
     * True only when a query at the current list size returned at least one more row.
     */
    private boolean hasMore;
    private final List<CheckInListItem> items = new ArrayList<CheckInListItem>();
    /**
     * Posts list edits from pool threads back to the main looper, where onPostExecute also edits
     * the list.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When non-empty, restricts rows to this exact checkinTag through a bound argument.
     */
    private String checkinTag;

    public void setCheckinTag(String checkinTag) {
        this.checkinTag = checkinTag;
    }

    public String getCheckinTag() {
        return checkinTag;
    }

    public void setOwnerFilter(String ownerFilter) {
        this.ownerFilter = ownerFilter;
    }

    public String getOwnerFilter() {
        return ownerFilter;
    }

    public CheckInListViewModel(Context context) {
        this.context = context;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getNameFilter() {
        return nameFilter;
    }

    public List<CheckInListItem> getItems() {
        return items;
    }

    /**
     * Resets the counter and empties the list before loading, so the load starts at offset 0 and
     * is treated as a fresh first page.
     */
    @Override
    public void firstPage() {
        synchronized (lock) {
            super.firstPage();
            pageIndex = 1;
            resetAndLoad();
        }
    }

    /**
     * Loads from the current list size, so the next ten rows follow the ones already held.
     */
    @Override
    public void nextPage() {
        synchronized (lock) {
            super.nextPage();
            startLoad();
        }
    }

    /**
     * Clearing first makes startLoad compute an offset of 0.
     */
    private void resetAndLoad() {
        items.clear();
        startLoad();
    }

    /**
     * FAILED is sent both when the query fails and when a page comes back with no rows, such as
     * past the end of the data.
     */
    private void notifyLoadFailed() {
        if (pageIndex == 1) {
        }
        sendUISignal("signal.ViewModel.FAILED", new Message());
    }

    final void notifyLoadFinished() {
        sendUISignal("signal.ViewModel.FINISHED", new Message());
    }

    /**
     * The offset is fixed when the task is created; with 20 items held, the task asks for rows 21
     * to 30 of the ordered result.
     */
    private void startLoad() {
        int start = items.size();
        new GetCacheTask(start).execute();
    }

    /**
     * Returns the column list plus a correlated subquery that reads the name from the customer row
     * whose id matches customerId; the text ends with a space and has no FROM, so callers append
     * "from <table>".
     */
    private String buildSelectSql() {
        StringBuilder sql = new StringBuilder();
        String tableCheckIn = DatabaseTableConfig.extractTableName(CheckIn.class);
        String tableCustomer = DatabaseTableConfig.extractTableName(CustomerV3.class);
        sql.append(
                "select id,owner,checkinTag,coordinateNote,checkinTime,remark,attachmentData,status,localId,customerId,customerName,syncErrorCode,");

        // customerName sub query
        sql.append("(select name from ")
                .append(tableCustomer)
                .append(" where ")
                .append(tableCheckIn)
                .append(".customerId=")
                .append(tableCustomer)
                .append(".id) as customerName ");

        return sql.toString();
    }

    /**
     * Parenthesized list of customer ids whose name contains the keyword, meant to follow "in";
     * the caller passes the keyword with its quotes already doubled.
     */
    private String customerIdSubquery(String keyword) {
        StringBuilder sql = new StringBuilder();
        String tableCustomer = DatabaseTableConfig.extractTableName(CustomerV3.class);
        sql.append("(select id from ").append(tableCustomer).append(" where name like '%").append(keyword)
                .append("%')");
        return sql.toString();
    }

    /**
     * Parenthesized list of user ids whose name, shortSpell or fullSpell contains the keyword,
     * used to match the owner column.
     */
    private String ownerSubquery(String keyword) {
        StringBuilder sql = new StringBuilder();
        String tableName = DatabaseTableConfig.extractTableName(User.class);
        sql.append("(select userId from ").append(tableName).append(" where name like '%").append(keyword)
                .append("%' or shortSpell like '%").append(keyword)
                .append("%' or fullSpell like '%")
                .append(keyword)
                .append("%')");
        return sql.toString();
    }

    /**
     * The argument is used as the row offset in "limit offset,10". The WHERE clause joins the
     * keyword, tag and owner parts with "and", leaves out rows with syncState 3, and sorts newest
     * checkinTime first. It returns null when the query throws or yields no result list, and an
     * empty list when no rows match.
     */
    private List<CheckInListItem> queryPage(int pageIndex) {
        // The always-true clause keeps the SQL valid when there is no keyword, so the later " and
        // (...)" parts can always be appended.
        String where = "(1=1)";
        if (!TextUtils.isEmpty(keyword)) {
            // quotes are doubled so the keyword stays inside the SQL string literals
            String escapedKeyword = keyword.replace("'", "''");
            where = "(remark LIKE '%"
                    + escapedKeyword
                    + "%' or coordinateNote LIKE '%"
                    + escapedKeyword
                    + "%' or customerName LIKE '%"
                    + escapedKeyword
                    + "%' or customerId in "
                    + customerIdSubquery(escapedKeyword)
                    + " or owner in "
                    + ownerSubquery(escapedKeyword)
                    + ")";
        }

        // Values are added in the same order as the "?" marks they fill: the tag first, then each
        // owner.
        List<String> args = new ArrayList<String>();
        if (!TextUtils.isEmpty(checkinTag)) {
            where += " and (checkinTag=?)";
            args.add(checkinTag);
        } else {
            where += " and (1=1)";
        }

        // For example, ownerFilter "12, 34" splits into "12" and " 34", giving "owner in (?,?)"
        // with the arguments "12" and "34".
        if (!TextUtils.isEmpty(ownerFilter)) {
            StringBuilder placeholders = new StringBuilder();
            for (String owner : ownerFilter.split(",")) {
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                args.add(owner.trim());
            }
            where += " and ( owner in (" + placeholders + "))";
        }

        StringBuilder sql = new StringBuilder();
        sql.append(buildSelectSql());
        String tableName = DatabaseTableConfig.extractTableName(CheckIn.class);
        // In SQLite, "limit a,b" skips a rows and returns up to b, so offset 20 yields at most ten
        // rows after the first twenty.
        sql.append("from ").append(tableName).append(" where ").append(where).append(" and syncState<>3 order by checkinTime desc limit ")
                .append(pageIndex)
                .append(",")
                .append(10);

        // Stays null if the query throws, which GetCacheTask handles the same way as an empty
        // page.
        List<CheckInListItem> list = null;
        try {
            List<String[]> getResults = Utils.getDbHelper().getRawQueryDao()
                    .queryRaw(sql.toString(), args.toArray(new String[args.size()])).getResults();
            if (getResults == null) {
                return null;
            }

            list = new ArrayList<CheckInListItem>();
            for (int i = 0; i <= getResults.size() - 1; i++) {
                list.add(rowToItem(getResults.get(i)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Fields are read by fixed position from the string row, so the row needs at least 13 columns,
     * and any change to the column list in buildSelectSql shifts what each field receives;
     * attachments are loaded after the fields are set.
     */
    private CheckInListItem rowToItem(String[] row) {
        CheckInListItem item = new CheckInListItem();
        item.id = Utils.parseLong(row[0]);
        item.localId = Utils.parseLong(row[1]);
        item.checkinTag = row[2];
        item.customerName = row[3];
        item.checkinTime = Utils.parseLong(row[4]);
        item.coordinateNote = row[5];
        item.attachmentData = row[6];
        item.status = Utils.parseInt(row[7]);
        item.customerId = Utils.parseLong(row[8]);
        item.owner = Utils.parseLong(row[9]);
        item.syncErrorMsg = row[10];
        item.createdDate = Utils.parseLong(row[11]);
        item.remark = row[12];
        item.loadAttachments();
        return item;
    }

    /**
     * Matches either the server id or the local id, so the same lookup works before and after a
     * record is synced; there is no syncState filter here. It returns the first matching row, or
     * null when nothing matches or the query throws.
     */
    public CheckInListItem findItem(long id) {
        StringBuilder sql = new StringBuilder();
        String tableName = DatabaseTableConfig.extractTableName(CheckIn.class);
        sql.append(buildSelectSql());
        sql.append("from ").append(tableName).append(" where (id=").append(id).append(" or localId=").append(id)
                .append(")");

        try {
            List<String[]> getResults = Utils.getDbHelper().getRawQueryDao().queryRaw(sql.toString()).getResults();
            if (getResults != null && getResults.size() > 0) {
                return rowToItem(getResults.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Runs a second query at offset items.size() only to learn whether another row exists. It is
     * called from onPostExecute, so it runs on the main thread.
     */
    private void updateHasMore() {
        List<CheckInListItem> list = queryPage(items.size());
        if (list != null && list.size() > 0) {
            hasMore = true;
        } else {
            hasMore = false;
        }
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Looks the item up on a new pool thread and applies the edit to items on the main thread.
     */
    public void prependItem(final long id) {
        // Each call creates a new cached thread pool, and the lock covers only submitting the
        // task, not the lookup or the later list edit.
        synchronized (lock) {
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final CheckInListItem item = findItem(id);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any old copy is removed before the fresh one goes to index 0, so the
                            // record is not listed twice; FINISHED is sent even when the lookup
                            // found nothing.
                            if (item != null) {
                                removeItem(item.id, item.customerId);
                                items.add(0, item);
                            }
                            notifyLoadFinished();
                        }
                    });
                }
            });
        }
    }

    /**
     * Removes only the first item that has the same non-zero customerId, the same id, or an id
     * equal to customerId; for example, customerId 5 drops the first item whose customerId is 5,
     * whatever its id.
     */
    private void removeItem(long id, long customerId) {
        for (int i = 0; i <= items.size() - 1; i++) {
            if ((!(items.get(i).customerId == 0) && customerId == items.get(i).customerId)
                    || items.get(i).id == id
                    || items.get(i).id == customerId) {
                items.remove(i);
                break;
            }
        }
    }

    /** Same as prependItem: the fresh copy replaces the old row at the top. */
    public void refreshItem(final long id) {
        prependItem(id);
    }

    /**
     * Looks the row up off the main thread, then removes the first list item whose id or
     * customerId equals the given id. If the row still exists in the database, the fresh copy is
     * put back at the same index. Nothing is signalled when no list item matched.
     */
    public void removeItemAsync(final long id) {
        synchronized (lock) {
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    final CheckInListItem item = findItem(id);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final int index = removeItemIndex(id);
                            if (index != -1) {
                                if (item != null) {
                                    getItems().add(index, item);
                                }
                                notifyLoadFinished();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the position the removed item had, or -1 when none matched, so inserting at that
     * index puts a replacement back in the same place.
     */
    private int removeItemIndex(long id) {
        int index = -1;
        for (int i = 0; i <= items.size() - 1; i++) {
            if (items.get(i).id == id || items.get(i).customerId == id) {
                items.remove(i);
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * queryPage runs on a background thread; onPostExecute merges the result on the main thread.
     */
    private class GetCacheTask extends AsyncTask<Void, Void, List> {
        /**
         * List size when the task was created; 0 marks a first-page load.
         */
        int start = 0;

        public GetCacheTask(int start) {
            this.start = start;
        }

        @Override
        protected List doInBackground(Void... params) {
            return queryPage(start);
        }

        @Override
        protected void onPostExecute(List retObject) {
            if (retObject != null && retObject.size() > 0) {
                // A first-page result empties the list again here, dropping anything added between
                // the earlier clear and the arrival of this result.
                if (start == 0) {
                    pageIndex = 1;
                    items.clear();
                }
                pageIndex++;
                items.addAll(retObject);
                updateHasMore();
                notifyLoadFinished();
            } else {
                notifyLoadFailed();
            }
        }
    }

}
