/*
 * Links the app's own contacts with the Android address book, reading and writing through
 * ContentResolver queries on the Contacts, RawContacts and Data tables. It finds address-book
 * contacts that share a phone number with an app contact, lists phone contacts newer than a saved
 * raw-id mark that have no sync row yet, and reports linked contacts whose raw version is above
 * the value stored in their sync row. It also builds per-field comparison results that drive a
 * merge choice. Sync rows are picked by account id in data1 and tenant id in data2, most also by
 * data9 equal to "1", and they carry the app contact id in data4. State is shared through one
 * process-wide instance and a lazily loaded set of ignored ids, which resetIgnoreCache clears so
 * that the set is reread from preferences.
 */
package com.norrovan.csp.customer.synccontact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通讯录同步管理器
 */
public class SyncABContactManager
{
    /**
     * Used for every ContentResolver query and resource-string lookup below, so it must stay valid
     * for as long as the shared instance lives.
     */
    private Context        context;
    /**
     * Filled by the first getInstance call and kept for the rest of the process.
     */
    private static SyncABContactManager instance;
    /**
     * Null means "not loaded yet"; getIgnoredRecommendIds fills it from preferences on first use
     * and addIgnoredRecommendId adds to it.
     */
    private Set<Long> ignoreRecommendIds;

    public SyncABContactManager(Context context)
    {
        this.context = context;
    }

    /**
     * Only the first caller's context is stored; any context passed on later calls is ignored
     * because the existing instance is returned.
     */
    public static SyncABContactManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SyncABContactManager(context);
        }
        return instance;

    }

    /**
     * 重置缓存
     */

    public void resetIgnoreCache()
    {
        // The next getIgnoredRecommendIds call reloads the set from preferences, so values written
        // there by other code become visible.
        ignoreRecommendIds = null;
    }



    /**
     * Loads the app contact, takes its phone numbers and asks findMatchingAbContacts for
     * address-book contacts sharing at least one number. The result's list and contact are set
     * only when at least one match exists; otherwise the ConflictResult is returned as
     * constructed.
     */
    public ConflictResult findConflicts(long appContactId) throws Exception {
        ContactV3 localContact = AppContactDataHelper.getContact(appContactId);
        if (localContact == null) {
            // A missing app contact is reported as a plain Exception with no message, so callers
            // cannot tell it apart from other failures by its text.
            throw new Exception(); // 应用内联系人不存在！
        }
        List<String> phones = ContactHelper.getPhoneNumbers(localContact);
        // This can be null (no numbers, no phone contacts, or no number survives normalizing),
        // which the null check below covers.
        List<ABContact> conflictABContacts = findMatchingAbContacts(phones);
        ConflictResult result = new ConflictResult();
        if (conflictABContacts != null && conflictABContacts.size() > 0) {
            // The list is created only if ConflictResult does not already provide one, then
            // filled.
            if (result.conflictABContactList == null) {
                result.conflictABContactList = new ArrayList<ABContact>();
            }
            result.conflictABContactList.addAll(conflictABContacts);
            result.contact = localContact;
        }
        return result;
    }

    /**
     * 查询rawId大于已保存最大id的联系人，rawId -> contactId
     * @return
     */
    private Map<Long, Long> queryContactRawIdMap()
    {
        // A LinkedHashMap keeps the cursor's descending _ID order, so getLimitedNewContactIds
        // walks the newest contacts first.
        Map<Long, Long> contactRawIds = new LinkedHashMap<Long, Long>();
        Cursor cur = null;
        try
        {
            // High-water mark set by saveMaxSyncedId; only name raw ids strictly greater are
            // returned, e.g. a saved 120 lets raw ids 121 and up through.
            long maxId = getMaxSyncedId();

            // Keys the map by the contact's name raw contact id and stores the contact _ID as the
            // value; has_phone_number must be "1" and display_name_source "40".
            cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.NAME_RAW_CONTACT_ID },
                    "name_raw_contact_id > ? and has_phone_number=? and display_name_source=?",
                    new String[] { String.valueOf(maxId), "1", "40" }, ContactsContract.Contacts._ID + " DESC");
            if (cur != null)
            {
                while (cur.moveToNext())
                {
                    long rawContactId = cur.getLong(1);
                    contactRawIds.put(rawContactId, cur.getLong(0));
                }
            }
        }
        catch (Exception e)
        {
            // A failed query is only printed, so the caller gets whatever was read before the
            // failure, possibly an empty map.
            e.printStackTrace();
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
                cur = null;
            }
        }

        return contactRawIds;
    }

    private Map<Long, Long> queryAllContactRawIdMap()
    {
        // No filter is applied, so every contact is present; mapRawContactsToContactIds uses this
        // to turn synced raw ids into contact ids.
        Map<Long, Long> contactRawIds = new HashMap<Long, Long>();
        Cursor cur = null;

        try
        {

            cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.NAME_RAW_CONTACT_ID }, null, null,
                    null);
            if (cur != null)
            {
                while (cur.moveToNext())
                {
                    long rawContactId = cur.getLong(1);
                    contactRawIds.put(rawContactId, cur.getLong(0));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            if (cur != null)
            {
                cur.close();
                cur = null;
            }
        }
        return contactRawIds;
    }

    /**
     * 将已同步的rawid转成contactid
     *
     * @return
     */
    public List<Long> mapRawContactsToContactIds()
    {
        // Only synced raw ids that are the name raw contact of some contact find an entry here;
        // the rest are dropped, so the output can be shorter than the synced list.
        Map<Long, Long> allContactRawIds = queryAllContactRawIdMap();
        List<Long> raw_contact_ids = getSyncedRawContactIds();
        List<Long> contact_ids = new ArrayList<Long>();
        for (Long raw_contact_id : raw_contact_ids)
        {
            Long contact_id = allContactRawIds.get(raw_contact_id);
            if (contact_id != null)
            {
                contact_ids.add(contact_id);
            }
        }
        return contact_ids;
    }

    /**
     * 获取通讯录中已关联的联系人
     *
     * @return
     */
    public List<Long> getSyncedRawContactIds()
    {
        Cursor cur = null;
        List<Long> contactIds = new ArrayList<Long>();

        try
        {
            // Picks sync rows whose data1 equals the account id string, data2 the tenant id string
            // and data9 "1"; a raw contact with several such rows appears once per row.
            cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.RAW_CONTACT_ID },
                    "data1=? and data2=? and data9=?",
                    new String[] { Application.getAccountPreferences().getAccountId(), Application.getAccountPreferences().getTenantId(), "1" },
                    null);
            if (cur != null)
            {
                while (cur.moveToNext())
                {
                    contactIds.add(cur.getLong(0));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }

        return contactIds;
    }

    /**
     * 获取同步账户下的所有联系人
     *
     * @return
     */
    public Map<Long, Long> getAppContactIdMap()
    {
        // Maps each sync row's DATA4 value to its raw contact id, keeping only nonzero values that
        // are keys of AppContactDataHelper.getLocalIdMap; if two rows share a DATA4 value, the
        // later row wins.
        Cursor cur = null;
        Map<Long, Long> dataList = new HashMap<Long, Long>();
        try
        {
            cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA4 },
                    "data1=? and data2=? and data9=?",
                    new String[] { Application.getAccountPreferences().getAccountId(), Application.getAccountPreferences().getTenantId(), "1" },
                    null);
            Map<Long, Long> allAppContacts = AppContactDataHelper.getLocalIdMap();
            if (cur != null)
            {
                while (cur.moveToNext())
                {
                    Long photoId = cur.getLong(1);
                    // A zero DATA4 value is treated as "no linked app contact" and skipped, as is
                    // a value the app store no longer knows.
                    if (photoId != 0 && allAppContacts.containsKey(photoId))
                    {
                        dataList.put(photoId, cur.getLong(0));
                    }

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return dataList;

    }

    /**
     * 获取通讯录中已关联的联系人
     *
     * @return
     */
    public Map<Long, Long> getAppContactDataMap()
    {
        // Same row filter as getAppContactIdMap, but keyed by raw contact id and holding the row's
        // DATA3 value; a later row for the same raw contact overwrites an earlier one.
        Cursor cur = null;
        Map<Long, Long> dataList = new HashMap<Long, Long>();
        try
        {
            cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA4,
                    ContactsContract.Data.DATA3 },
                    "data1=? and data2=? and data9=?",
                    new String[] { Application.getAccountPreferences().getAccountId(), Application.getAccountPreferences().getTenantId(), "1" },
                    null);
            Map<Long, Long> allAppContacts = AppContactDataHelper.getLocalIdMap();
            if (cur != null)
            {
                while (cur.moveToNext())
                {
                    Long photoId = cur.getLong(1);
                    if (photoId != 0 && allAppContacts.containsKey(photoId))
                    {
                        dataList.put(cur.getLong(0), cur.getLong(2));
                    }

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return dataList;

    }

    /**
     * 获取通讯录中已关联的联系人
     *
     * @return
     */
    public List<Long> getSyncRawContactIds()
    {
        // Unlike getSyncedRawContactIds this omits the data9 condition, so rows whose data9 was
        // set to 0 by unmarkSyncedContact still count; both new-contact listings use it to exclude
        // already-linked raw contacts.
        Cursor cur = null;
        List<Long> contactIds = new ArrayList<Long>();

        try
        {
            cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.RAW_CONTACT_ID },
                    "data1=? and data2=?",
                    new String[] { Application.getAccountPreferences().getAccountId(), Application.getAccountPreferences().getTenantId() }, null);
            if (cur != null)
            {
                while (cur.moveToNext())
                {
                    contactIds.add(cur.getLong(0));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }

        return contactIds;
    }

    /**
     * 获取所有同步账号的Id
     *
     * @return
     */
    private List<Long> getAccountRawContactIds()
    {
        Cursor cur = null;
        List<Long> contactIds = new ArrayList<Long>();

        try
        {
            // Selects raw contacts owned by the app's sync account type; Data._ID and
            // RawContacts._ID are both the _id column, so this projection yields raw contact ids.
            cur = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] { ContactsContract.Data._ID },
                    ContactsContract.RawContacts.ACCOUNT_TYPE + "=?", new String[] { context.getString(R.string.sync_account_type) }, null);
            if (cur == null)
            {
                // Returning here still runs the finally block below, which skips the close because
                // the cursor is null.
                return contactIds;
            }
            while (cur.moveToNext())
            {
                contactIds.add(cur.getLong(0));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return contactIds;
    }

    private List<Long> getPhoneContactRawIds()
    {
        Cursor cur = null;
        List<Long> contactIds = new ArrayList<Long>();

        try
        {
            // Uses the same has_phone_number and display_name_source filter as
            // queryContactRawIdMap but without the high-water mark, giving every qualifying name
            // raw contact id.
            cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts.NAME_RAW_CONTACT_ID },
                    "has_phone_number=? and display_name_source=?", new String[] { "1", "40" }, null);
            if (cur != null)
            {
                while (cur.moveToNext())
                {
                    contactIds.add(cur.getLong(0));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }

        return contactIds;
    }

    /**
     * 获取所有客户端联系人
     *
     * @return
     */
    public Collection<RawContactItem> getRawContactItems()
    {
        // Builds one RawContactItem per raw contact from phone, structured-name and organization
        // Data rows, keeping only raw contacts that are not owned by the sync account and that are
        // the name raw contact of a qualifying phone contact. Both filters are List.contains
        // calls, so each row costs a linear scan of both id lists.
        Cursor cur = null;
        Map<Long, RawContactItem> map = new HashMap<Long, RawContactItem>();
        try
        {
            List<Long> accountRawContactIds = getAccountRawContactIds();
            List<Long> phonesRawContactIds = getPhoneContactRawIds();
            cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA1, ContactsContract.Data.MIMETYPE },
                    "mimetype=? or mimetype=? or mimetype=?",
                    new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }, null);
            if (cur != null)
            {
                StringBuilder sb = new StringBuilder();
                while (cur.moveToNext())
                {
                    Long rawId = cur.getLong(0);
                    // Skipping the sync account's own raw contacts keeps the app's copies from
                    // matching the very contacts they were made from.
                    if (accountRawContactIds.contains(rawId))
                    {
                        continue;
                    }

                    if (!phonesRawContactIds.contains(rawId))
                    {
                        continue;
                    }
                    String data = cur.getString(1);
                    String mimeType = cur.getString(2);

                    // The item is reused across rows of the same raw contact, so phones accumulate
                    // (raw 7 with two phone rows gets both numbers), while name and company keep
                    // the last row seen.
                    RawContactItem contact = map.get(rawId);
                    if (contact == null)
                    {
                        contact = new RawContactItem();
                    }
                    contact.rawId = rawId;
                    if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE))
                    {
                        contact.phones.add(data);
                    }
                    else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE))
                    {
                        contact.company = data;
                    }
                    else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE))
                    {
                        contact.name = data;
                    }
                    map.put(rawId, contact);

                    // Every kept row appends its raw id, so a raw contact with three rows is
                    // logged three times in the single debug line below.
                    sb.append(rawId + "  ");
                }

                Log.d("aaa", sb.toString());

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }

        }

        // A values view of a HashMap, so iteration order is unspecified; it is empty when the
        // query failed or nothing qualified.
        return map.values();
    }



    /**
     *  根据电话号码匹配通讯录联系人，至少一个号码相同即匹配
     */
    public List<ABContact> findMatchingAbContacts(List<String> phones) throws Exception {
        // Returns null when the input is null or empty, when there are no phone contacts, or when
        // no input number normalizes to something non-empty; returns an empty list when none
        // match.
        List<ABContact> matchedABContacts = null;
        if (phones == null || phones.size() == 0) {
            return matchedABContacts;
        }

        // 1. 获取所有手机联系人

        Collection<RawContactItem> rawContacts = getRawContactItems();
        if (rawContacts == null || rawContacts.size() == 0) {
            return matchedABContacts;
        }
        // 2. 预处理输入的phones

        List<String> filteredPhoneNums = new ArrayList<String>();
        for (String p : phones) {
            // Numbers that PhoneNumUtil.normalize turns into an empty string or null are dropped
            // so they cannot produce a match.
            String f = PhoneNumUtil.normalize(p);
            if (!TextUtils.isEmpty(f)) {
                filteredPhoneNums.add(f);
            }
        }
        if (filteredPhoneNums.size() == 0) {
            return null;
        }


        // 3. 预处理【模糊匹配】所需的rawContacts数据
        Map<Long, List<String>> nameRawContactsMap = new HashMap<Long, List<String>>();

        // 构建map, 该map用于模糊匹配
        for (RawContactItem rawContact : rawContacts) {
            // Raw contacts whose numbers all normalize to empty get no entry and are never
            // matched.
            List<String> f_phones = new ArrayList<String>();
            for (String p : rawContact.phones) {
                String f = PhoneNumUtil.normalize(p);
                if (!TextUtils.isEmpty(f)) {
                    f_phones.add(f);
                }
            }
            if (f_phones.size() > 0) {
                nameRawContactsMap.put(rawContact.rawId, f_phones);
            }
        }

        // 4. 模糊匹配rawContacts
        matchedABContacts = new ArrayList<ABContact>();
        // 以下map不需要每次循环都new，clear就好
        Map<String, String> map2 = new HashMap<String, String>();
        Map<String, String> map3 = new HashMap<String, String>();

        for (String p : filteredPhoneNums) {
            // The maps act as sets of numbers (values are unused); map2 holds the input numbers
            // once, while map3 is refilled for each raw contact.
            map2.put(p, "");
        }
        AddressBookAccessor ab = AddressBookAccessor.getInstance(context);
        for (long rawId: nameRawContactsMap.keySet()) {
            map3.clear();
            for (String p : nameRawContactsMap.get(rawId)) {
                map3.put(p, "");
            }
            if (map3.size() == 0 || map2.size() == 0) {
                continue;
            }
            // 合并后数量变少，说明存在相同号码
            int oldLength = map3.size() + map2.size();
            map3.putAll(map2);
            if (oldLength > map3.size()) {
                // Turns the matched raw id into its aggregate contact id and loads it; a contact
                // that cannot be loaded is skipped rather than failing the whole search.
                long id = ab.getContactIdByRawContactId(rawId);
                // 先判断一次，若查不出来，就先将其忽略。
                ABContact ab_cont = ab.getContact(id);
                if (ab_cont != null) {
                    matchedABContacts.add(ab_cont);
                }
            }
        }

        return matchedABContacts;
    }


    /**
     * Returns contact ids (the map values) of name raw contacts above the saved mark that have no
     * sync row, newest first, stopping once size ids are collected. The stop test runs only after
     * an add, so a size of zero or less never stops the loop; getNewContactNames returns null for
     * such sizes before calling this.
     */
    public List<Long> getLimitedNewContactIds(int size) {
        List<Long> ids = new ArrayList<Long>();

        Map<Long, Long> allPerson = queryContactRawIdMap();
        List<Long> syncedIds = getSyncRawContactIds();
        for (Long rawId : allPerson.keySet()) {
            // 去掉已同步的
            if (syncedIds.contains(rawId)) {
                continue;
            }
            ids.add(allPerson.get(rawId));
            if (ids.size() == size) {
                break;
            }
        }
        return ids;
    }
    /*
     * 获取通信录中未同步的联系人
     */
    public List<Long> getUnboundRawContactIds()
    {
        List<Long> ids = new ArrayList<Long>();
        Map<Long, Long> allPerson = queryContactRawIdMap();
        List<Long> syncedIds = getSyncRawContactIds();
        for (Long data : allPerson.keySet())
        {
            if (syncedIds.contains(data))
            {
                continue;
            }
            ids.add(data);
        }

        return ids;
    }

    /**
     * Returns null for a size of zero or less; otherwise display names of up to size new contacts,
     * skipping empty names, so the list can hold fewer than size entries.
     */
    public List<String> getNewContactNames(int size)
    {
        if (size <= 0)
        {
            return null;
        }

        List<String> nameList = new ArrayList<String>();
        // 联系人
        List<Long> list = getLimitedNewContactIds(size);
        // 获取联系人名称
        if (list != null)
        {
            for (Long id : list)
            {
                // The id here is a contact id from getLimitedNewContactIds, which fits the
                // contact_id selection getDisplayName uses.
                String name = getDisplayName(id);
                if (!TextUtils.isEmpty(name))
                {
                    nameList.add(name);
                }
            }
        }

        return nameList;
    }

    /**
     * Queries RawContacts where contact_id equals the argument and reads the display name from the
     * first row only.
     */
    public String getDisplayName(long rawContactId)
    {
        Cursor cursor = null;
        String displayName = null;
        try
        {
            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.Data.DISPLAY_NAME },
                    "contact_id=?", new String[] { String.valueOf(rawContactId) }, null);
            if (cursor != null)
            {
                // If no row matches, moveToFirst returns false and getString throws; the catch
                // below swallows that and null is returned.
                cursor.moveToFirst();
                displayName = cursor.getString(0);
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

        return displayName;
    }


    // 获取最近更新的联系人名片。
    public List<ABContact> scanRecentlyModifiedContacts() throws Exception
    {
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        List<ABContact> result = new ArrayList<ABContact>();

        long accountId = getAppAccountId();
        long tenantId = getAppTenantId();

        try {
            // Reads sync rows of the app's mimetype for this account and tenant with data9 "1",
            // ordered by raw contact id; account and tenant are passed as String.valueOf of the
            // parsed longs.
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA4, ContactsContract.Data.DATA5,
                            ContactsContract.Data.MIMETYPE },
                    ContactsContract.Data.MIMETYPE + "=? " + " and data1=? and data2=? " + "and data9 =? ",
                    new String[] { context.getString(R.string.sync_contact_mimetype), String.valueOf(accountId),
                            String.valueOf(tenantId), "1" }, ContactsContract.Data.RAW_CONTACT_ID);


            while (cursor.moveToNext())
            {
                long raw_contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                // The DATA5 value is the version recorded on the sync row, and DATA4 holds the
                // linked app contact id.
                long lastquerydataversion = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.DATA5));
                long phonecontactid = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.DATA4));

                long version = AddressBookAccessor.getInstance(context)// 获取联系人的上一次库版本号
                        .getRawContactVersion(raw_contactId);

                // A contact counts as changed only while its app contact still exists and its raw
                // version exceeds the stored value, e.g. stored 3 and current 5 is reported, while
                // stored 5 and current 5 is not.
                if ((AppContactDataHelper.existsContact(phonecontactid)) && (version > lastquerydataversion))
                {
                    long abcontactid = AddressBookAccessor.getInstance(context)
                            .getContactIdByRawContactId(raw_contactId);
                    ABContact abContact = AddressBookAccessor.getInstance(context).getContact(abcontactid);
                    if (abContact != null)
                    {
                        result.add(abContact);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including a null cursor, ends the scan and returns only the contacts
            // collected so far.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        long end = System.currentTimeMillis();
        long cost = end - start;
        Log.d("SyncABContactManager", "scanRecentModifyABContactList cost time:" + cost + "millis");

        return result;
    }


    /**
     * Loads once from the preference string that addIgnoredRecommendId writes as JSON. The live
     * cached set is returned, so callers that add to it change the cache without saving it.
     */
    public Set<Long> getIgnoredRecommendIds()
    {
        if (ignoreRecommendIds == null)
        {
            ignoreRecommendIds = new HashSet<Long>();
            String ignoreRecommend = Application.getAccountPreferences().getString("saved_ignore_recommend_id_key", true);
            List<Long> values = Utils.parseList(ignoreRecommend, Long.class);
            if (values != null)
            {
                ignoreRecommendIds.addAll(values);
            }
        }

        return ignoreRecommendIds;
    }


    /**
     * Null or empty text gives an empty list, so a missing single-valued field counts as having no
     * values rather than one empty value.
     */
    private List<String> toSingletonList(String text)
    {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(text))
        {
            list.add(text);
        }

        return list;
    }

    /**
     * Compares the address-book contact (local side) with the app contact (remote side) field by
     * field, in the fixed order name, tel, mobile, email, address, qq, officeLocation, remark,
     * giving one CompareFieldResult per field.
     */
    private List<CompareFieldResult> compareFields(ABContact abContact, ContactV3 appContact)
    {
        List<CompareFieldResult> results = new ArrayList<CompareFieldResult>();
        CompareFieldResult result = null;

        // 比较姓名
        result = compareField("name", toSingletonList(abContact.name), toSingletonList(appContact.name));
        if (result != null)
        {
            results.add(result);
        }

        // 比较所有电话
        result = compareField("tel", abContact.telList, SyncToolUtils.toList(appContact.phone));
        if (result != null)
        {
            results.add(result);
        }

        // 比较所有手机
        result = compareField("mobile", abContact.mobileList, SyncToolUtils.toList(appContact.mobile));
        if (result != null)
        {
            results.add(result);
        }

        // 比较所有邮箱
        result = compareField("email", abContact.emailList, SyncToolUtils.toList(appContact.email));
        if (result != null)
        {
            results.add(result);
        }

        // 比较联系地址
        result = compareField("address", toSingletonList(abContact.address), toSingletonList(appContact.address));
        if (result != null)
        {
            results.add(result);
        }

        // 比较QQ
        result = compareField("qq", abContact.qqList, SyncToolUtils.toList(appContact.qq));
        if (result != null)
        {
            results.add(result);
        }

        //比较职位
        result = compareField("officeLocation", toSingletonList(abContact.officeLocation)
                , toSingletonList(appContact.position));
        if(result!=null)
        {
            results.add(result);
        }

        //比较备注
        result = compareField("remark",toSingletonList(abContact.remark)
                ,toSingletonList(appContact.remark));
        if(result!=null)
        {
            results.add(result);
        }


        return results;
    }

    /**
     * 比较联系人
     *
     * @param abContact
     * @param appContact
     * @return
     */
    public CompareResult compareContact(ABContact abContact, ContactV3 appContact) throws Exception {
        // Either side being null returns null rather than a result with selected set.
        if (abContact == null || appContact == null) {
            return null;
        }

        CompareResult result = new CompareResult();
        // localId comes from the address-book contact and remoteId from the app contact's localId,
        // matching the local and remote sides used in compareFields.
        result.localId = abContact.id;
        result.remoteId = appContact.localId;
        result.selected = true;
        // The pair stays selected only if every field is same, meaning no differing values. One
        // differing field clears the selection.
        result.fieldResults = compareFields(abContact, appContact);
        if (result.fieldResults != null) {
            for (CompareFieldResult item : result.fieldResults) {
                if (item.same) {
                    continue;
                }

                result.selected = false;
                break;
            }
        }

        return result;
    }

    /**
     * @param source 1:云，2:客户端
     * @param data
     * @return
     */
    private List<ItemFieldData> buildItemFields(int source, Set<String> data)
    {
        List<ItemFieldData> list = new ArrayList<ItemFieldData>();

        for (String item : data)
        {
            if (TextUtils.isEmpty(item))
            {
                continue;
            }
            ItemFieldData fd = new ItemFieldData();
            fd.source = source;
            fd.value = item;
            fd.selected = true;
            list.add(fd);
        }

        return list;
    }

    /**
     * Returns the values that appear on only one side: remote-only first, then local-only, with
     * equal values added once. Example: local {A,B} and remote {B,C} give [C from source 1, A from
     * source 2].
     */
    private List<ItemFieldData> diffFieldData(String fieldName, List<ItemFieldData> localData, List<ItemFieldData> remoteData)
    {
        List<ItemFieldData> result = new ArrayList<ItemFieldData>();
        for (ItemFieldData data : remoteData)
        {

            if (containsField(fieldName, data.value, localData))
            {
                continue;
            }

            if (containsField(fieldName, data.value, result))
            {
                continue;
            }
            result.add(data);
        }

        for (ItemFieldData data : localData)
        {

            if (containsField(fieldName, data.value, remoteData))
            {
                continue;
            }

            if (containsField(fieldName, data.value, result))
            {
                continue;
            }
            result.add(data);
        }

        return result;
    }

    /**
     * Returns values present on both sides, each once, with the remote copy preferred; source is
     * set to 3 on the objects themselves. These objects belong to the lists just built in
     * compareField, so the change does not leak to callers.
     */
    private List<ItemFieldData> getCommonFieldData(String fieldName, List<ItemFieldData> localData, List<ItemFieldData> remoteData)
    {
        List<ItemFieldData> result = new ArrayList<ItemFieldData>();
        for (ItemFieldData data : remoteData)
        {

            if (containsField(fieldName, data.value, localData))
            {

                if (containsField(fieldName, data.value, result))
                {
                    continue;
                }

                // 注意：但凡既存在于本地数据，又存在于云数据中的值（这里其实是双重遍历，效率上有点低，但是好理解）
                data.source = 3;
                result.add(data);
            }
        }

        for (ItemFieldData data : localData)
        {

            if (containsField(fieldName, data.value, remoteData))
            {

                if (containsField(fieldName, data.value, result))
                {
                    continue;
                }

                data.source = 3;
                result.add(data);
            }
        }
        return result;
    }

    /**
     * 判断字段是否已经存在
     *
     * @param fieldName
     * @param value
     * @param target
     * @return
     */
    private boolean containsField(String fieldName, String value, List<ItemFieldData> target)
    {

        // An empty value on either side never matches. Phone fields match through isSameValue, so
        // differently formatted numbers can be equal, while all other fields match by
        // case-insensitive text.
        for (ItemFieldData data : target)
        {
            if (TextUtils.isEmpty(data.value) || TextUtils.isEmpty(value))
            {
                continue;
            }

            if ("mobile".equalsIgnoreCase(fieldName) || "tel".equalsIgnoreCase(fieldName))
            {
                if (isSameValue(data.value, value))
                {
                    return true;
                }
            }
            else
            {
                if (data.value.equalsIgnoreCase(value))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes exact duplicates per side with HashSets, then stores the one-sided values in values
     * and the shared values in extraValues. For fields whose MergeFieldDesc type is 1 or 3, only
     * the first one-sided value stays selected.
     */
    private CompareFieldResult compareField(String fieldName, List<String> local, List<String> remote)
    {

        Set<String> localData = new HashSet<String>();
        Set<String> remoteData = new HashSet<String>();
        CompareFieldResult result = new CompareFieldResult();
        result.key = fieldName;
        result.title = MergeFieldDesc.getDisplayName(fieldName);

        // 本地去重
        if (local != null)
        {
            localData.addAll(local);
        }

        // 远端去重
        if (remote != null)
        {
            remoteData.addAll(remote);
        }


        List<ItemFieldData> localDatas = buildItemFields(2, localData);
        List<ItemFieldData> remoteDatas = buildItemFields(1, remoteData);
        List<ItemFieldData> serverFieldDatas = diffFieldData(fieldName, localDatas, remoteDatas);
        List<ItemFieldData> localFieldDatas = getCommonFieldData(fieldName, localDatas, remoteDatas);
        result.values = serverFieldDatas;
        result.extraValues = localFieldDatas;

        // A field is same (treated as equal) only when there are no one-sided values.
        boolean isSame = serverFieldDatas.size() > 0 ? false : true;
        result.same = true;
        if (!isSame)
        {
            result.same = false;
        }

        if (MergeFieldDesc.getFieldType(fieldName) == 1 || MergeFieldDesc.getFieldType(fieldName) == 3)
        {
            if (result.values != null && result.values.size() > 0)
            {
                result.values.get(0).selected = true;
                for (int i = 1; i <= result.values.size() - 1; i++)
                {
                    result.values.get(i).selected = false;
                }
            }

        }

        return result;
    }

    /**
     * 比较两个字符串是否相等
     *
     * @param firstValue
     * @param secondValue
     * @return
     */
    public boolean isSameValue(String firstValue, String secondValue) {
        // Empty input never matches. If neither value normalizes, the raw strings are compared
        // ignoring case; otherwise the normalized forms are compared, so two numbers with
        // different formatting but the same normalized form count as equal.
        if (TextUtils.isEmpty(firstValue) || TextUtils.isEmpty(secondValue)) {
            return false;
        }
        String first = PhoneNumUtil.normalize(firstValue);
        String second = PhoneNumUtil.normalize(secondValue);
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(second)) {
            // 如果两个字符串都处理失败，说明处理的不是电话号码，直接比较两个字符串
            return firstValue.equalsIgnoreCase(secondValue);
        }

        return first.equalsIgnoreCase(second);
    }

    /**
     * 查询同步信息
     */
    private SyncAttribute getSyncAttribute(long rid) throws Exception {
        // Finds sync rows of the app mimetype whose data4 equals rid and returns the first one
        // whose raw contact still exists with DELETED 0; it returns null when none qualifies or a
        // query fails. There is no data9 condition, so unmarked rows are also found.
        Cursor cursor = null;
        SyncAttribute syncAttribute = null;

        long accountId = getAppAccountId();
        long tenantId = getAppTenantId();

        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.MIMETYPE + "=? " + " and data1=? and data2=? " + "and data4 =?",
                    new String[] { context.getString(R.string.sync_contact_mimetype),
                            String.valueOf(accountId), String.valueOf(tenantId), String.valueOf(rid) }, null);
            Log.d("getSyncAttributeByAppContactId", "cursor.count:" + cursor.getCount());
            while (cursor.moveToNext()) {
                long raw_contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                Cursor rawCursor = null;
                try {
                    rawCursor = context
                            .getContentResolver()
                            .query(ContactsContract.RawContacts.CONTENT_URI,
                                    null,
                                    ContactsContract.RawContacts._ID + "=? and " + ContactsContract.RawContacts.DELETED + "=?",
                                    new String[] { raw_contactId + "", "0" }, null);
                    if (rawCursor.getCount() > 0) {
                        // SyncAttribute is built from the outer Data cursor at its current row,
                        // not from rawCursor, which is only used as an existence check.
                        syncAttribute = new SyncAttribute(cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (rawCursor != null) {
                        rawCursor.close();
                    }
                }
                if (syncAttribute != null) {
                    // Returning from inside the try still runs the outer finally, so the Data
                    // cursor is closed.
                    return syncAttribute;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return syncAttribute;
    }

    /**
     * 根据应用内联系人Id获取对应同步的手机通讯录联系人id, 没有绑定则返回-1
     *
     * @return long
     */
    public long getRelatedAbContactId(long appContactId) throws Exception {
        // Returns -1 when no live sync row exists or its isCreateRelation flag is false.
        SyncAttribute syncattribute = getSyncAttribute(appContactId);
        if (syncattribute != null && syncattribute.isCreateRelation) {
            return syncattribute.abContactId;
        } else {
            return -1;
        }
    }

    /**
     * 根据应用内联系人Id获取对应同步的手机通讯录联系人id
     *
     * @return long
     */
    public long getAbContactId(long appContactId) throws Exception {
        // Unlike getRelatedAbContactId, this ignores isCreateRelation and returns the id whenever
        // a live sync row exists.
        SyncAttribute syncattribute = getSyncAttribute(appContactId);
        if (syncattribute != null)
            return syncattribute.abContactId;
        else {
            return -1;
        }
    }

    /**
     * 删除同步标记
     */
    public void unmarkSyncedContact(long appContactId) throws Exception {
        // Sets DATA9 to 0 on the matching sync rows, which removes them from the data9 "1" queries
        // (getSyncedRawContactIds, getAppContactIdMap, getAppContactDataMap,
        // scanRecentlyModifiedContacts) while getSyncRawContactIds and getSyncAttribute still see
        // them.
        SyncAttribute syncattribute = getSyncAttribute(appContactId);
        if (syncattribute != null) {
            ContentValues emailValues = new ContentValues();
            emailValues.put(ContactsContract.Data.DATA9, 0);
            context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, emailValues,
                    ContactsContract.Data.MIMETYPE + "=?  and data1=? and data2=? and data4 =?",
                    new String[] { context.getString(R.string.sync_contact_mimetype),
                            String.valueOf(getAppAccountId()), String.valueOf(getAppTenantId()),
                            String.valueOf(appContactId) });
        }
    }


    public static long getAppAccountId()
    {
        // Queries that use this long pass String.valueOf of it, while getSyncedRawContactIds and
        // the other data1/data2 filters use the preference string directly; both forms must
        // produce the same text for those queries to find the same rows.
        return Utils.toLong(Application.getAccountPreferences().getAccountId());
    }

    public static long getAppTenantId()
    {
        return Utils.toLong(Application.getAccountPreferences().getTenantId());
    }

    /**
     * 添加已忽略联系变更/删除提醒的id
     */
    public void addIgnoredRecommendId(long contactId)
    {
        // Adds to the cached set and writes the whole set back as JSON under the same key that
        // getIgnoredRecommendIds reads, so the cache and the stored value stay in step.
        Set<Long> ids = getIgnoredRecommendIds();
        ids.add(contactId);
        String value = Utils.toJson(ids);
        Application.getAccountPreferences().putString("saved_ignore_recommend_id_key", value, true);
    }

    /**
     * 获取已保存的最大联系人id
     *
     * @return long
     */
    private long getMaxSyncedId()
    {
        return Application.getAccountPreferences().getLong("saved_max_id_key", true);
    }

    /**
     * 保存联系人id
     */
    public void saveMaxSyncedId(long contactId)
    {
        // The stored value is compared against NAME_RAW_CONTACT_ID in queryContactRawIdMap, so
        // saving a lower value brings older contacts back into the new-contact lists.
        Application.getAccountPreferences().putLong("saved_max_id_key", contactId, true);
    }

    /**
     * 删除手机通讯录联系人
     *
     * @throws Exception
     */
    public void deleteAbContact(long rowId) throws Exception
    {
        // Deletes only when getRelatedAbContactId reports a positive id, that is, when a live sync
        // row with isCreateRelation exists; -1 means nothing is deleted.
        long abContactId = getRelatedAbContactId(rowId);
        if (abContactId > 0)
        {
            AddressBookAccessor.getInstance(context).deleteContact(abContactId);
        }
    }

}
