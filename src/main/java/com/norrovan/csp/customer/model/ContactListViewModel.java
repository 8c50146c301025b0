/*
 * Pages one customer's contacts, ten rows at a time, into an in-memory item list for the contact
 * list view. It keeps that list in step with single-contact adds, edits and deletes. firstPage
 * clears the list and nextPage continues from its current size. Both start a GetCacheTask under a
 * static lock; the task queries on a background thread, appends the rows in onPostExecute,
 * recomputes hasMore against a total count, and signals finished or failed. The nested Runnables
 * look up a single contact by id, move, drop or replace its row, and then signal finished. Rows
 * linked to an address-book contact are flagged as matched.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.os.AsyncTask;

import com.norrovan.core.Message;
import com.norrovan.core.StreamViewModel;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactListItem;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载联系人列表视图模型
 */
public class ContactListViewModel extends StreamViewModel {

    private long customerId;
    private int pageNumber = 1;
    private String searchKey = "";
    private boolean hasMore = false;
    /**
     * Returned by getItems and edited in place by the load task and the Runnables, so callers see
     * every change.
     */
    final List<ContactListItem> items = new ArrayList<>();


    /**
     * Static, so it is shared by all instances. It guards only the start of a load; the rows are
     * appended later in onPostExecute, outside the lock.
     */
    private static final Object pageLock = new Object();
    private final ContactCacheViewModel cacheModel;
    private final Context context;

    public ContactListViewModel(Context context) {
        this.context = context;
        cacheModel = new ContactCacheViewModel(context);
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public List<ContactListItem> getItems() {
        return items;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getCustomerId() {
        return this.customerId;
    }

    @Override
    public void firstPage() {
        synchronized (pageLock) {
            super.firstPage();
            pageNumber = 1;
            items.clear();
            // The list is already empty here, so this load starts at offset 0.
            loadFromCache();
        }
    }

    @Override
    public void nextPage() {
        synchronized (pageLock) {
            super.nextPage();
            // The offset for the next page is the number of rows already loaded.
            loadFromCache();
        }
    }

    private void notifyLoadFailed() {
        // If the first page fails, searchKey is cleared; if a later page fails, it holds the
        // no-more-data text.
        if (pageNumber == 1)
            setSearchKey("");
        else
            setSearchKey(context.getString(R.string.get_data_no_more));
        sendUISignal("signal.ViewModel.FAILED", new Message());
    }

    final void notifyLoadFinished() {
        sendUISignal("signal.ViewModel.FINISHED", new Message());
    }

    private void loadFromCache() {
        int start = items.size();
        GetCacheTask getCache = new GetCacheTask(start);
        getCache.execute();
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Uses the same filter as queryContactPage: the customer column matches either the customer's
     * id or its localId, and syncState is not 3. hasMore therefore compares like with like.
     * Returns 0 when the customer is not found or the query fails.
     */
    private int countContacts() {
        int count = 0;
        CustomerV3 customer = Utils.getDataHelper().findCustomerById(customerId);
        if (customer != null) {
            StringBuilder sql = new StringBuilder();
            String tableName = DatabaseTableConfig.extractTableName(ContactV3.class);
            sql.append("select count(id) ");
            sql.append("from ").append(tableName).append(" ").append("where (customer=").append(customerId);
            sql.append(" or customer=").append(customer.localId).append(") and syncState<>")
                    .append(3).append(" ");
            sql.append("order by lastModifiedDate desc ");
            String strSql = sql.toString();

            try {
                List<String[]> result = Utils.getDataHelper().getContactDao()
                        .queryRaw(strSql).getResults();
                if (result != null && result.size() > 0) {
                    count = Utils.parseInt(result.get(0)[0]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return count;
    }

    /**
     * Returns null when the customer is not found or the query throws, and an empty list when no
     * rows match.
     */
    private List<ContactListItem> queryContactPage(int start) {
        List<ContactListItem> list = null;
        CustomerV3 customer = Utils.getDataHelper().findCustomerById(customerId);
        if (customer != null) {
            StringBuilder sql = new StringBuilder();
            String tableName = DatabaseTableConfig.extractTableName(ContactV3.class);
            // The column order must match the indexes 0–7 read in toListItem.
            sql.append("select id,name,mobile,email,position,logo,syncErrorCode,localId ");
            sql.append("from ").append(tableName).append(" ").append("where (customer=").append(customerId);
            sql.append(" or customer=").append(customer.localId).append(") and syncState<>")
                    .append(3).append(" ");
            sql.append("order by lastModifiedDate desc ");
            // SQLite's "limit offset,count" form. For example, start 10 returns rows 11 to 20.
            sql.append("limit ").append(start).append(",").append(10);
            String strSql = sql.toString();

            try {
                List<String[]> result = Utils.getDataHelper().getContactDao()
                        .queryRaw(strSql).getResults();
                if (result != null) {
                    list = new ArrayList<>();
                    for (int i = 0; i <= result.size() - 1; i++) {
                        list.add(toListItem(result.get(i)));
                    }

                    // 查找已匹配的通讯录联系人
                    for(ContactListItem item : list)
                    {
                        // A related address-book id above 0 means the contact is linked. Both
                        // abContactMatched and syncState are then set to true.
                        long abId = SyncABContactManager.getInstance(context).getRelatedAbContactId(item.localId);
                        if( abId > 0 )
                            item.abContactMatched = item.syncState = true;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return list;
    }

    /**
     * pKey is matched against both id and localId, so either kind of id finds the row. There is no
     * syncState filter here. Returns the first row, or null if none matches or the query fails.
     */
    public ContactListItem getContactItem(long pKey) {
            StringBuilder sql = new StringBuilder();
            String tableName = DatabaseTableConfig.extractTableName(ContactV3.class);
            sql.append("select id,name,mobile,email,position,logo,syncErrorCode,localId ");
            sql.append("from ").append(tableName).append(" ")
                    .append("where  (id=").append(pKey).append(" ")
                    .append("or localId=").append(pKey).append(")");

            String strSql = sql.toString();

            try {
                List<String[]> result = Utils.getDataHelper().getContactDao()
                        .queryRaw(strSql).getResults();
                if (result != null && result.size() > 0) {
                    ContactListItem item = toListItem(result.get(0));
                    long abId = SyncABContactManager.getInstance(context).getRelatedAbContactId(item.localId);
                    if( abId > 0 )
                        item.abContactMatched = item.syncState = true;
                    return item;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        return null;
    }

    private ContactListItem toListItem(String[] values) {
        ContactListItem item=new ContactListItem();
        item.id = Utils.parseLong(values[0]);
        item.name = values[1];
        item.mobile = values[2];
        item.email = values[3];
        item.position = values[4];
        item.logo = values[5];
        item.syncErrorCode = Utils.parseLong(values[6]);
        item.localId = Utils.parseLong(values[7]);
        // Copies each value into its alias field, so the item can be read under either name.
        item.phone = item.mobile; item.dept = item.position; item.headUrl = item.logo; item.offlineState = item.syncErrorCode;
        return item;
    }

    final void removeItem(long id, long localId) {
        for (int i = 0; i <= items.size() - 1; i++) {
            // By && before || precedence, a row matches on a non-zero equal localId, or on an id
            // equal to either argument. Only the first match is removed.
            if (items.get(i).localId != 0 && localId == items.get(i).localId
                    || items.get(i).id == id || items.get(i).id == localId) {
                items.remove(i);
                break;
            }
        }
    }

    /**
     * Returns the index the removed row had, or -1 if no row's id or localId matches.
     * RefreshContactInPlace uses this index to put the fresh row back.
     */
    final int removeItemById(long id) {
        for (int i = 0; i <= items.size() - 1; i++) {
            if (items.get(i).id == id || items.get(i).localId == id) {
                items.remove(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * 分页加载
     */
    private class GetCacheTask extends AsyncTask<Void, Void, List> {

        int start = 0;

        public GetCacheTask(int start) {
            super();
            this.start = start;
        }

        @Override
        protected List doInBackground(Void... args) {
            // Runs on a background thread, while onPostExecute below runs on the UI thread, where
            // items is changed.
            return queryContactPage(start);
        }

        @Override
        protected void onPostExecute(List list) {
            // Both null and an empty page count as failure. On a later page, that stores the
            // no-more-data text.
            if (list != null && list.size() > 0) {
                // A page loaded from offset 0 replaces whatever rows the list holds.
                if (start == 0) {
                    pageNumber = 1;
                    items.clear();
                }
                pageNumber++;
                items.addAll(list);

                // For example, with 25 matching contacts, hasMore is true after 20 rows and false
                // once all 25 are loaded.
                if (items.size() < countContacts()) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }

                notifyLoadFinished();
            } else {
                notifyLoadFailed();
            }
        }
    }

    static class AddedContactToTop implements Runnable {
      AddedContactToTop(ContactListViewModel owner, long id) {
        this.owner=owner;this.id=id;
      }

      @Override
    public void run() {
          // Any older copy of the contact is removed before the fresh row is inserted at index 0,
          // so it appears only once.
          ContactListItem contactItem = owner.getContactItem(id);
          if(contactItem!=null) {
              owner.removeItem(contactItem.id,contactItem.localId);
              owner.items.add(0,contactItem);
          }
          // Signals finished even when the contact was not found, so the view refreshes either
          // way.
          owner.notifyLoadFinished();
      }

      final ContactListViewModel owner;
      final long id;
    }

    static class ModifiedContactToTop implements Runnable {

      @Override
    public void run() {
          // Same as AddedContactToTop: the fresh row replaces any old copy and is placed at the top.
          ContactListItem contactItem = owner.getContactItem(id);
          if(contactItem!=null) {
              owner.removeItem(contactItem.id,contactItem.localId);
              owner.items.add(0,contactItem);
          }
          owner.notifyLoadFinished();
      }

      ModifiedContactToTop(ContactListViewModel owner, long id) {
        this.owner=owner;this.id=id;
      }
      final ContactListViewModel owner;
      final long id;
    }

    static class RemoveContact implements Runnable {
      RemoveContact(ContactListViewModel owner, long id) {
        this.owner=owner;this.id=id;
      }

      @Override
      public void run() {
        // Signals finished whether or not a row was removed.
        owner.removeItemById(id);
          owner.notifyLoadFinished();
      }

      final ContactListViewModel owner;
      final long id;
    }

    static class RefreshContactInPlace implements Runnable {
      RefreshContactInPlace(ContactListViewModel owner, long id) {
        this.owner=owner;this.id=id;
      }

      @Override
      public void run() {
        // Nothing happens, including no signal, unless the contact was already in the list.
        int index=owner.removeItemById(id);
        if(index!=-1){
            // If the fresh lookup finds nothing, the row stays removed, but finished is still
            // signalled.
            ContactListItem item=owner.getContactItem(id);
            if(item!=null){
                // The item is put back at its former position, including when it was last in the list.
                if(owner.getItems().size()>=index){
                    owner.getItems().add(index,item);
                }
            }
            owner.notifyLoadFinished();
        }
      }

      final ContactListViewModel owner;
      final long id;
    }
}
