/*
 * Reads contacts from the local database for the address book sync, grouped by how their customer
 * relates to the current account: owned by it, shared with it, or owned by other cached users.
 * Each group first selects customer ids with raw SQL through queryIds, then
 * queryContactsByCustomers selects the matching contact ids, queryContactsByIds loads the full
 * rows, and fillCustomerNames copies each customer's name onto its contacts. Every raw query
 * appends activeCondition. SQL errors are printed and swallowed, and callers get null rather than
 * an empty list when nothing matches.
 */
package com.norrovan.csp.customer.synccontact;

import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContactDataHelper {
	
	

	/**
	 * Loads the names of all referenced customers with one raw select instead of one query per
	 * contact. Contacts whose customer is not found keep their existing customerName, which is
	 * also what happens to all of them if the select fails.
	 */
	public static void fillCustomerNames(List<ContactV3> contacts){
		if(contacts == null||contacts.size()==0){
			return;
		}
		Map<Long,String> customerMap = new HashMap<Long, String>();
		
		StringBuilder ids = new StringBuilder();
		for (ContactV3 contactV3 : contacts) {
			if(ids.length()>0){
				ids.append(",");
			}
			// Repeated customer ids simply repeat in the IN list; for example, contacts of
			// customers 5, 5 and 9 give "5,5,9".
			ids.append(contactV3.customer);
		}
		
		String sql = String.format("select id,name from %s where id in (%s)", DatabaseTableConfig.extractTableName(CustomerV3.class), ids.toString());
		try {
			GenericRawResults<String[]> rawResults = Utils.getDbHelper().getCustomerDao().queryRaw(sql);
			List<String[]> rawResultList = rawResults.getResults();
			for (String[] mResult : rawResultList) {
				long id = Utils.parseLong(mResult[0]);
				String simpleName = mResult[1];
				if(customerMap.containsKey(id)==false){
					customerMap.put(id, simpleName);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		for (ContactV3 contactV3 : contacts) {
			if(customerMap.containsKey(contactV3.customer)){
				contactV3.customerName = customerMap.get(contactV3.customer);
			}
		}
	}
	
	public static List<ContactV3> findOwnContacts(){
		List<ContactV3> resultList = null;
		// Selects the still-active customers whose owner is the app account; the contacts under
		// them form the own group.
		String sql = String.format("select id from %s where owner=%s and " + activeCondition(), DatabaseTableConfig.extractTableName(CustomerV3.class),SyncABContactManager.getAppAccountId());
		List<Long> customerIds = queryIds(sql);
		if(customerIds!=null){
			resultList = queryContactsByCustomers(customerIds);
		}
		return resultList;
	}
	
	/**
	 * 返回同步的去除已删除的数据的sql
	 * @return
	 */
	private static String activeCondition(){
		// The leading space lets this be appended right after "and". It drops rows with syncState
		// 3 and rows whose id lies from -1000 through -2, so -1, non-negative ids and ids below
		// -1000 still pass.
		return " syncState <>3 and not (id<=-2 and id>=-1000)";
	}
	
	public static List<ContactV3> findSharedContacts(){
		List<ContactV3> resultList = null;
		// Matches the user id in grantids only as a whole number, not as part of a
		// longer id.
		String sql = "select id from " + DatabaseTableConfig.extractTableName(CustomerV3.class) + " where (' ' || grantids || ' ') glob '*[^0-9]" + SyncABContactManager.getAppAccountId() + "[^0-9]*' and owner <> " + SyncABContactManager.getAppAccountId() + " and " + activeCondition();
		List<Long> customerIds = queryIds(sql);
		if(customerIds!=null){
			resultList = queryContactsByCustomers(customerIds);
		}
		return resultList;
	}
	
	public static List<ContactV3> findOtherUsersContacts(){
		List<ContactV3> resultList = null;
		List<User> userList = UserCache.getUsers();
		StringBuilder oids = new StringBuilder();
		for (User user : userList) {
			// Every cached user except the current account adds an owner id. If none remain, no
			// query runs and null is returned.
			if(user.userId!=SyncABContactManager.getAppAccountId()){
				if(oids.length()>0){
					oids.append(",");
				}
				oids.append(user.userId);
			}
		}
		if(oids.length()>0){
			String sql = String.format("select id from %s where owner in (%s) and " + activeCondition(), DatabaseTableConfig.extractTableName(CustomerV3.class),oids.toString());
			List<Long> customerIds = queryIds(sql);
			if(customerIds!=null){
				resultList = queryContactsByCustomers(customerIds);
			}
		}
		return resultList;
	}
	
	/**
	 * Reads the first column of each row as a long. It returns null, not an empty list, for no
	 * rows or a failed query, which is what the callers test for.
	 */
	private static List<Long> queryIds(String sql){
		List<Long> resultList = null;
		try {
			GenericRawResults<String[]> rawResults = Utils.getDbHelper().getCustomerDao().queryRaw(sql);
			List<String[]> rawResultList = rawResults.getResults();
			if(rawResultList!=null&&rawResultList.size()>0){
				resultList = new ArrayList<Long>();
				for (String[] mResult : rawResultList) {
					resultList.add(Utils.parseLong(mResult[0]));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultList;
	}
	
	private static List<ContactV3> queryContactsByCustomers(Collection<?> customerIds){		
		List<ContactV3> list = null;
		try {
			// The IN list is built from customer ids that queryIds only hands over when non-empty.
			String sql = "select id from " + DatabaseTableConfig.extractTableName(ContactV3.class) + " where customer in (" + SyncToolUtils.join(customerIds, ",") + ") and "+ activeCondition();
			
			GenericRawResults<String[]> rawResults = Utils.getDbHelper().getContactDao().queryRaw(sql);
			List<String[]> rawResultList = rawResults.getResults();
			List<Long> ids = null;
			if(rawResultList!=null&&rawResultList.size()>0){
				ids = new ArrayList<Long>();
				for (String[] mResult : rawResultList) {
					ids.add(Utils.parseLong(mResult[0]));
				}
			}
			// When no contact ids were found, ids stays null, queryContactsByIds returns null and
			// fillCustomerNames returns at once.
			list = queryContactsByIds(ids);
			//填充客户名称
			fillCustomerNames(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private static List<ContactV3> queryContactsByIds(Collection<?> ids){		
		List<ContactV3> list = null;
		
		try {
			if(ids!=null){
				list = Utils.getDbHelper().getContactDao().queryBuilder().where().in("id", ids.toArray()).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 判断这个Contact在本地数据库是否已经存在
	 * @param contactLocalId 联系人的本地ＩＤ
	 * @return
	 */
	public static boolean existsContact(long contactLocalId){
		boolean isExists = false;
		try {
			// Matches the value against both the id and localId columns, so true comes back if
			// either column holds it.
			List<String[]> queryResults = Utils.getDbHelper().getContactDao().queryRaw("select id from " + DatabaseTableConfig.extractTableName(ContactV3.class) + " where id=" + contactLocalId + " or localId=" + contactLocalId).getResults();
			if(queryResults != null && queryResults.size() > 0){
				isExists = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isExists;
	}
	
	public static Map<Long,Long> getLocalIdMap(){
		Map<Long,Long> localIdMap = new HashMap<Long,Long>();
		try {
			List<String[]> queryResults = Utils.getDbHelper().getContactDao().queryRaw("select localId from " + DatabaseTableConfig.extractTableName(ContactV3.class)).getResults();
			if(queryResults != null && queryResults.size() > 0){
				for (String[] queryResult : queryResults) {
					// Each localId maps to itself, so the map serves as a lookup set for
					// containsKey checks; duplicate localIds collapse into one entry.
					localIdMap.put(Utils.parseLong(queryResult[0]), Utils.parseLong(queryResult[0]));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return localIdMap;
	}
	
	/**
	 * Each pair of methods below delegates to the same query, so both names in a pair return
	 * identical results.
	 */
	public static ContactV3 getContact(long contactId){
		return getContactWithCustomerName(contactId);
	}

	public static ContactV3 getContactById(long contactId){
		return getContactWithCustomerName(contactId);
	}

	public static List<ContactV3> getMyFollowedContacts(){
		return findOwnContacts();
	}

	public static List<ContactV3> getFollowCustomerContacts(){
		return findOwnContacts();
	}

	public static List<ContactV3> getSharedMeContacts(){
		return findSharedContacts();
	}

	public static List<ContactV3> getSharedMeCustomerContacts(){
		return findSharedContacts();
	}

	public static List<ContactV3> getSubContacts(){
		return findOtherUsersContacts();
	}

	public static List<ContactV3> getMySubCustomerContacts(){
		return findOtherUsersContacts();
	}

	/**
	 * 返回带客户名字的联系人
	 */
	public static ContactV3 getContactWithCustomerName(long contactId){
		// Contact and customer are loaded one at a time. If the customer is missing, customerName
		// keeps whatever the loaded contact carried.
		ContactV3 resultContact = Utils.getDbHelper().getContact(contactId);
		if(resultContact!=null){
			CustomerV3 lCustomer = Utils.getDbHelper().getCustomer(resultContact.customer);
			if(lCustomer!=null){
				resultContact.customerName = lCustomer.name;
			}
		}
		return resultContact;
	}
}
