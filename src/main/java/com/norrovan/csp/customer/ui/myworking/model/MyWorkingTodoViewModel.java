package com.norrovan.csp.customer.ui.myworking.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norrovan.core.Message;
import com.norrovan.core.ViewModel;
import com.norrovan.csp.customer.ui.myworking.MyWorkingTodoDataItem;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;

public class MyWorkingTodoViewModel extends ViewModel {
    private String userId;
    /**
     * With endTime, bounds a half-open window on planTime (startTime <= planTime < endTime); both
     * stay 0 until setTimeRange is called.
     */
    private double startTime;
    private double endTime;
    private String searchKeyword;
    /**
     * Null until the first loadData that runs a query.
     */
    private ArrayList<MyWorkingTodoDataItem> dataItems;

    public MyWorkingTodoViewModel(String userid){
        this.userId = userid;
    }
    public void setTimeRange(double startTime,double endTime){
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public ArrayList<MyWorkingTodoDataItem> getDataItems(){
        return dataItems;
    }

    /**
     * Builds and returns a new list. It is empty when userId is empty, when no database is
     * returned, or when the query throws; the exception is only printed, so callers see an empty
     * result either way.
     */
    private ArrayList<MyWorkingTodoDataItem> queryTodoDataItems(double startTime,double endTime,String keyword){
        ArrayList<MyWorkingTodoDataItem> resultList = new ArrayList<MyWorkingTodoDataItem>();
        if(!TextUtils.isEmpty(this.userId)) {
            SQLiteDatabase db = Utils.getDbHelper().getReadableDatabase();
            if(db!=null){
                Cursor cursor = null;
                try{
                    StringBuilder sbQuery = new StringBuilder()
                            .append("SELECT t.id AS id, t.workContent AS todoContent, t.createdDate AS createdTime, t.planTime AS planTime, ")
                            .append("t.finishTime AS finishTime, t.status AS status, c.id AS customerId, c.name AS customerName ")
                            .append("FROM Todo t LEFT JOIN Customer c ON t.customer = c.id ");
                   if(TextUtils.isEmpty(keyword)){
                       String sql = sbQuery.append(" WHERE t.planTime >= ? AND t.planTime < ? AND t.owner = ? AND t.syncState != 1 ")
                                           .append("ORDER BY t.planTime, t.createdDate").toString();
                       cursor = db.rawQuery(sql ,new String[]{String.valueOf(startTime),String.valueOf(endTime),this.userId});
                   }else {
                       String sql = sbQuery.append(" WHERE t.planTime >= ? AND t.planTime < ? AND t.owner = ? AND t.syncState != 1 ")
                                           .append(" AND (t.workContent LIKE ? OR c.name LIKE ?) ")
                                           .append("ORDER BY t.planTime, t.createdDate").toString();
                       // A keyword "abc" becomes "%abc%", matching content or customer name
                       // containing it; it is bound once for each of the two LIKE placeholders
                       // rather than spliced into the SQL text.
                       String like = "%"+keyword+"%";
                       cursor = db.rawQuery(sql,new String[]{String.valueOf(startTime),String.valueOf(endTime),this.userId,like,like});
                   }
                    if(cursor!=null){
                        while (cursor.moveToNext()){
                            MyWorkingTodoDataItem item = new MyWorkingTodoDataItem();
                            // Column indexes follow the SELECT list order 0 to 7, so changing the
                            // SELECT list means changing these reads too.
                            item.id = cursor.getString(0);
                            item.todoContent = cursor.getString(1);
                            item.createdTime = cursor.getLong(2);
                            item.planTime = cursor.getLong(3);
                            item.finishTime = cursor.getLong(4);
                            item.status = cursor.getString(5);
                            item.customerId = cursor.getString(6);
                            item.customerName = cursor.getString(7);
                            resultList.add(item);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    // Runs after success or failure, so the cursor is closed even when reading
                    // rows throws.
                    if(cursor!=null){
                        cursor.close();
                    }
                }
            }
        }
        return resultList;
    }
    public void setSearchKeyword(String searchKeyword){
        this.searchKeyword = searchKeyword;
    }

    /**
     * In search mode it always queries with the stored keyword; an empty keyword then gives the
     * unfiltered query. Outside search mode a non-empty keyword still queries, but an empty one
     * clears the old list instead of loading, and leaves dataItems null if nothing was loaded
     * before.
     */
    public void loadData(boolean isSearchingMode){
        if(isSearchingMode){
            dataItems = queryTodoDataItems(startTime,endTime,this.searchKeyword);
        }else{
            if(!TextUtils.isEmpty(searchKeyword)){
                dataItems = queryTodoDataItems(startTime,endTime,searchKeyword);
            }else{
                if(dataItems!=null){
                    // Clears the same list instance a caller may already hold from getDataItems,
                    // rather than replacing it.
                    dataItems.clear();
                }
            }
        }
        this.sendUISignal("signal.ViewModel.RELOADED",new Message());
    }
}
