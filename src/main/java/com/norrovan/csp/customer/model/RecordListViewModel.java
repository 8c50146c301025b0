package com.norrovan.csp.customer.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrovan.core.Message;
import com.norrovan.core.StreamViewModel;
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.RecordListItem;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class RecordListViewModel extends StreamViewModel {
    
    private String keyword;
    private boolean hasMore;
    /**
     * Incremented once per non-empty page and reset to 1 on a first page; showNoMoreData reads it
     * to tell an empty first page from an exhausted later one.
     */
    private int pageNumber  = 1;// 默认从第一页开始
    /**
     * Receives the no-more-data text from showNoMoreData; buildWhereClause does not read it.
     */
    private String extraFilter = "";
    /**
     * SQL list text spliced into a second "owner in(...)" clause, applied only when customerId is
     * 0.
     */
    private String ownerFilter;
    /**
     * When non-zero, limits the list to this customer and replaces both owner conditions.
     */
    private long customerId;
    /**
     * Held while firstPage, nextPage, removeRecordInBackground or refreshRecordInBackground starts
     * its work.
     */
    private final Object lock = new Object();
    /**
     * Used to post list edits from pool threads back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;
    
    /**
     * Package-visible so the refresh runnables can edit it; it holds rows in query order, and
     * reloaded rows go back at their old index or at the top.
     */
    List<RecordListItem> items = new ArrayList<RecordListItem>();
    
    public RecordListViewModel(Context context){
    	this.context = context;
    }
    
   public String getOwnerFilter() {
	return ownerFilter;
}

public void setOwnerFilter(String ownerFilter) {
	this.ownerFilter = ownerFilter;
}

public void setCustomerId(long customerId) {
	this.customerId = customerId;
}

public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setExtraFilter(String extraFilter) {
        this.extraFilter = extraFilter;
    }
    
    public List<RecordListItem> getItems() {
        return items;
    }
    
    @Override
    public void firstPage() {
        // Resets the page count and empties items before loading, so the task starts at offset 0.
        synchronized (lock) {
            super.firstPage();
            pageNumber = 1;
            clearAndReload();
        }
    }
    
    
    
    @Override
    public void nextPage() {
        // Continues from the current size of items, so no page number is passed to the query.
        synchronized (lock) {
            super.nextPage();
            startLoadTask();
        }
    }
    
    private void clearAndReload() {
        items.clear();
        startLoadTask();
    }
    
    private void showNoMoreData(){
        // Called for a null or empty page, which includes a failed query; only pages after the
        // first set the no-more text, and FAILED is sent either way.
        if (pageNumber != 1) {
            setExtraFilter(context.getString(R.string.get_data_no_more));
        }
        sendUISignal("signal.ViewModel.FAILED", new Message());
    }
    
    /**
     * Runs queryRecordPage on a background thread and merges the page into items on the main
     * thread in onPostExecute.
     */
    private class GetCacheTask extends AsyncTask<Void, Void, List> {
        
        int start = 0;
        
        
        
        public GetCacheTask(int start) {
            this.start = start;
        }



        @Override
        protected List doInBackground(Void... params) {
        	return queryRecordPage(start);
        }
        
        @Override
        protected void onPostExecute(List result) {
            if (result == null || result.size() <= 0) {//cache 无数据，直接显示列表
            	showNoMoreData();
            }else{//cache获取数据成功
            	
            	// An offset of 0 means a fresh first page, so rows added since are dropped and
            	// counting restarts; after it pageNumber is 2.
            	if (start == 0){
            		pageNumber = 1;
            		items.clear();
            	}
            	pageNumber = pageNumber + 1;
            	items.addAll(result);
            	// hasMore is recomputed against the full matching row count after every non-empty
            	// page.
            	updateHasMore();
            	notifyFinished();
        	}
        }
    }
    
    final void notifyFinished(){
    	sendUISignal("signal.ViewModel.FINISHED", new Message());
    }
    
    private void startLoadTask() {
		// The offset is the number of rows already held; for example, after two full pages it is
		// 20, so the query's LIMIT 20,10 fetches rows 21 to 30.
		int page = items.size();
        
        GetCacheTask commentCacheTask = new GetCacheTask(page);
        commentCacheTask.execute();
    }
    
    private void updateHasMore() {
        Dao dao = Utils.getDataHelper().getWorkRecordDao();
        long dataCounter;
        try {
            // Counts rows with the same WHERE clause and bound keyword patterns as the page query,
            // so buildWhereClause must run before buildWhereArgs here too.
            String sql = "SELECT count(id) AS count From WorkRecord WHERE " + buildWhereClause();
            String[] values = (String[]) dao.queryRaw(sql, buildWhereArgs()).getFirstResult();
            // A missing result or an unparseable count falls back to 0, which makes hasMore false.
            if (values.length == 1) {
                dataCounter = Long.parseLong(values[0]);
            } else {
                dataCounter = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            dataCounter = 0;
        }
        
        // For example, 25 matching rows with 20 loaded gives 5, which is greater than 0, so
        // hasMore is true.
        if (dataCounter - items.size() > 0) {
            hasMore = true;
        } else {
            hasMore = false;
        }
    }
    
    public boolean isHasMore() {
        return hasMore;
    }
    
    private List<RecordListItem> queryRecordPage(int start) {
        
        // Column positions in this SELECT must match the indexes readRecordItem reads, and the ?
        // placeholders in the condition must match buildWhereArgs.
        String condition = buildWhereClause();
        String[] whereArgs = buildWhereArgs();
        
        StringBuilder queryStrBuilder = new StringBuilder();
        
        queryStrBuilder.append("SELECT ");
        queryStrBuilder.append("id");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("content");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("contactTime");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("customerName");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("status");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("address");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("attachmentData");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("owner");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("privilege");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("localId");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("customer");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("syncErrorCode");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("longitude");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("latitude");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("todoWorkContent");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("planTime");
        queryStrBuilder.append(", ");
        // The joined customer name is aliased as customerName2 so it stays apart from WorkRecord's
        // own customerName column.
        queryStrBuilder.append("c.name AS customerName2");
        
        
        queryStrBuilder.append(",");
        queryStrBuilder.append("workRecordType");
        queryStrBuilder.append(",");
        queryStrBuilder.append("dealPrice");
        queryStrBuilder.append(",");
        queryStrBuilder.append("offerPrice");
        queryStrBuilder.append(",");
        queryStrBuilder.append("receivePrice");

        queryStrBuilder.append(" FROM ");
        queryStrBuilder.append("WorkRecord");
        
        // 关联Todo表
        queryStrBuilder.append(" LEFT JOIN ");
        queryStrBuilder.append("( SELECT ");
        queryStrBuilder.append("workContent AS todoWorkContent");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("workRecord");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("planTime");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("status AS todoStatus");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("syncState AS todoSyncState");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("max(id)");
        queryStrBuilder
                .append(" FROM Todo GROUP BY workRecord ) t ON (( id = t.workRecord OR localId = t.workRecord ) AND t.todoSyncState <> 3 )");
        
        // 关联Customer表
        queryStrBuilder.append(" LEFT JOIN ");
        queryStrBuilder.append("( SELECT ");
        queryStrBuilder.append("id AS customerId");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("name");
        queryStrBuilder.append(" FROM Customer");
        queryStrBuilder.append(" ) c ON c.customerId = customer");
        
        queryStrBuilder.append(" WHERE ");
        queryStrBuilder.append(condition);
        queryStrBuilder.append(" and ");
        // Records with syncState 3 are left out of the list.
        queryStrBuilder.append("syncState");
        queryStrBuilder.append(" <> ");
        queryStrBuilder.append(3);
        queryStrBuilder.append(" order by ");
        queryStrBuilder.append("contactTime");
        queryStrBuilder.append(" DESC");
        // SQLite's LIMIT offset,count skips start rows and then takes 10.
        queryStrBuilder.append(" limit ");
        queryStrBuilder.append(start);
        queryStrBuilder.append(",");
        queryStrBuilder.append(10);
        
        String sql = queryStrBuilder.toString();
        
        // Stays null when there are no rows or the query throws, and onPostExecute treats both as
        // no more data.
        List<RecordListItem> list = null;
        Cursor data = null;
        try {
            SQLiteDatabase db = Utils.getDataHelper().getWritableDatabase();
            data = db.rawQuery(sql, whereArgs);
            
            if (data != null) {
                if (data.getCount() > 0) {
                    list = new ArrayList<RecordListItem>();
                    while (data.moveToNext()) {
                        list.add(readRecordItem(data));
                    }
                    // Comments are attached while still on the background thread, before the page
                    // reaches onPostExecute.
                    attachComments(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (data != null)
                data.close();
        }
        return list;
    }
    
    private String buildWhereClause() {
        String whereClause = buildOwnerCondition();
        
        if (!TextUtils.isEmpty(keyword)) {
            // formatKeyword rewrites the field itself, so buildWhereArgs builds its patterns from
            // the formatted keyword only if this runs first.
            keyword = Utils.formatKeyword(keyword);
            whereClause = whereClause + " and " + buildKeywordCondition();
        }
        
        return whereClause;
    }
    
    private String[] buildWhereArgs() {
        if (TextUtils.isEmpty(keyword)) {
            return new String[0];
        }
        // Four copies fill the four ? placeholders for content, name, fullSpell and simpleSpell;
        // for example, the keyword ab gives %ab% for each.
        String pattern = "%" + keyword + "%";
        return new String[] { pattern, pattern, pattern, pattern };
    }
    
    private void attachComments(List<RecordListItem> items) {
        
        if (items != null) {
  
            // Joins the ids of the page's items with commas, for example 5,9,12, and passes that
            // single string as the in() value for relateToID.
            StringBuilder idStr = new StringBuilder();
            for (int i = 0; i <= items.size() - 1; i++) {
                if (idStr.length() > 0) {
                    idStr.append(",");
                }
                idStr.append(items.get(i).id);
            }
            
            // where relateTo in (workRecordId)
            try {
                QueryBuilder<Comment, Long> queryBuilder = Utils.getDataHelper().getCommentDao()
                        .queryBuilder();
                Where<Comment, Long> where = queryBuilder.where();
                where.in("relateToID", idStr.toString());
                queryBuilder.setWhere(where);
                queryBuilder.orderBy("commentTime", true);
                List<Comment> comments = queryBuilder.query();
                
                // Groups the returned comments by relateToID, keeping the commentTime order within
                // each group.
                Map<Long, List> map = new HashMap<Long, List>();
                
                for (int j = 0; j <= comments.size() - 1; j++) {
                    List temp = map.get(comments.get(j).relateToID);
                    if (temp == null) {
                        temp = new ArrayList<Comment>();
                        map.put(comments.get(j).relateToID, temp);
                    }
                    temp.add(comments.get(j));
                }
                
                // Every item gets a new list, so an item with no matching comments ends up with an
                // empty list; an exception before this point leaves the comments as they were.
                for (int j = 0; j <= items.size() - 1; j++) {
                    List commentTemp = map.get(items.get(j).id);
                    items.get(j).comments = new ArrayList<Comment>();
                    if (commentTemp != null) {
                        items.get(j).comments.addAll(commentTemp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private String buildKeywordCondition() {
        // Matches records whose content is like the keyword, or whose customer's name,
        // space-stripped fullSpell or simpleSpell is like it.
        String tableName = DatabaseTableConfig.extractTableName(CustomerV3.class);
        String keywordCondition = "((" + "content" + " LIKE ?)" + " OR "
                + "customer" + " in (select " + "id" + " from "
                + tableName + " where " + buildNameCondition() + ")) ";
        return keywordCondition;
    }
    
    private String buildNameCondition() {
    	String customerCondition = " ((" + "name" + " LIKE ?"
        + ")" + " OR (replace(" + "fullSpell" +",' ', '')" + " LIKE ?) "
        +" OR ("
        + "simpleSpell" + " LIKE ? "
        + "))";
		return customerCondition;
    	
    }
    
    private String buildOwnerCondition() {
        StringBuilder builder = new StringBuilder();
        String ownerCondition = UserCache.getOwnerIds();
        // A set customer id replaces the owner filters; otherwise the owner must be in UserCache's
        // owner id list and, when ownerFilter is set, also in that list.
        if (customerId != 0) {
        	builder.append("customer" + "=" + customerId);
        } else {
        	builder.append(String.format("owner" + " in(%s)", ownerCondition));
        	if (!TextUtils.isEmpty(ownerFilter)) {
        		builder.append(String.format(" and " + "owner" + " in(%s)", ownerFilter));
        	}
        }
        
        return builder.toString();
    }
    
    private RecordListItem readRecordItem(Cursor data) {
        RecordListItem item = new RecordListItem();
        item.id = data.getLong(0);
        item.content = data.getString(1);
        item.contactTime = data.getLong(2);
        item.customerName = data.getString(3);
        item.status = Utils.parseStatus(data.getString(4));
        item.address = data.getString(5);
        List<AttachmentV3> attachments = JSONExtension.parseArray(
                data.getString(6), AttachmentV3.class);
        item.attachments = attachments;
        item.owner = data.getLong(7);
        item.privilege = data.getInt(8);
        item.localId = data.getLong(9);
        item.customerId = data.getLong(10);
        item.syncErrorCode = data.getInt(11);
        item.longitude = data.getDouble(12);
        item.todoWorkContent = data.getString(14);
        item.planTime = data.getLong(15);
        String customerName2 = data.getString(16);
        // When the join gives no name, customerId is set to 0; otherwise the current Customer name
        // replaces the copy stored on the record.
        if (TextUtils.isEmpty(customerName2)) {
            item.customerId = 0;
        } else {
            item.customerName = customerName2;
        }
        
        /*
        * 获取交易进展
        */
        item.workRecordType = data.getString(17);
        item.dealPrice = data.getDouble(18);
        item.offerPrice = data.getDouble(19);
        item.receivePrice = data.getDouble(20);
        
        
        // for privilege
        item.canAccess = PrivilegeOperation.getInstance().canAccessRecord(item.privilege, item.owner, item.customerId, item.customerName);
        item.canModify = PrivilegeOperation.getInstance().canModifyRecord(item.privilege, item.id, item.owner, item.customerId, item.customerName);
        String[] qf = {"id", "name"};
        // A customer found by id sets customerExists, which together with canAccess gives
        // hasCustomerPrivilege.
        CustomerV3 customer_ = Utils.getDataHelper().queryCustomer(item.customerId, qf);
        if (customer_ != null) {
            item.customerExists = true;
        }
        // Copies the same values into a second set of RecordListItem fields; editable and
        // deletable both follow canModify.
        item.recordTime = item.contactTime; item.ownerId = item.owner; item.syncStatus = item.syncErrorCode;
        item.todoTitle = item.todoWorkContent; item.todoTime = item.planTime;
        item.editable = item.deletable = item.canModify; item.hasCustomerPrivilege = item.canAccess && item.customerExists;
        return item;
    }
    
    /**
     * Uses the same columns and joins as queryRecordPage but has no owner, keyword or syncState
     * filter; the id is matched against both id and localId, and only the first row is read.
     */
    public RecordListItem loadRecordItem(long id) {
        StringBuilder queryStrBuilder = new StringBuilder();
        
        queryStrBuilder.append("SELECT ");
        queryStrBuilder.append("id");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("content");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("contactTime");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("customerName");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("status");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("address");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("attachmentData");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("owner");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("privilege");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("localId");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("customer");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("syncErrorCode");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("longitude");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("latitude");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("todoWorkContent");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("planTime");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("c.name AS customerName2");
        
        queryStrBuilder.append(",");
        queryStrBuilder.append("workRecordType");
        queryStrBuilder.append(",");
        queryStrBuilder.append("dealPrice");
        queryStrBuilder.append(",");
        queryStrBuilder.append("offerPrice");
        queryStrBuilder.append(",");
        queryStrBuilder.append("receivePrice");

        queryStrBuilder.append(" FROM ");
        queryStrBuilder.append("WorkRecord");
        
        // 关联Todo表
        queryStrBuilder.append(" LEFT JOIN ");
        queryStrBuilder.append("( SELECT ");
        queryStrBuilder.append("workContent AS todoWorkContent");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("workRecord");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("planTime");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("status AS todoStatus");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("syncState AS todoSyncState");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("max(id)");
        queryStrBuilder
                .append(" FROM Todo GROUP BY workRecord ) t ON (( id = t.workRecord OR localId = t.workRecord ) AND t.todoSyncState <> 3 )");
        
        // 关联Customer表
        queryStrBuilder.append(" LEFT JOIN ");
        queryStrBuilder.append("( SELECT ");
        queryStrBuilder.append("id AS customerId");
        queryStrBuilder.append(", ");
        queryStrBuilder.append("name");
        queryStrBuilder.append(" FROM Customer");
        queryStrBuilder.append(" ) c ON c.customerId = customer");
        
        queryStrBuilder.append(" WHERE ");
        queryStrBuilder.append("(" + "id" + "=" + id);
        queryStrBuilder.append(" or " + "localId" + "=" + id + ")");
        
        String sql = queryStrBuilder.toString();
        
        Cursor data = null;
        try {
            SQLiteDatabase db = Utils.getDataHelper().getWritableDatabase();
            data = db.rawQuery(sql, null);
            
            if (data != null) {
                if (data.getCount() > 0) {
                	data.moveToFirst();
                	List<RecordListItem> items = new ArrayList<RecordListItem>();
                	RecordListItem item = readRecordItem(data);
                	data.close();
                	items.add(item);
                	attachComments(items);
                	
                	if (items.size() > 0){
                		return items.get(0);
                	}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
	}
    
    /**
     * Removes at most one item: the first whose non-zero localId equals the second argument or
     * whose id equals either argument; the refresh runnables pass the item's id and then its
     * localId.
     */
    final void removeRecord(long localID, long id) {
    	for (int i = 0; i <= items.size() - 1; i++) {
			if ((items.get(i).localId != 0 && id == items.get(i).localId) || items.get(i).id == localID || items.get(i).id == id) {
				items.remove(i);
				break;
			}
		}
    }
    
    /**
     * Removes the first item whose id or localId equals id and returns its old index, or -1 when
     * none matched; refreshRecordInBackground uses that index to put the reloaded item back in
     * place.
     */
    private int removeRecordById(long id){
    	int index = -1;
    	for (int i = 0; i <= items.size() - 1; i++) {
			if (items.get(i).id == id || items.get(i).localId == id) {
				items.remove(i);
				index = i;
				break;
			}
		}
    	
    	return index;
    }
    
    
    /**
     * Each call creates a new thread pool; items is changed on the main thread.
     */
    public void removeRecordInBackground(final long id){
    	synchronized(lock){
       	     Executors.newCachedThreadPool().execute(new Runnable(){
                @Override
                public void run() {
                	// The pool thread does no work itself; it only posts the removal, and the
                	// removal sends FINISHED on the main thread.
                	mainHandler.post(new Runnable(){
                		@Override
                		public void run() {
                			removeRecordById(id);
                			notifyFinished();
                		}
                	});
                }
             });
    	}
    }
    
    /**
     * Reloads the row on a pool thread, then removes the old entry on the main thread and inserts
     * the reloaded one at its index. If the record was not in the list, nothing is added and no
     * signal is sent; if it no longer loads, the entry is only removed. For example, with 5 items
     * and the record at index 4, the list shrinks to 4 after removal, 4 is not less than 4, and
     * the item goes to the top.
     */
    public void refreshRecordInBackground(final long id){
    	synchronized(lock){
       	     Executors.newCachedThreadPool().execute(new Runnable(){
                @Override
                public void run() {
                	 final RecordListItem item = loadRecordItem(id);
                	 mainHandler.post(new Runnable(){
                	 @Override
                	 public void run() {
                	 int index = removeRecordById(id);
                	 if (index != -1){
                		 if (item != null){
                			 if (index < getItems().size()){
                 				try{
                 					getItems().add(index, item);
                 				}catch(Exception e){
                 					e.printStackTrace();
                 				}
                 			}else{
                 				getItems().add(0, item);
                 			}
                		 }
                		 notifyFinished();
                	}
                	 }
                	 });
                }
             });
    	}
	}
}
