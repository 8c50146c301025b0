/*
 * Holds the customer list behind one report indicator (new, work-record or check-in customers)
 * within a time window, and keeps it current. The constructor picks a SQL builder by
 * indicatorType, runs it through the customer DAO and maps each raw row into a
 * MyWorkingCustomerDataItem. Data-change callbacks from the parent class reload a single customer
 * with the same query narrowed by id, patch dataList in place and send a RELOADED signal. doSearch
 * filters dataList by matching customer and contact text, and getDataList returns the filtered or
 * the full list depending on whether a keyword is set.
 */
package com.norrovan.csp.customer.ui.myworking.model;

import android.text.TextUtils;

import com.norrovan.core.Message;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.logical.CustomerHelper;
import com.norrovan.csp.customer.ui.myworking.MyWorkingCustomerActivity;
import com.norrovan.csp.customer.ui.myworking.MyWorkingCustomerDataItem;
import com.norrovan.csp.customer.ui.myworking.MyWorkingDataItem;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWorkingCustomerViewModel extends CMAbstractCustomerViewModel {

	/**
	 * Supplies the start and end times substituted into every query.
	 */
	private MyWorkingDataItem dataItem;
	private MyWorkingCustomerActivity.MyWorkingReportIndicatorType indicatorType;
	/**
	 * Text placed inside the creator IN (...) filter; when empty, the data manager's user ids
	 * joined with commas are used instead.
	 */
	private String userId;
	
	private Dao<CustomerV3, Long> dumpDao;
	
	/**
	 * Full list in query order, latest MaxUpdateTime first, plus single-item inserts from
	 * willAddCustomer.
	 */
	private List<MyWorkingCustomerDataItem> dataList;
	/**
	 * Subset of dataList that only doSearch rebuilds; the change callbacks do not touch it.
	 */
	private List<MyWorkingCustomerDataItem> searchResult;
	
	/**
	 * Last search text; null or empty makes getDataList return dataList.
	 */
	private String keywords;
	
	
	public MyWorkingCustomerViewModel(MyWorkingDataItem dataItem, MyWorkingCustomerActivity.MyWorkingReportIndicatorType indicatorType, String userId) {
		
		this.dataItem = dataItem;
		this.indicatorType = indicatorType;
		this.userId = userId;
		
		searchResult = new ArrayList<MyWorkingCustomerDataItem>();
		
		dumpDao = Utils.getDataManager().getCustomerDao();
		
		// A null id leaves out the id filter, so every customer matching the indicator and window
		// is loaded.
		dataList =  loadCustomerItems(null);
	}
	
	public List<MyWorkingCustomerDataItem> getDataList() {
		return TextUtils.isEmpty(keywords)?dataList:searchResult;
	}
	
	public void doSearch(String keyword) {
		
		keywords = keyword;
		
		// An empty keyword leaves searchResult as it was; getDataList falls back to dataList
		// because keywords is now empty.
		if (!TextUtils.isEmpty(keywords)) {
			String queryTemplate = sqlWithKeywords(keywords);
			
			searchResult.clear();
			
			try {
				// Used as a set of matching customer ids; only the first column of each row is
				// read.
				Map<String, String> dataHash = new HashMap<String, String>();
				GenericRawResults<String[]> result = dumpDao.queryRaw(queryTemplate);
				for (String []fields : result.getResults()) {
					String customerId = fields[0];
					dataHash.put(customerId, "1");
				}
				
				// Walking dataList instead of the query rows keeps the report's order: dataList
				// ids 5, 9, 12 with matches 12 and 9 yields 9, 12.
				for (MyWorkingCustomerDataItem workingCustomerDataItem : dataList) {
					if (dataHash.get(workingCustomerDataItem.customerId) != null) {
						searchResult.add(workingCustomerDataItem);
					}
				}
			} catch (SQLException e) {
				// A query failure leaves searchResult empty or partly filled, and getDataList then
				// returns that.
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void willAddCustomer(long customerId) {
		// The reload uses the indicator's query, so a customer outside the time window or creator
		// filter yields no rows and is not added.
		List<MyWorkingCustomerDataItem> datas = loadCustomerItems(""+customerId);
		
		if (datas != null && datas.size() != 0) {
			//将新增的客户插入到队列之首
			if (dataList == null) {
				dataList = new ArrayList<MyWorkingCustomerDataItem>();
			}
			dataList.add(0, datas.get(0));
			
			sendUISignal("signal.ViewModel.RELOADED", new Message());		
		}
	}
	
	@Override
	public void willUpdateCustomer(long customerId) {
		// If the reload yields nothing, no signal is sent and the old item stays.
		List<MyWorkingCustomerDataItem> datas = loadCustomerItems(""+customerId);
		
		if (datas != null && datas.size() != 0) {
			//去掉原有的记录，将更新后的记录插入到本来的位置（不一定是之首）
			int index = -1;
			// Items are matched by comparing the string id; when none matches, index stays -1,
			// nothing is replaced, but the signal is still sent.
			for (MyWorkingCustomerDataItem data : dataList) {
				if (data.customerId.equals(""+customerId)) {
					index = dataList.indexOf(data);
					break;
				}
			}
			if (index >= 0) {
				dataList.set(index, datas.get(0));
			}
			
			sendUISignal("signal.ViewModel.RELOADED", new Message());
		}
	}
	
	@Override
	public void willRemoveCustomer(long customerId) {
		MyWorkingCustomerDataItem removedItem = null;
		// The signal below is sent whether or not a matching item was found.
		for (MyWorkingCustomerDataItem data : dataList) {
			if (data.customerId.equals(""+customerId)) {
				removedItem = data;
				break;
			}
		}
		if (removedItem != null) {
			dataList.remove(removedItem);
		}
		
		sendUISignal("signal.ViewModel.RELOADED", new Message());
	}
	
	private List<MyWorkingCustomerDataItem> loadCustomerItems(String customerId) {
		
		String querySql = null;
		
		// Any other indicator value leaves querySql null.
		if (indicatorType == MyWorkingCustomerActivity.MyWorkingReportIndicatorType.MyWorkingReportIndicatorNewCustomer) { 
			// 新建客户 indicator 
			querySql = sqlForNewCustomer(customerId);			
		} else if (indicatorType == MyWorkingCustomerActivity.MyWorkingReportIndicatorType.MyWorkingReportIndicatorRecordCustomer) { 
			// 跟进客户 indicator 
			querySql = sqlForWorkRecordCustomer(customerId);						
		} else if (indicatorType == MyWorkingCustomerActivity.MyWorkingReportIndicatorType.MyWorkingReportIndicatorCheckinCustomer) { 
			// 签到客户 indicator 
			querySql = sqlForCheckinCustomer(customerId);			
		}
		
		List<MyWorkingCustomerDataItem> result = new ArrayList<MyWorkingCustomerDataItem>();

		try {
			// The id and creator filters are spliced in first, so only the two time placeholders
			// remain for format: start 1000 and end 2000 give ">=1000 AND ... <=2000" for new
			// customers.
			GenericRawResults<String[]> rawResults = dumpDao.queryRaw(String.format(querySql, ""+dataItem.getStartTime(), ""+dataItem.getEndTime()));
			for (String[] fields : rawResults.getResults()) {
				
				MyWorkingCustomerDataItem irTemp = new MyWorkingCustomerDataItem();
				// These positions follow the 14-column SELECT order shared by all three query
				// builders; changing one query's columns means changing this mapping.
				irTemp.customerId = fields[0] ;
				irTemp.customerName = fields[1];
				irTemp.fullSpell = fields[2];
				irTemp.simpleSpell = fields[3];
				irTemp.createdBy = fields[4];
				irTemp.createUserName = fields[5];
				irTemp.headPicture = fields[6];
				// A null time, as for a customer with no joined work record, becomes 0.
				irTemp.createdDate = fields[7]==null?0:Long.parseLong(fields[7]);
				
				irTemp.lastRecordCreatedBy = fields[8];
				irTemp.lastRecordContactTime = fields[9]==null?0:Long.parseLong(fields[9]);
				// fields[10] (MaxUpdateTime) is only used for ordering
				irTemp.lastRecordContent = fields[11];
				irTemp.lastRecordStatus = fields[12];
				irTemp.snapshotCustomerName = fields[13];

				// One phone-number lookup per row.
				irTemp.hasPhoneNumber = CustomerHelper.hasPhoneNumber(Utils.parseLong(irTemp.customerId));
				
				result.add(irTemp);	
			}

		} catch (SQLException e) {
			// On failure the rows mapped so far are returned, possibly none; the result is never
			// null.
			e.printStackTrace();
		}
		
		return result;
	}
	
	private String sqlForNewCustomer(String customerId) {
		
		// Customers created within the window, both ends inclusive; the LEFT JOIN keeps customers
		// without work records, and grouping gives one row per customer.
		String sql = "SELECT\n" + 
				"	Customer.id AS CustomerID,\n" + 
				"	Customer.name AS CustomerName,\n" + 
				"	Customer.fullSpell,\n" + 
				"	Customer.simpleSpell,\n" + 
				"	Customer.createdBy AS CreatedBy,\n" + 
				"	UserTable.name AS CreateUserName,\n" + 
				"	UserTable.headPicture AS HeadPicture,\n" + 
				"	Customer.createdDate AS CreatedDate,\n" + 
				"	WorkRecord.createdBy AS LastRecordCreatedBy,\n" + 
				"	MAX(WorkRecord.contactTime) AS LastRecordContactTime,\n" + 
				"	MAX(IFNULL(WorkRecord.contactTime, 0), Customer.lastModifiedDate) AS MaxUpdateTime,\n" + 
				"	WorkRecord.content AS LastRecordContent,\n" + 
				"	WorkRecord.status AS LastRecordStatus,\n" + 
				"	'' AS SnapshotCustomerName\n" + 
				"FROM\n" + 
				"	Customer INNER JOIN UserTable ON Customer.createdBy = UserTable.userId\n" + 
				"	LEFT JOIN WorkRecord ON (Customer.id = WorkRecord.customer AND WorkRecord.syncState != 1)\n" + 
				"WHERE \n" + 
				"	Customer.syncState != 1 \n" + 
				"	AND Customer.createdDate >=%s" +  " AND Customer.createdDate <=%s " + " @idList @CustomerId\n" + 
				"GROUP BY\n" + 
				"	Customer.id\n" + 
				"ORDER BY \n" + 
				"	MaxUpdateTime DESC\n";
		
		if (!TextUtils.isEmpty(userId)) {
			sql = sql.replace("@idList", String.format("AND Customer.CreatedBy IN (%s)", userId));
		} else {
			sql = sql.replace("@idList", String.format("AND Customer.CreatedBy IN (%s)", Utils.join(Utils.getDataManager().getUserIds(), ",")));
		}
		
		// The id goes in as a quoted literal; with no id the placeholder is removed.
		if (!TextUtils.isEmpty(customerId)) {
			sql = sql.replace("@CustomerId", String.format(" AND Customer.id = '%s'", customerId));
		} else {
			sql = sql.replace("@CustomerId", "");
		}
		
		return sql;
	}
	
	private String sqlForWorkRecordCustomer(String customerId) {
		// The subquery picks customers having a record with ContactTime in [start, end), end
		// exclusive unlike the other two builders; the outer join then takes all of their records,
		// so the MAX values span records outside the window too. The LEFT JOIN on Customer keeps
		// rows whose customer is absent, with the name taken from the record's snapshot.
		String sql = "SELECT\n" + 
				"	WorkRecord.customer AS CustomerID,\n" + 
				"	Customer.name AS CustomerName,\n" + 
				"	Customer.fullSpell,\n" + 
				"	Customer.simpleSpell,\n" + 
				"	Customer.createdBy AS CreatedBy,\n" + 
				"	UserTable.name AS CreateUserName,\n" + 
				"	UserTable.headPicture AS HeadPicture,\n" + 
				"	Customer.createdDate AS CreatedDate,\n" + 
				"	WorkRecord.createdBy AS LastRecordCreatedBy,\n" + 
				"	MAX(WorkRecord.contactTime) AS LastRecordContactTime,\n" + 
				"	MAX(\n" + 
				"		IFNULL(WorkRecord.contactTime, 0),\n" + 
				"		Customer.lastModifiedDate\n" + 
				"	) AS MaxUpdateTime,\n" + 
				"	WorkRecord.content AS LastRecordContent,\n" + 
				"	WorkRecord.status AS LastRecordStatus,\n" + 
				"	WorkRecord.customerName AS SnapshotCustomerName\n" + 
				"FROM\n" + 
				"	WorkRecord\n" + 
				"INNER JOIN UserTable ON WorkRecord.createdBy = UserTable.userId\n" + 
				"INNER JOIN (\n" + 
				"	SELECT\n" + 
				"		WorkRecord.customer AS CustomerID\n" + 
				"	FROM\n" + 
				"		WorkRecord\n" + 
				"	WHERE\n" + 
				"		ABS(WorkRecord.customer) != 0 AND WorkRecord.syncState != 1 AND ContactTime >=%s"+ " AND ContactTime <%s " + " @idList @CustomerId\n" + 
				"	GROUP BY\n" + 
				"		WorkRecord.customer\n" + 
				") CustomerTable ON (\n" + 
				"	WorkRecord.customer = CustomerTable.CustomerID\n" + 
				")\n" + 
				"LEFT JOIN Customer ON (\n" + 
				"	WorkRecord.customer = Customer.id\n" + 
				"	AND Customer.syncState != 1\n" + 
				")\n" + 
				"GROUP BY\n" + 
				"	WorkRecord.customer\n" + 
				"ORDER BY\n" + 
				"	MaxUpdateTime DESC";
		
		if (userId.length() > 0) {
			sql = sql.replace("@idList", String.format("AND WorkRecord.CreatedBy IN(%s)", userId));
		} else {
			sql = sql.replace("@idList", String.format("AND WorkRecord.CreatedBy IN(%s)", Utils.join(Utils.getDataManager().getUserIds(), ",")));
		}
		
		if (!TextUtils.isEmpty(customerId)) {
			sql = sql.replace("@CustomerId", String.format(" AND WorkRecord.customer = '%s'", customerId));
		} else {
			sql = sql.replace("@CustomerId", "");
		}
		
		return sql;
	}		
	
	private String sqlForCheckinCustomer(String customerId) {
		
		// The subquery reduces check-ins within the window, both ends inclusive, to one row per
		// customer; work records are then joined across all time, so the last-record fields are
		// not limited to the window.
		String sql = "SELECT\n" + 
				"	CheckInTable.customerId AS CustomerID,\n" + 
				"	Customer.name AS CustomerName,\n" + 
				"	Customer.fullSpell,\n" + 
				"	Customer.simpleSpell,\n" + 
				"	Customer.createdBy AS CreatedBy,\n" + 
				"	UserTable.name AS CreateUserName,\n" + 
				"	UserTable.headPicture AS HeadPicture,\n" + 
				"	Customer.createdDate AS CreatedDate,\n" + 
				"	WorkRecord.createdBy AS LastRecordCreatedBy,\n" + 
				"	MAX(WorkRecord.contactTime) AS LastRecordContactTime,\n" + 
				"	MAX(IFNULL(WorkRecord.contactTime, 0), Customer.lastModifiedDate) AS MaxUpdateTime,\n" + 
				"	WorkRecord.content AS LastRecordContent,\n" + 
				"	WorkRecord.status AS LastRecordStatus,\n" + 
				"	CheckInTable.customerName AS SnapshotCustomerName\n" + 
				"FROM\n" + 
				"	(SELECT customerId, createdBy, customerName\n" + 
				"		FROM CheckInTable\n" + 
				"		WHERE ABS(CheckInTable.customerId) != 0 AND CheckInTable.syncState != 1\n" + 
				"			AND CheckInTable.createdDate >=%s"+ " AND CheckInTable.createdDate <=%s"+ " @idList @CustomerId\n" + 
				"		GROUP BY CheckInTable.customerId) \n" + 
				"	AS CheckInTable LEFT JOIN Customer ON CheckInTable.customerId = Customer.id\n" + 
				"	INNER JOIN UserTable ON CheckInTable.createdBy = UserTable.userId\n" + 
				"	LEFT JOIN WorkRecord ON (CheckInTable.customerId = WorkRecord.customer AND WorkRecord.syncState != 1)\n" + 
				"GROUP BY\n" + 
				"	CheckInTable.customerId\n" + 
				"ORDER BY \n" + 
				"	MaxUpdateTime DESC\n";
		
		if (userId.length() > 0) {
			sql = sql.replace("@idList", String.format("AND CheckInTable.CreatedBy IN(%s)", userId));
		} else {
			sql = sql.replace("@idList", String.format("AND CheckInTable.CreatedBy IN(%s)", Utils.join(Utils.getDataManager().getUserIds(), ",")));
		}
		
		if (!TextUtils.isEmpty(customerId)) {
			sql = sql.replace("@CustomerId", String.format(" AND CheckInTable.customerId = '%s'", customerId));
		} else {
			sql = sql.replace("@CustomerId", "");
		}
		
		return sql;
	}
	
	private String sqlWithKeywords(String keywords) {
		
		// After format, each %% becomes a literal %, so keyword ab gives LIKE '%ab%'. A customer
		// matches on its own text or through id IN the customer column of any contact whose text
		// matches.
		String query = "SELECT id FROM %s WHERE (simpleSpell LIKE '%%%s%%' OR fullSpell LIKE '%%%s%%' OR name LIKE '%%%s%%' OR phone LIKE '%%%s%%' OR address LIKE '%%%s%%' OR id IN (%s))";
		String embedQuery = "SELECT customer FROM (SELECT customer, REPLACE (fullSpell, ' ', '') AS fSpell FROM %s WHERE (simpleSpell LIKE '%%%s%%' OR name LIKE '%%%s%%' OR phone LIKE '%%%s%%' OR mobile LIKE '%%%s%%' OR address LIKE '%%%s%%' OR fullSpell LIKE '%%%s%%' OR position LIKE '%%%s%%' ) AND syncState <> 1 )";

		// escape quotes so the search text stays inside the SQL string literals
		String escaped = keywords.replace("'", "''");

		String contactTableName = DatabaseTableConfig.extractTableName(ContactV3.class);
		
		// embedQuery has eight placeholders: the contact table name plus seven copies of the
		// keyword.
		embedQuery = String.format(embedQuery, contactTableName, escaped, escaped, escaped, escaped, escaped, escaped, escaped);
		
		String tableName = DatabaseTableConfig.extractTableName(CustomerV3.class);
		
		// query has seven placeholders: the table name, five keyword copies and the contact
		// subquery.
		query = String.format(query, tableName, escaped, escaped, escaped, escaped, escaped, embedQuery);
		
		return query;
	}
	
}
