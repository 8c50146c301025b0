/*
 * Reads and writes contacts in the local database through the ORMLite DAOs from
 * Utils.getDataHelper. queryContacts either runs a keyword search or a filtered query. Both paths
 * skip rows with syncState 3, return at most 10 rows starting at the given offset with the newest
 * lastModifiedDate first, and return null after a SQL error. The remaining methods update a logo,
 * save, persist, delete or update single contacts through the data helper.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 缓存联系人
 */
public class ContactCacheViewModel {

    private String typeName = BaseSaveModel.OperationType.CONTACT.getTypeName();
    private final Context context;

    public ContactCacheViewModel(Context context) {
        this.context = context;
    }

    /**
     * 分页查询联系人，应用到联系人列表
     *
     * @param queryParams 查询参数
     */
    public List<ContactV3> queryContacts(int start, Map<String, Object> queryParams) {
        List<ContactV3> contacts = null;
        String keyWord = Utils.getString(queryParams, "keyWord");
        String field = Utils.getString(queryParams, "fieldName");
        //有关键字时按关键字搜索，否则查询所有联系人或某客户的联系人
        try {
            // A non-empty keyWord runs the text search and ignores any customer filter; otherwise
            // the query can be limited to one customer.
            if (Utils.isNotEmpty(keyWord)) {
                contacts = searchContacts(start, field, keyWord);
            } else {
                String customerId = Utils.getString(queryParams, "customer");
                QueryBuilder<ContactV3, Long> builder = Utils.getDataHelper().getContactDao().queryBuilder();
                Where where = builder.where();
                if (Utils.isNotEmpty(customerId))
                    where.eq("customer", customerId).and().ne("syncState", 3);
                else
                    where.ne("syncState", 3);
                builder.setWhere(where);
                // Offset plus limit gives one page of ten. For example, start 20 returns the 21st
                // to 30th rows in date order.
                builder.offset(start);
                builder.limit(10);
                builder.orderBy("lastModifiedDate", false);
                contacts = builder.query();
                onContactsLoaded(contacts);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    private void onContactsLoaded(List<ContactV3> contacts) {
    }

    /**
     * Writes only the logo column of the row whose id column equals localId; a SQL error is only
     * logged.
     */
    public void updateLogo(long localId, final String fileName) {
        DataHelper helper = Utils.getDataHelper();
        try {
            UpdateBuilder<ContactV3, Long> updateBuilder = helper.getContactDao().updateBuilder();
            Where<ContactV3, Long> where = updateBuilder.where();
            where.idEq(localId);
            updateBuilder.updateColumnValue("logo", fileName);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按照关键词查询联系人
     * 按照拼音首字母、汉字名称、手机、电话、地址、职务查询
     *
     * @param keyword 查询关键字
     */
    private List<ContactV3> searchContacts(int start, String field, String keyword) {
        List<ContactV3> contacts = null;
        try {
            DataHelper helper = Utils.getDataHelper();
            QueryBuilder<ContactV3, Long> builder = helper.getContactDao().queryBuilder();

            // The keyword is wrapped in % for a substring match and bound once for each of the
            // seven LIKE clauses.
            String like = "%" + keyword + "%";
            // Spaces are stripped from fullSpell before matching, so a keyword with no spaces
            // still matches a spelling stored with spaces. The start offset is appended to the SQL
            // as an int.
            String sql = "SELECT id FROM `Contact` WHERE (((`name` LIKE ?)" +
                    " OR (replace(`fullSpell`,' ', '') LIKE ?)  " +
                    "OR (`simpleSpell` LIKE ? ) " +
                    "OR (`mobile` LIKE ? ) " +
                    "OR (`phone` LIKE ? ) " +
                    "OR (`address` LIKE ? ) " +
                    "OR (`position` LIKE ? ))" +
                    " AND `syncState` <> 3 ) " +
                    "ORDER BY `lastModifiedDate` DESC LIMIT 10 OFFSET " + start;

            // The raw query returns only ids; the full entities are then loaded in a second query
            // with an IN over those ids.
            List<String[]> results = helper.getContactDao()
                    .queryRaw(sql, like, like, like, like, like, like, like).getResults();

            List<Object> ids = new ArrayList<>();
            for (String[] result : results) {
                ids.add(result[0]);
            }
            contacts = builder.where().in("id", ids.toArray()).query();
            onContactsLoaded(contacts);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * 保存联系人
     */
    public void saveContact(ContactV3 contact, boolean isIdle, boolean setLocalPath) {
        //更新本地缓存
        Utils.getDataHelper().saveContact(contact, false, isIdle, setLocalPath);
    }

    /**
     * 缓存联系人，仅在本地存储
     */
    public void persistContact(ContactV3 contact,boolean isAddition){
        // If a row already exists for localId, a non-addition overwrites it through saveContact
        // and an addition deletes it. If no row exists, the contact is stored through the quick
        // save path.
        DataHelper helper=Utils.getDataHelper();
        long localId=contact.localId;
        ContactV3 old=helper.queryContact(localId,new String[]{"id"});
        if(old!=null){
            if (!isAddition) {
                saveContact(contact, false, false);
            } else {
                deleteContactById(localId);
            }
        }else{
            helper.saveContactQuick(contact,isAddition);
        }
    }

    public void deleteContactById(long localId) {
        Utils.getDataHelper().deleteContactById(localId);
    }

    public void addContact(ContactV3 contact) {
        // Delegates to updateContact on the data helper, so adding a contact goes through the
        // helper's update path.
        Utils.getDataHelper().updateContact(contact);
    }

}
