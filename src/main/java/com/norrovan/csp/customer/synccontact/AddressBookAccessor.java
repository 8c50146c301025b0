/*
 * Keeps one customer contact mirrored in the Android contacts provider. Inserting creates a local
 * raw contact and fills its phone, email, IM, note, postal, name and organization rows in one
 * batch. It then creates a companion raw contact under the app's sync account type, holding name,
 * customer-detail and follow-up rows, and joins the two with an aggregation exception. Last, it
 * writes a sync row on the local raw contact that records the companion's id. Updating deletes and
 * rewrites the local data rows and either refreshes or rebuilds the companion. Reading sorts every
 * data row of the contact's name raw contact by mimetype into an ABContact; insert and update are
 * serialized with synchronized(this).
 */
package com.norrovan.csp.customer.synccontact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.core.utils.Log;
import com.norrovan.core.utils.PinyinHelper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddressBookAccessor
{
    private final Object lock = new Object();

    private Context context;

    /**
     * Shared instance built by getInstance. The Context from the first call is kept, and contexts
     * passed on later calls are ignored.
     */
    private static AddressBookAccessor instance;

    private List<ABContact> contacts;

    public AddressBookAccessor(Context context)
    {
        this.context = context;
    }

    public void clearCache()
    {
        contacts = null;
    }

    public void invalidateCache()
    {
        contacts = null;
    }

    /**
     * Check-then-create with no locking. Once built, the same object is returned whatever context
     * is passed.
     */
    public static AddressBookAccessor getInstance(Context context)
    {
        if (instance == null)
            instance = new AddressBookAccessor(context);
        return instance;
    }

    /*-------------------------------------------操作联系人------------------------------------------------------*/
    /**
     * 获取最后一个联系人RAW ID
     * 
     * @return 联系人RAW ID
     */
    public long getLastRawContactId() throws Exception
    {
        // Stays 0 when the table is empty or the query throws. The exception is printed and
        // swallowed, so the declared throws never fires from the query.
        long lastRawId = 0;
        Cursor cursor = null;
        try
        {
            Uri uri = ContactsContract.RawContacts.CONTENT_URI;
            // Sorting by _ID ascending puts the largest raw contact id on the last row, which
            // moveToLast then reads.
            cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.RawContacts._ID }, null,
                    null, ContactsContract.RawContacts._ID);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToLast();
                lastRawId = cursor.getLong(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return lastRawId;
    }

    /**
     * 根据联系人RAW ID，获取联系人id
     * 
     * @param rawContactId 联系人RAW ID
     * @return 联系人id
     */
    public long getContactIdByRawContactId(long rawContactId) throws Exception
    {
        // 0 means no aggregate contact takes its display name from this raw contact. The lookup
        // goes through NAME_RAW_CONTACT_ID, not through the raw contact's CONTACT_ID column.
        long contactId = 0;
        Cursor cursor = null;
        try
        {
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.Contacts._ID },
                    ContactsContract.Contacts.NAME_RAW_CONTACT_ID + "=?", new String[] { rawContactId + "" }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                contactId = cursor.getLong(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return contactId;
    }

    /**
     * 往联系人系统库中插入联系人
     * 
     * @param contact 需要添加的联系人
     */
    public long insertContact(ABContact contact) throws Exception
    {
        long result = 0;
        // Serializes insertContact and updateContact on this one instance. The raw insert, the id
        // lookup and the follow-up writes cannot interleave with another insert or update running
        // through the same object.
        synchronized (this)
        {
            // 1.往RawContacts表插入一条数据，获取rawContactId
            ContentValues values = new ContentValues();
            // An empty ContentValues creates a raw contact with no account name or type. parseId
            // takes the numeric tail of the returned row Uri.
            Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);
            // The aggregate id is looked up through NAME_RAW_CONTACT_ID. It is written into
            // contact.id and is also the method's return value, so the caller gets 0 if the
            // provider has not named an aggregate after this raw contact.
            result = getContactIdByRawContactId(rawContactId);
            contact.id = result;
            Log.d("AddressBookAccessor", "new contact abContactId:" + result);

            resetAggregation(contact);

            // 2.往data表里插入数据
            applyContactOps(contact, rawContactId, false);

            // 3.往sync data表里插入数据，新添加同步账户联系人


            long accountRawId = buildNameSyncAccount(contact.name, contact.syncAttribute.customerId,
                    contact.syncAttribute.contactId);
            // 与同步账户联系人聚合
            updateAggregationException(rawContactId, accountRawId, 1);

            // Written after the companion exists, so DATA8 can carry its raw id. readDataRow later
            // builds contact.syncAttribute from this row, and updateContact and deleteContact take
            // accountRawContactId from that object.
            insertSyncData(rawContactId, accountRawId, contact.syncAttribute.customerId, contact.syncAttribute.contactId);
           
        }
        return result;
    }
    
    /**
     * 重置聚合状态：同名的原始联系人停止自动聚合，当前联系人恢复默认聚合
     */
    private void resetAggregation(ABContact contact) {
        // First switches off automatic aggregation for every raw contact whose alternative display
        // name equals contact.name. Then it puts the raw contacts of contact.id back on default
        // mode. Same-named entries therefore stop merging while this contact aggregates normally.
        // Any provider failure is printed and ignored.
        try {

            ContentValues values = new ContentValues();
            values.put(RawContacts.AGGREGATION_MODE,RawContacts.AGGREGATION_MODE_DISABLED);
            context.getContentResolver().update(RawContacts.CONTENT_URI,
                    values,ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE+"=?", new String[]{contact.name});
            

            // Clearing leaves AGGREGATION_MODE as the only key, so the second update writes just
            // that column.
            values.clear();
            values.put(RawContacts.AGGREGATION_MODE,RawContacts.AGGREGATION_MODE_DEFAULT);
            context.getContentResolver().update(RawContacts.CONTENT_URI,
                    values,ContactsContract.RawContacts.CONTACT_ID+"=?", new String[]{contact.id+""});
            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 修改联系人
     * 
     * @param contact 需要修改的联系人
     */
    public void updateContact(ABContact contact) throws Exception
    {
        synchronized (this)
        {
            // Ids of 0 or below are ignored silently; nothing is written.
            if (contact.id > 0)
            {
                // getContact returns null only when no name raw contact is found. In that case the
                // update stops before touching any rows.
                ABContact oldContact = getContact(contact.id);
                if (oldContact == null)
                {
                    Log.d("AddressBookAccessor", "联系人已经不存在了");
                    return;
                }
                // The raw contact that supplies the aggregate's display name is the one whose rows
                // get rewritten.
                long rawContactId = getNameRawContactId(contact.id);
                contact.rawContactId = rawContactId;
                // The companion id comes from the sync row read by getContact. If that raw contact
                // no longer exists it becomes 0, which sends control to the rebuild branch below.
                long accountRawId = oldContact.syncAttribute.accountRawContactId;
                accountRawId = hasRawContact(accountRawId) ? accountRawId : 0;
                contact.syncAttribute.accountRawContactId = accountRawId;

                // 重置聚合状态
                resetAggregation(contact);

                // 删除
                deleteRawContactData(rawContactId);

                // 更新
                applyContactOps(contact, rawContactId, true);

                // 同步账户联系人
                if (accountRawId > 0)
                {
                    // An existing companion has its three rows rewritten in place. If one of those
                    // rows is missing, its update matches nothing and no row is created.
                    updateCustomerData(accountRawId, contact.name, contact.syncAttribute.customerId,
                            contact.syncAttribute.contactId);
                }
                else
                    accountRawId = buildNameSyncAccount(contact.name, contact.syncAttribute.customerId,
                            contact.syncAttribute.contactId);
                // Holds the id that was kept or newly built, so updateOrInsertData stores the
                // current companion in DATA8.
                contact.syncAttribute.accountRawContactId = accountRawId;

                // Joins the local and companion raw contacts again after the rewrite.
                updateAggregationException(rawContactId, accountRawId, 1);

                // Updates the sync row when one exists and inserts it otherwise. This covers
                // contacts that were created without a sync row.
                updateOrInsertData(contact);

            }
        }
    }

    private boolean hasRawContact(long rawContactId)
    {
        // Reports only whether a raw contact row with this _ID exists. Errors are swallowed and
        // give false.
        boolean hasRaw = false;
        Cursor cursor = null;
        try
        {
            Uri uri = ContactsContract.RawContacts.CONTENT_URI;
            cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.RawContacts._ID },
                    ContactsContract.RawContacts._ID + "=?", new String[] { rawContactId + "" }, null);
            if (cursor != null)
            {
                hasRaw = cursor.getCount() > 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return hasRaw;
    }

    private boolean hasSyncData(long rawContactId)
    {
        // True when the raw contact already carries a row with the app's sync mimetype, taken from
        // a string resource.
        boolean hasData = false;
        Cursor cursor = null;
        try
        {
            Uri uri = ContactsContract.Data.CONTENT_URI;
            cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.Data._ID },
                    ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[] { rawContactId + "", context.getString(R.string.sync_contact_mimetype) }, null);
            if (cursor != null)
            {
                hasData = cursor.getCount() > 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return hasData;
    }

    private void updateOrInsertData(ABContact contact) throws Exception
    {
        long rawContactId = contact.rawContactId;
        if (hasSyncData(rawContactId))
        {
            updateSyncData(rawContactId, contact.syncAttribute.accountRawContactId,
                    contact.syncAttribute.customerId, contact.syncAttribute.contactId);
        }
        else
        {
            insertSyncData(rawContactId, contact.syncAttribute.accountRawContactId,
                    contact.syncAttribute.customerId, contact.syncAttribute.contactId);
        }
    }

    private void deleteRawContactData(long rawContactId) throws Exception
    {

        // Six deletes in one batch: phone, postal, email, QQ-protocol IM, note and organization
        // rows of this raw contact. Name, photo and sync rows survive, and so do IM rows of other
        // protocols. This is why applyContactOps updates the name row rather than inserting it.
        ArrayList<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        operation_list.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(
                        ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.Data.RAW_CONTACT_ID + "=?",
                        new String[] { CommonDataKinds.Phone.CONTENT_ITEM_TYPE, rawContactId + "" }).build());
        // 删除地址信息
        operation_list.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(
                        ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.Data.RAW_CONTACT_ID + "=?",
                        new String[] { CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, rawContactId + "" })
                .build());
        // 删除邮件信息
        operation_list.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(
                        ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.Data.RAW_CONTACT_ID + "=?",
                        new String[] { CommonDataKinds.Email.CONTENT_ITEM_TYPE, rawContactId + "" }).build());
        // 删除QQ信息
        operation_list
                .add(ContentProviderOperation
                        .newDelete(Data.CONTENT_URI)
                        .withSelection(
                                ContactsContract.Data.MIMETYPE + "=? and " + CommonDataKinds.Im.PROTOCOL + "=? and "
                                        + ContactsContract.Data.RAW_CONTACT_ID + "=?",
                                new String[] { CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                                        String.valueOf(CommonDataKinds.Im.PROTOCOL_QQ), rawContactId + "" }).build());
        // 删除备注信息
        operation_list.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(
                        ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.Data.RAW_CONTACT_ID + "=?",
                        new String[] { CommonDataKinds.Note.CONTENT_ITEM_TYPE, rawContactId + "" }).build());

        // Organization rows are removed so that buildOrganizationOps can insert a single fresh
        // one.
        operation_list.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(
                        ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.Data.RAW_CONTACT_ID + "=?",
                        new String[] { CommonDataKinds.Organization.CONTENT_ITEM_TYPE, rawContactId + "" }).build());

        // Runs as one applyBatch against the contacts authority. A failing operation throws to
        // updateContact, which stops before the companion is touched.
        context.getContentResolver().applyBatch(
                ContactsContract.Data.CONTENT_URI.getAuthority(), operation_list);
    }

    /**
     * 根据联系人id删除联系人
     * 
     * @param contactId 联系人id
     */
    public void deleteContact(long contactId) throws Exception
    {
        // The name raw contact is looked up before the id check. Both ids must be positive for
        // anything to be removed.
        long rawContactId = getNameRawContactId(contactId);
        if (contactId > 0 && rawContactId > 0)
        {
            // getContact repeats the name raw contact lookup and reads every row, so the companion
            // id comes from the stored sync row.
            ABContact contact = getContact(contactId);
            long accountRawId = contact.syncAttribute.accountRawContactId;
            // Type 2 splits the local and companion raw contacts before the companion is removed.
            // After that come the sync row and then the companion's data and raw row. The local
            // raw contact and its other data rows stay.
            updateAggregationException(rawContactId, accountRawId, 2);
            // 先删除本地联系人的同步信息
            deleteSyncData(rawContactId);
            // 删除同步联系人
            deleteRawContact(accountRawId);
        }
    }

    /**
     * 更新两个rawContactId的聚合例外。
     * 
     * 参　数：rawContactId1 本地联系人的rawContactId。
     *        rawContactId2 同步联系人的rawContactId。
     *        type 聚合类型（1：聚合，2：不聚合）
     */
    private void updateAggregationException(long rawContactId1, long rawContactId2, int type)
    {
        try
        {
            // AggregationExceptions is written through update with no selection; the two raw ids
            // and the type in the values say which pair is affected. Failures are printed and
            // swallowed, so callers carry on even if the join or split did not happen.
            ContentValues values = new ContentValues();
            values.put(ContactsContract.AggregationExceptions.TYPE, type);
            values.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawContactId1);
            values.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, rawContactId2);
            context.getContentResolver().update(ContactsContract.AggregationExceptions.CONTENT_URI, values, null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 根据联系人id从联系人系统库里获取联系人对象
     * 
     * @param id 联系人id
     * @return 联系人对象
     */
    public ABContact getContact(long id) throws Exception
    {
        // Only the name raw contact is read, so data held by other raw contacts in the same
        // aggregate is not included in the result.
        long rawId = getNameRawContactId(id);
        if (rawId <= 0)
        {
            return null;
        }

        ABContact contact = new ABContact();
        contact.id = id;
        contact.rawContactId = rawId;
        Cursor cursor = null;
        try
        {
            ContentResolver contentResolver = context.getContentResolver();
            // A null projection returns every column. readDataRow reads several columns by name,
            // and SyncAttribute is built from the whole cursor row.
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.RAW_CONTACT_ID
                    + "=?", new String[] { String.valueOf(rawId) }, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    readDataRow(contact, cursor);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return contact;
    }

    public ABContact getContactWithCompany(long id)
    {
        ABContact contact = null;
        try
        {
            contact = getContact(id);
            // Fills an empty company with a made-up label: the name, plus the first mobile number
            // or, failing that, the first landline. For example, name "Li" with mobileList ["123"]
            // gives "Li-123". With no numbers the label is just the name.
            if (contact != null && TextUtils.isEmpty(contact.company))
            {
                contact.company = contact.name;
                if (contact.mobileList != null && contact.mobileList.size() > 0)
                {
                    contact.company += "-" + contact.mobileList.get(0);
                }
                else if (contact.telList != null && contact.telList.size() > 0)
                {
                    contact.company += "-" + contact.telList.get(0);
                }
            }
        }
        catch (Exception e)
        {
        }
        // Null when getContact finds no name raw contact or throws, since the catch discards the
        // exception.
        return contact;
    }

    private void insertSyncData(long rawContactId, long accountRawId, long customerId, long contactId)
            throws Exception
    {
        // 往data表里插入同步数据
        ContentValues values = buildSyncValues(rawContactId, accountRawId, customerId, contactId);
        // Inserts a new row even if one already exists. updateOrInsertData checks hasSyncData
        // first and only comes here when there is none.
        if (values != null)
        {
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    private void updateSyncData(long rawContactId, long accountRawId, long customerId, long contactId)
            throws Exception
    {
        ContentValues values = buildSyncValues(rawContactId, accountRawId, customerId, contactId);
        // Targets only the sync mimetype row of this raw contact, so the other data rows are
        // untouched.
        String selection = ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.Data.RAW_CONTACT_ID
                + "=?";
        String[] selectionArg = new String[] { context.getString(R.string.sync_contact_mimetype),
                rawContactId + "" };
        if (values != null)
        {
            context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, selection, selectionArg);
        }
    }

    private ContentValues buildSyncValues(long rawContactId, long accountRawId, long customerId, long contactId)
            throws Exception
    {

        // The stored version is the raw contact's VERSION plus one. For example, VERSION 4 stores
        // 5, and a raw contact that is not found stores 1.
        long version = getRawContactVersion(rawContactId) + 1;
        ContentValues values = new ContentValues();
        // 同步联系人
        values.clear();
        // Columns of the sync row: DATA1 user id, DATA2 company id, DATA3 customerId, DATA4
        // contactId, DATA5 version, DATA8 companion raw id, DATA9 the fixed text "1".
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, context.getString(R.string.sync_contact_mimetype));
        values.put(ContactsContract.Data.DATA1, Application.getInstance().getUserId());
        values.put(ContactsContract.Data.DATA2, Application.getInstance().getCompanyId());
        values.put(ContactsContract.Data.DATA3, customerId);
        values.put(ContactsContract.Data.DATA4, contactId);
        values.put(ContactsContract.Data.DATA5, version);
        values.put(ContactsContract.Data.DATA8, accountRawId);
        values.put(ContactsContract.Data.DATA9, "1");
        return values;
    }

    private void updateCustomerData(long accountRawContactId, String contactName, long customerId, long contactId)
            throws Exception
    {

        // Mirrors the three rows written by buildNameSyncAccount, but as updates selected by the
        // companion's raw id and mimetype. All three go in one batch.
        ArrayList<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation operation = null;

        // 更新联系人name
        operation = ContentProviderOperation
                .newUpdate(Data.CONTENT_URI)
                .withSelection(
                        ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[] { String.valueOf(accountRawContactId),
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE })
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DATA1, contactName).build();
        // Columns named through Phone constants here are the generic DATAn columns of the custom
        // mimetype rows; the constants are used only as column names.
        operation_list.add(operation);

        // 客户信息
        operation = ContentProviderOperation
                .newUpdate(Data.CONTENT_URI)
                .withSelection(
                        ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[] {
                                String.valueOf(accountRawContactId),
                                context.getResources().getString(R.string.sync_mimetype_customer_detail) })
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA1, Application.getInstance().getUserId())
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA2, Application.getInstance().getCompanyId())
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA3, customerId)
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA4, contactId)
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA6, customerId)
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA7,
                        context.getResources().getString(R.string.sync_customer_title)).build();
        operation_list.add(operation);

        // 往联系人添加跟进记录数据
        operation = ContentProviderOperation
                .newUpdate(Data.CONTENT_URI)
                .withSelection(
                        ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[] { String.valueOf(accountRawContactId),
                                context.getResources().getString(R.string.sync_mimetype_addrecord) })
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA1, Application.getInstance().getUserId())
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA2, Application.getInstance().getCompanyId())
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA3, customerId)
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA4, contactId)
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA6, customerId)
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA7,
                        context.getResources().getString(R.string.sync_record_title)).build();
        operation_list.add(operation);

        // A batch failure throws to updateContact, after the local rows have already been
        // rewritten.
        context.getContentResolver().applyBatch(
                ContactsContract.Data.CONTENT_URI.getAuthority(), operation_list);
    }

    /**
     * 往系统库插入同步账户联系人
     * 
     * @return 同步账户联系人的rawContactId
     */
    private long buildNameSyncAccount(String contactName, long customerId, long contactId) throws Exception
    {
        // Returns 0 if the raw insert fails. If the data batch fails after the raw insert, the
        // returned id belongs to a companion that has none of the three rows.
        long rawId = 0;
        try
        {
            // 1.往RawContacts表插入一条数据，获取rawContactId
            ContentValues values = new ContentValues();
            // Account name is a fixed string and account type comes from a resource. Together they
            // mark the companion as a raw contact of the app's sync account.
            values.put(RawContacts.ACCOUNT_NAME, "示例助手");
            values.put(RawContacts.ACCOUNT_TYPE,
                    context.getResources().getString(R.string.sync_account_type));

            Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI,
                    values);
            rawId = ContentUris.parseId(rawContactUri);
            // The aggregate id is only logged; the caller works with the raw id.
            long result = getContactIdByRawContactId(rawId);
            Log.d("AddressBookAccessor", "sync account abContactId:" + result);
            // 2.往data表里插入数据
            ArrayList<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
            // 同步联系人姓名
            values.clear();
            // The same ContentValues is cleared before each row. withValues is applied when each
            // operation is built, before the next clear.
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, contactName);
            operation_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValues(values).build());

            // 客户信息
            values.clear();
            // Customer-detail row: user, company, customer and contact ids, customerId repeated in
            // DATA6, and a title from resources in DATA7.
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            values.put(ContactsContract.Data.MIMETYPE,
                    context.getResources().getString(R.string.sync_mimetype_customer_detail));
            values.put(ContactsContract.CommonDataKinds.Phone.DATA1, Application.getInstance().getUserId());
            values.put(ContactsContract.CommonDataKinds.Phone.DATA2, Application.getInstance().getCompanyId());
            values.put(ContactsContract.CommonDataKinds.Phone.DATA3, customerId);
            values.put(ContactsContract.CommonDataKinds.Phone.DATA4, contactId);
            values.put(ContactsContract.CommonDataKinds.Phone.DATA6, customerId);
            values.put(ContactsContract.CommonDataKinds.Phone.DATA7,
                    context.getResources().getString(R.string.sync_customer_title));
            operation_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValues(values).build());

            // 往联系人添加跟进记录数据
            values.clear();
            // Follow-up row: same layout as the customer-detail row but without DATA4, and with
            // its own title.
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            values.put(ContactsContract.Data.MIMETYPE,
                    context.getResources().getString(R.string.sync_mimetype_addrecord));
            values.put(ContactsContract.CommonDataKinds.Phone.DATA1, Application.getInstance().getUserId());
            values.put(ContactsContract.CommonDataKinds.Phone.DATA2, Application.getInstance().getCompanyId());
            values.put(ContactsContract.CommonDataKinds.Phone.DATA3, customerId);
            values.put(ContactsContract.CommonDataKinds.Phone.DATA6, customerId);
            values.put(ContactsContract.CommonDataKinds.Phone.DATA7,
                    context.getResources().getString(R.string.sync_record_title));
            operation_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValues(values).build());

            context.getContentResolver().applyBatch(
                    ContactsContract.Data.CONTENT_URI.getAuthority(), operation_list);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rawId;
    }
    
    /**
     * 删除本地联系人同步信息
     * @param rawContactId  本地联系人的rawContactId
     */
    private void deleteSyncData(long rawContactId){
        // Removes only the sync mimetype row and leaves the raw contact's other data in place.
        // Errors are swallowed.
        try {
            Uri uri = ContactsContract.Data.CONTENT_URI;

            // 删除同步信息
            context.getContentResolver().delete(uri,
                    ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[] { rawContactId + "", context.getString(R.string.sync_contact_mimetype) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteRawContact(long rawContactId) throws Exception
    {
        // Data rows are deleted first, then the raw contacts row with the same id. Unlike most
        // methods here, failures propagate to the caller.
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        resolver.delete(uri, ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] { rawContactId + "" });
        uri = ContactsContract.RawContacts.CONTENT_URI;
        resolver.delete(uri, ContactsContract.RawContacts._ID + "=?", new String[] { rawContactId + "" });
    }

    public long getRawContactVersion(long rawContactId) throws Exception
    {
        // 0 when the raw contact is not found or the query fails. buildSyncValues turns that into
        // version 1.
        long version = 0;
        Cursor cursor = null;
        try
        {
            Uri uri = ContactsContract.RawContacts.CONTENT_URI;
            cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.RawContacts.VERSION },
                    RawContacts._ID + "=?", new String[] { String.valueOf(rawContactId) }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                version = cursor.getLong(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return version;
    }

    private List<ContentProviderOperation> buildPhoneInsertOps(final ArrayList<String> phones, final long contactId)
    {
        // A null list gives null and an empty list gives an empty list; applyContactOps skips
        // both. The contactId parameter receives a raw contact id.
        if (phones == null)
        {
            return null;
        }
        List<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        for (String phone : phones)
        {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Phone.NUMBER, phone);
            // Every number from mobileList is stored as TYPE_MOBILE. readDataRow sorts numbers
            // back by ContactHelper.isMobileNumber, not by this type.
            values.put(CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            operation_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValues(values).build());
        }
        return operation_list;
    }

    private List<ContentProviderOperation> buildWorkPhoneOps(final ArrayList<String> phones, final long contactId)
    {
        if (phones == null)
        {
            return null;
        }
        List<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        for (String phone : phones)
        {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Phone.NUMBER, phone);
            // Landlines are stored as TYPE_WORK phone rows. On reading they are told apart from
            // mobiles only by ContactHelper.isMobileNumber.
            values.put(CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            operation_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValues(values).build());
        }
        return operation_list;
    }

    private List<ContentProviderOperation> buildNameUpdateOps(final String name, final long contactId)
    {
        // An empty name returns an empty list, not null. If the raw contact has no name row, the
        // update matches nothing, and no name is created on this path.
        List<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        if (!TextUtils.isEmpty(name))
        {
            ContentValues values = new ContentValues();
            // Only DATA1, the display name, is set; any other structured-name columns keep their
            // earlier values.
            values.put(CommonDataKinds.StructuredName.DATA1, name);
            String whereClause = ContactsContract.Data.RAW_CONTACT_ID + "=? and "
                    + ContactsContract.Data.MIMETYPE + "=?";
            String[] RawBind = new String[] { String.valueOf(contactId),
                    CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
            operation_list.add(ContentProviderOperation
                    .newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(whereClause, RawBind)
                    .withValues(values).build());

        }
        return operation_list;
    }

    private List<ContentProviderOperation> buildNameInsertOps(final String name, final long contactId)
    {
        // Insert path used by insertContact. It returns null for an empty name, so no name row is
        // written.
        if (TextUtils.isEmpty(name))
        {
            return null;
        }
        List<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(CommonDataKinds.StructuredName.DATA1, name);
        operation_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValues(values).build());
        return operation_list;
    }

    private List<ContentProviderOperation> buildNoteOps(final String remark, final long contactId)
    {
        // An empty remark writes no note row. On update the old note has already been deleted, so
        // it is removed for good.
        if (TextUtils.isEmpty(remark))
        {
            return null;
        }
        List<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE);
        values.put(CommonDataKinds.Note.NOTE, remark);
        operation_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValues(values).build());
        return operation_list;
    }

    private List<ContentProviderOperation> buildEmailOps(final ArrayList<String> emails, final long contactId)
    {
        if (emails == null)
        {
            return null;
        }
        List<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        // One work email row per list entry; duplicate entries become duplicate rows.
        for (String email : emails)
        {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Email.DATA, email);
            values.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
            operation_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValues(values).build());
        }
        return operation_list;
    }

    private List<ContentProviderOperation> buildOrganizationOps(final String company,
            final String officeLocation, final long contactId)
    {
        // Only skipped when both values are empty. A missing one is stored as "", so company
        // "Acme" with no officeLocation writes DATA "Acme" and DATA4 "".
        if (TextUtils.isEmpty(company) && TextUtils.isEmpty(officeLocation))
        {
            return null;
        }
        String companyValue = TextUtils.isEmpty(company) ? "" : company;
        String officeLocationValue = TextUtils.isEmpty(officeLocation) ? "" : officeLocation;
        List<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        values.put(CommonDataKinds.Organization.DATA, companyValue);
        // readDataRow reads DATA4 back into officeLocation, so the two methods must keep using the
        // same column.
        values.put(CommonDataKinds.Organization.DATA4, officeLocationValue);
        operation_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValues(values).build());
        return operation_list;
    }

    private List<ContentProviderOperation> buildAddressOps(final String address, final long contactId)
    {
        if (TextUtils.isEmpty(address))
        {
            return null;
        }
        List<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        values.put(ContactsContract.Data.MIMETYPE,
                CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        // Written to FORMATTED_ADDRESS. readDataRow reads StructuredPostal.DATA, the same DATA1
        // column, so the text comes back unchanged.
        values.put(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address);
        values.put(CommonDataKinds.StructuredPostal.TYPE,
                CommonDataKinds.StructuredPostal.TYPE_WORK);
        operation_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValues(values).build());
        return operation_list;
    }

    private List<ContentProviderOperation> buildImOps(final ArrayList<String> ims, final long contactId)
    {
        if (ims == null)
        {
            return null;
        }
        List<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        for (String im : ims)
        {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Im.DATA, im);
            // Im.DATA5 is the PROTOCOL column. Setting it to QQ is what lets deleteRawContactData
            // and readDataRow find these rows, since both filter by that protocol.
            values.put(Im.DATA5, CommonDataKinds.Im.PROTOCOL_QQ);
            operation_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValues(values).build());
        }
        return operation_list;
    }

    public long getNameRawContactId(long contactId) throws Exception
    {
        // 0 when no contact has this _ID or the query fails. Callers treat a value of 0 or below
        // as "contact gone".
        long rawContactId = 0;
        Cursor cursor = null;
        try
        {
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            cursor = context.getContentResolver().query(uri,
                    new String[] { ContactsContract.Contacts.NAME_RAW_CONTACT_ID },
                    ContactsContract.Contacts._ID + "=?", new String[] { contactId + "" }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                rawContactId = cursor.getLong(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return rawContactId;
    }

    /**
     * Builds every op against rawContactId in a fixed order: name, mobile, landline, address,
     * email, QQ, note, organization. All of them are applied as one batch. The casts require
     * mobileList, telList, emailList and qqList to hold ArrayList instances, or a
     * ClassCastException is thrown.
     */
    private void applyContactOps(ABContact contact, long rawContactId, boolean update) throws Exception
    {
        ArrayList<ContentProviderOperation> operation_list = new ArrayList<ContentProviderOperation>();
        // 名字
        if (!TextUtils.isEmpty(contact.name))
        {
            List<ContentProviderOperation> nameOps;
            // On update the name row is updated in place, because deleteRawContactData leaves name
            // rows alone. All other kinds were deleted and are inserted fresh.
            if (update)
            {
                nameOps = buildNameUpdateOps(contact.name, rawContactId);
            }
            else
                nameOps = buildNameInsertOps(contact.name, rawContactId);
            if (nameOps != null)
                operation_list.addAll(nameOps);
        }
        // 手机
        if (contact.mobileList != null)
        {
            List<ContentProviderOperation> mobileOps = buildPhoneInsertOps((ArrayList<String>) contact.mobileList,
                    rawContactId);
            if (mobileOps != null)
                operation_list.addAll(mobileOps);
        }
        // 座机
        if (contact.telList != null)
        {
            List<ContentProviderOperation> telOps = buildWorkPhoneOps((ArrayList<String>) contact.telList,
                    rawContactId);
            if (telOps != null)
                operation_list.addAll(telOps);
        }
        // 地址
        if (!TextUtils.isEmpty(contact.address))
        {
            List<ContentProviderOperation> addressOps = buildAddressOps(contact.getAddress(), rawContactId);
            if (addressOps != null)
                operation_list.addAll(addressOps);
        }
        // email
        if (contact.emailList != null)
        {
            List<ContentProviderOperation> emailOps = buildEmailOps((ArrayList<String>) contact.emailList,
                    rawContactId);
            if (emailOps != null)
                operation_list.addAll(emailOps);
        }
        // qq
        if (contact.qqList != null)
        {
            List<ContentProviderOperation> qqOps = buildImOps((ArrayList<String>) contact.qqList, rawContactId);
            if (qqOps != null)
                operation_list.addAll(qqOps);
        }
        // 备注
        if (!TextUtils.isEmpty(contact.remark))
        {
            List<ContentProviderOperation> noteOps = buildNoteOps(contact.remark, rawContactId);
            if (noteOps != null)
                operation_list.addAll(noteOps);
        }
        // 公司
        if (!TextUtils.isEmpty(contact.company) || !TextUtils.isEmpty(contact.officeLocation))
        {
            List<ContentProviderOperation> orgOps = buildOrganizationOps(contact.company, contact.officeLocation,
                    rawContactId);
            if (orgOps != null)
                operation_list.addAll(orgOps);
        }

        // Applied even when the list is empty, for instance when the contact carries no name or
        // details at all.
        context.getContentResolver().applyBatch(
                ContactsContract.Data.CONTENT_URI.getAuthority(), operation_list);
    }

    private void readDataRow(ABContact contact, Cursor cursor) throws Exception
    {
        // Matching is case-insensitive, and a row whose mimetype is not checked here is ignored.
        // Fields fill as rows arrive: phones, emails and QQ ids are added to lists; address and
        // name keep the first non-empty value; company, office location and remark keep the last.
        String mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
        if (mimetype.equalsIgnoreCase(CommonDataKinds.Phone.CONTENT_ITEM_TYPE))
        {
            String number = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
            if (!TextUtils.isEmpty(number))
            {
                if (contact.numberList == null)
                {
                    contact.numberList = new ArrayList<String>();
                }
                // Every non-empty number goes into numberList and also into exactly one of
                // mobileList or telList.
                if (ContactHelper.isMobileNumber(number))
                {
                    if (contact.mobileList == null)
                    {
                        contact.mobileList = new ArrayList<String>();
                    }
                    contact.mobileList.add(number);
                }
                else
                {
                    if (contact.telList == null)
                    {
                        contact.telList = new ArrayList<String>();
                    }
                    contact.telList.add(number);
                }
                contact.numberList.add(number);
            }
        }
        else if (mimetype.equalsIgnoreCase(CommonDataKinds.Email.CONTENT_ITEM_TYPE))
        {
            String email = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Email.DATA1));
            if (!TextUtils.isEmpty(email))
            {
                if (contact.emailList == null)
                {
                    contact.emailList = new ArrayList<String>();
                }
                contact.emailList.add(email);
            }
        }
        else if (mimetype.equalsIgnoreCase(CommonDataKinds.Organization.CONTENT_ITEM_TYPE))
        {
            String company = cursor.getString(cursor
                    .getColumnIndex(CommonDataKinds.Organization.COMPANY));
            String officeLocation = cursor.getString(cursor
                    .getColumnIndex(CommonDataKinds.Organization.DATA4));
            if (!TextUtils.isEmpty(company))
            {
                contact.company = company;
            }
            if (!TextUtils.isEmpty(officeLocation))
            {
                contact.officeLocation = officeLocation;
            }
        }
        else if (mimetype.equalsIgnoreCase(CommonDataKinds.Im.CONTENT_ITEM_TYPE))
        {
            String im = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Im.DATA));
            int imType = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Im.PROTOCOL));
            // IM rows of other protocols are skipped, matching what buildImOps writes and what
            // deleteRawContactData removes.
            if (imType == CommonDataKinds.Im.PROTOCOL_QQ && !TextUtils.isEmpty(im))
            {
                if (contact.qqList == null)
                {
                    contact.qqList = new ArrayList<String>();
                }
                contact.qqList.add(im);
            }
        }
        else if (mimetype.equalsIgnoreCase(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE))
        {
            String address = cursor.getString(cursor
                    .getColumnIndex(CommonDataKinds.StructuredPostal.DATA));
            // Only the first non-empty address is kept; later postal rows are ignored.
            if (!TextUtils.isEmpty(address) && TextUtils.isEmpty(contact.address))
            {
                contact.address = address;
            }
        }
        else if (mimetype.equalsIgnoreCase(CommonDataKinds.Note.CONTENT_ITEM_TYPE))
        {
            String remark = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Note.NOTE));
            if (!TextUtils.isEmpty(remark))
            {
                contact.remark = remark;
            }
        }
        else if (mimetype.equalsIgnoreCase(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE))
        {
            String name = cursor.getString(cursor.getColumnIndex(StructuredName.DATA1));
            // The first name row wins. Both pinyin forms are derived from it and lowercased so
            // they can be matched without regard to case.
            if (TextUtils.isEmpty(contact.name))
            {
                contact.name = name;
                contact.simpleSpell = PinyinHelper.getShortPinyin(contact.name, true).toLowerCase();
                contact.fullSpell = PinyinHelper.getFullPinyin(contact.name, true).toLowerCase();
            }
        }
        else if (mimetype.equalsIgnoreCase(CommonDataKinds.Photo.CONTENT_ITEM_TYPE))
        {
            // 头像不处理
        }
        else if (mimetype.equalsIgnoreCase(context.getString(R.string.sync_contact_mimetype)))
        {
            // Built from the cursor's current row. This is where accountRawContactId, later used
            // by updateContact and deleteContact, comes from.
            contact.syncAttribute = new SyncAttribute(cursor);
        }
        else if (mimetype.equalsIgnoreCase(context
                .getString(R.string.sync_mimetype_customer_detail))
                || mimetype.equalsIgnoreCase(context.getString(R.string.sync_mimetype_addrecord)))
        {
            // 同步信息
            contact.hasSyncAccount = true;// 只要存在，即使有跟进记录的情况
        }
    }

    public static long getUserKey()
    {
        // Converts the application's user id string to a long through Utils.parseLong; it uses no
        // state from this instance.
        return Utils.parseLong(Application.getInstance().getUserId());
    }

    public static long getCompanyKey()
    {
        // Same conversion for the company id, through Utils.parseLong.
        return Utils.parseLong(Application.getInstance().getCompanyId());
    }

}
