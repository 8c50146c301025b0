/*
 * Computes three counts for each of three date ranges around a chosen date: customers created,
 * distinct customers with work records, and distinct customers with check-ins. Each count is
 * limited to the user ids the database helper returns. The three MyWorkingDataItem objects are
 * built once. setRangeDate moves one of them, and reloadData recomputes every counter on all three
 * before signalling the UI. Counts come from raw SQL run through the customer DAO, which here only
 * runs raw queries, whatever table they read.
 */
package com.norrovan.csp.customer.ui.myworking.model;

import com.norrovan.core.Message;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.ui.myworking.MyWorkingDataItem;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyWorkingViewModel extends  CMAbstractEmployeeWorkViewModel {
    /**
     * Holds the month, week and day items in that fixed order.
     */
    private List<MyWorkingDataItem> dataList = new ArrayList<MyWorkingDataItem>();

    private Dao<CustomerV3, Long> dumpDao;
    private MyWorkingDataItem weekDataItem,monthDataItem,dayDataItem;
    /**
     * A null date falls back to the current time. Each item gets its own clone, so changing one
     * item's date does not touch the others.
     */
    public MyWorkingViewModel(Date specialDate){
        if(specialDate==null){
            specialDate = new Date();
        }
        dumpDao = Utils.getDbHelper().getCustomerDao();
       monthDataItem = new MyWorkingDataItem(
              (Date) specialDate.clone(),1);
       weekDataItem = new MyWorkingDataItem(
               (Date) specialDate.clone(),2);
       dayDataItem = new MyWorkingDataItem(
               (Date) specialDate.clone(),3);
       dataList.add(monthDataItem);
       dataList.add(weekDataItem);
       dataList.add(dayDataItem);
       // Construction queries the database synchronously and sends the first reload signal.
       reloadData();
    }

    public List<MyWorkingDataItem> getDataList(){
        return  dataList;
    }

    /**
     * Types 3, 2 and 1 move the day, week and month items. Any other value changes no range but
     * still reloads all counts.
     */
    public void setRangeDate(Date date,int calendarType){
        switch(calendarType){
            case 3:
                dayDataItem.setRangeDate(date);
                break;
            case 2:
                weekDataItem.setRangeDate(date);
                break;
            case 1:
                monthDataItem.setRangeDate(date);
                break;
        }
        reloadData();
    }

    @Override
    public void willUpdate(){
        reloadData();
    }
    /**
     * The three counts run in order. An SQLException in one skips the rest, which keep their
     * previous values, and the exception is swallowed. The reload signal is sent in every case.
     */
    private void reloadData(){
        try{
            calculateNewCustomerAmount();
            calculateAmountForWorkRecord();
            calculateAmountForCheckin();
        }catch(SQLException e){

        }
        this.sendUISignal("signal.ViewModel.RELOADED",new Message());
    }

   private void calculateNewCustomerAmount() throws SQLException{
        String tableName = DatabaseTableConfig.extractTableName(CustomerV3.class);
        // String.format fills the %s placeholders with the table name and the item's start and end
        // times. Both bounds are inclusive, and rows with syncState 1 are excluded.
        String sql=" SELECT Count(*) AS Count FROM %s WHERE createdBy IN (@idList) " +
                "AND createdDate >= %s AND createdDate <= %s AND syncState != 1 ";
      // The user ids are joined with commas and written straight into the SQL text in place of
      // @idList.
      sql = sql.replace("@idList", Utils.join(Utils.getDbHelper().getUserIds(),","));
        String queryMonth = String.format(sql,tableName,""+monthDataItem.getStartTime(),""+monthDataItem.getEndTime());
        GenericRawResults<String[]> results = dumpDao.queryRaw(queryMonth);
        // COUNT(*) yields a single row, so the loop assigns once; result[0] holds the count as
        // text.
        for(String[] result: results.getResults()){
            monthDataItem.newCustomerNumber =  Integer.parseInt(result[0]);
        }
        String queryWeek = String.format(sql,tableName,""+weekDataItem.getStartTime(),""+weekDataItem.getEndTime());
        results = dumpDao.queryRaw(queryWeek);
        for(String[] result: results.getResults()){
            weekDataItem.newCustomerNumber =  Integer.parseInt(result[0]);
        }
        String queryDay = String.format(sql,tableName,""+dayDataItem.getStartTime(),""+dayDataItem.getEndTime());
        results = dumpDao.queryRaw(queryDay);
        for(String[] result: results.getResults()){
          dayDataItem.newCustomerNumber =  Integer.parseInt(result[0]);
        }
    }

    private void calculateAmountForWorkRecord()throws SQLException{
        String sql = null;
        String tableName = DatabaseTableConfig.extractTableName(WorkRecordV3.class);
        // The inner query groups by customer, so each customer counts once. For example, three
        // records for customer 12 and one for customer 40 give 2. ABS(customer) != 0 drops rows
        // whose customer is 0 or NULL.
        sql = " SELECT COUNT(*) AS Count FROM "+
                "(SELECT customer FROM %s WHERE " +
                "createdBy IN (@idList) AND ABS(customer) != 0 AND contactTime >= %s AND contactTime <= %s AND syncState != 1 GROUP BY customer) ";
        sql = sql.replace("@idList", Utils.join(Utils.getDbHelper().getUserIds(),","));
        String queryMonth = String.format(sql, tableName, "" + monthDataItem.getStartTime(), "" + monthDataItem.getEndTime());
        GenericRawResults<String[]> results = dumpDao.queryRaw(queryMonth);
        for(String[] result: results.getResults()){
            monthDataItem.newWorkRecordNumber =  Integer.parseInt(result[0]);

        }
        String queryWeek = String.format(sql,tableName,""+weekDataItem.getStartTime(),""+weekDataItem.getEndTime());
        results = dumpDao.queryRaw(queryWeek);
        for(String[] result: results.getResults()){
            weekDataItem.newWorkRecordNumber =  Integer.parseInt(result[0]);
        }
        String queryDay = String.format(sql,tableName,""+dayDataItem.getStartTime(),""+dayDataItem.getEndTime());
        results = dumpDao.queryRaw(queryDay);
        for(String[] result: results.getResults()){
            dayDataItem.newWorkRecordNumber =  Integer.parseInt(result[0]);
        }
    }

    private void calculateAmountForCheckin() throws SQLException{
        String sql = null;
        String tableName = DatabaseTableConfig.extractTableName(CheckIn.class);
        // Same distinct-customer count as for work records, keyed by customerId and ranged on
        // CheckinTime.
        sql = " SELECT COUNT(*) AS Count FROM "+
                "(SELECT customerId FROM %s WHERE " +
                "createdBy IN (@idList) AND ABS(customerId) != 0 AND CheckinTime >= %s AND CheckinTime <= %s AND syncState != 1 GROUP BY customerId)";
        sql = sql.replace("@idList", Utils.join(Utils.getDbHelper().getUserIds(),","));
        String queryMonth = String.format(sql, tableName, "" + monthDataItem.getStartTime(), "" + monthDataItem.getEndTime());
        GenericRawResults<String[]> results = dumpDao.queryRaw(queryMonth);
        for(String[] result: results.getResults()){
            monthDataItem.newCheckinNumber =  Integer.parseInt(result[0]);
        }
        String queryWeek = String.format(sql,tableName,""+weekDataItem.getStartTime(),""+weekDataItem.getEndTime());
        results = dumpDao.queryRaw(queryWeek);
        for(String[] result: results.getResults()){
            weekDataItem.newCheckinNumber =  Integer.parseInt(result[0]);
        }
        String queryDay = String.format(sql,tableName,""+dayDataItem.getStartTime(),""+dayDataItem.getEndTime());
        results = dumpDao.queryRaw(queryDay);
        for(String[] result: results.getResults()){
            dayDataItem.newCheckinNumber =  Integer.parseInt(result[0]);
        }
    }
}
