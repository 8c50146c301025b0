/*
 * Thin customer-cache layer over DataHelper. saveOrUpdate checks by localId whether a row exists
 * and then saves over it, deletes it, or falls back to saveCustomerQuick. searchCustomers runs one
 * page of keyword search over name, spelling, phone and address, leaves out rows with syncState 3,
 * and then loads the matching customers by id.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerCacheViewModel {
    private final Context context;
    private String typeName = BaseSaveModel.OperationType.CUSTOMER.getTypeName();

    public CustomerCacheViewModel(Context context) {
        this.context = context;
    }


    public void saveCustomer(CustomerV3 customer,long currentId,boolean upload,boolean modify){
        Utils.getDataHelper().saveCustomer(customer,currentId,false,upload,modify);
    }

    /**
     * The existence check loads only the id column of the row stored under localId.
     */
    public void saveOrUpdate(CustomerV3 customer, boolean delete){
        DataHelper dataHelper = Utils.getDataHelper();
        long oldId = customer.localId;
        // With a row present, delete true removes it by localId and false saves over it with
        // upload and modify both false. Without a row, saveCustomerQuick receives the delete flag.
        CustomerV3 c = dataHelper.queryCustomer(oldId, new String[]{"id"});
        if(c != null) {
            if (!delete) {
                saveCustomer(customer,oldId,false,false);
            } else {
                deleteCustomer(oldId);
            }
        }else{
            dataHelper.saveCustomerQuick(customer,delete);
        }
    }

    public void deleteCustomer(long oldId){
        Utils.getDataHelper().deleteCustomerById(oldId);
    }

    /**
     * The keyWord and fieldName entries are read from the parameters. fieldName is passed on but
     * is not used in the query below.
     */
    public List<CustomerV3> searchCustomers(int currentPage, final Map<String, Object> searchParams) {
        int pageNo = currentPage;
        String fieldValue = Utils.getString(searchParams, "keyWord");
        String fieldName = Utils.getString(searchParams, "fieldName");
        return queryCustomersByText(pageNo, fieldName, fieldValue);
    }

    private List<CustomerV3> queryCustomersByText(int pageNo,String fieldName,String fieldValue){
        try {
            List<CustomerV3> result = null;

            DataHelper dataHelper = Utils.getDataHelper();
            QueryBuilder<CustomerV3, Long> qb = dataHelper.getCustomerDao().queryBuilder();

            // the keyword is bound as a query argument instead of being concatenated into the SQL
            String pattern = "%" + fieldValue + "%";
            // Spaces are removed from fullSpell before matching, so a keyword typed without spaces
            // still matches a spaced spelling. The query returns at most 10 ids, newest
            // lastModifiedDate first, with pageNo used directly as the offset.
            String sql = "SELECT id FROM `Customer` WHERE (((`name` LIKE ?) OR (replace(`fullSpell`,' ', '') LIKE ?)"
                    + "  OR (`simpleSpell` LIKE ? ) OR (`phone` LIKE ? ) OR (`address` LIKE ? ) ) AND `syncState` <> 3 ) ORDER BY `lastModifiedDate` DESC LIMIT "+10+" OFFSET " + pageNo;
            GenericRawResults<String[]> rawResults = dataHelper.getCustomerDao().queryRaw(sql, pattern, pattern, pattern, pattern, pattern);
            List<String[]> results = rawResults.getResults();

            List<String> ids = new ArrayList<String>();
            for (String[] item : results) {
                ids.add(item[0]);
            }
            // The IN query loads the full rows but has no ORDER BY, so the date order of the first
            // query is not guaranteed to carry over.
            result = qb.where().in("id", ids.toArray()).query();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
