/*
 * Lists app contacts for picking and syncs a chosen one into the device address book on a
 * background thread. Each load method clears the shared items list and rebuilds it from one
 * contact source. Entries already linked to an address-book contact are marked, each gets an index
 * letter, and the list is sorted before the UI is signalled. syncAppContactToABContact and compare
 * run AsyncTasks that set syncResult to a SyncResultValue code, storing any merge or conflict data
 * in account preferences. Both signal FINISHED when done, after which callers read getSyncResult.
 */
package com.norrovan.csp.customer.ui.sync.viewmodel;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.core.utils.PinyinHelper;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.synccontact.ABContact;
import com.norrovan.csp.customer.synccontact.AddressBookAccessor;
import com.norrovan.csp.customer.synccontact.AppContactDataHelper;
import com.norrovan.csp.customer.synccontact.CompareResult;
import com.norrovan.csp.customer.synccontact.ConflictResult;
import com.norrovan.csp.customer.synccontact.ContactHelper;
import com.norrovan.csp.customer.synccontact.SelectAppContactData;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.synccontact.SyncMessage;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SyncContactViewModel extends OnceViewModel {
    private Context context;

    /**
     * Letters allowed as index headers; a first letter outside this set is grouped under #.
     */
    private String ALL_CHAR = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private List<SelectAppContactData> items = new ArrayList<SelectAppContactData>();
    /**
     * Written on the background thread by the tasks and read through getSyncResult after the
     * FINISHED signal; it keeps its last value until the next run sets it.
     */
    private int syncResult;
    private long appContactId;

    public SyncContactViewModel(Context context) {
        this.context = context;
    }

    public int getSyncResult() {
        return this.syncResult;
    }

    public long getAppContactId() {
        return this.appContactId;
    }

    public List<SelectAppContactData> getItems() {
        return items;
    }

    public void loadFollowCustomerContact() {
        items.clear();
        setDataListFromContactList(AppContactDataHelper.getFollowCustomerContacts());
        this.sendUISignal("signal.ViewModel.FINISHED", "loadData");
    }

    public void loadSharedMeCustomerContact() {
        items.clear();
        setDataListFromContactList(AppContactDataHelper.getSharedMeCustomerContacts());
        this.sendUISignal("signal.ViewModel.FINISHED", "loadData");
    }

    public void loadMySubCustomerContact() {
        items.clear();
        setDataListFromContactList(AppContactDataHelper.getMySubCustomerContacts());
        this.sendUISignal("signal.ViewModel.FINISHED", "loadData");
    }

    /**
     * A null or empty list leaves items empty. An exception stops the loop, logs it and shows a
     * sync error, leaving the items added so far unsorted.
     */
    private void setDataListFromContactList(List<ContactV3> contacts) {
        if (contacts != null && contacts.size() > 0) {
            try {
                // Keys are app-contact local ids; a contact counts as synced when its localId is a
                // key.
                Map<Long, Long> localABContactIds = SyncABContactManager.getInstance(context).getAppContactIdMap();
                for (ContactV3 appContact : contacts) {
                    SelectAppContactData data = new SelectAppContactData();
                    data.contact = appContact;
                    if (localABContactIds != null && localABContactIds.containsKey(appContact.localId)) {
                        data.synced = true;
                    }
                    if (localABContactIds != null && localABContactIds.containsKey(appContact.localId)) {
                        data.synced = true;
                    }
                    if (!TextUtils.isEmpty(appContact.simpleSpell)) {
                        data.firstLetter = appContact.simpleSpell.substring(0, 1).toUpperCase();
                    } else {
                        // Missing spellings are generated from the name and stored on the contact
                        // object itself.
                        appContact.simpleSpell = PinyinHelper.getShortPinyin(appContact.name, true);
                        appContact.fullSpell = PinyinHelper.getFullPinyin(appContact.name, true);
                    }

                    // Example: simpleSpell "zs" gives Z; "9a" gives 9, which is not in ALL_CHAR,
                    // so #; an empty spelling also gives #.
                    if (!TextUtils.isEmpty(appContact.simpleSpell)) {
                        data.firstLetter = appContact.simpleSpell.substring(0, 1).toUpperCase();
                        if (!ALL_CHAR.contains(data.firstLetter)) {
                            data.firstLetter = "#";
                        }
                    } else {
                        data.firstLetter = "#";
                    }
                    items.add(data);
                }
                Collections.sort(items, new Sort());
            } catch (Exception e) {
                e.printStackTrace();
                SyncToolUtils.showSyncError();
            }
        }
    }

    /**
     * Remembers the id for getAppContactId, then decides the sync on a background thread.
     */
    public void syncAppContactToABContact(long appContactId) {
        this.appContactId = appContactId;
        new SyncAsyncTask().execute(appContactId);
    }

    /**
     * Reads both sides and lets SyncABContactManager compare them. A selected result overwrites
     * the address-book entry with the app data and sets AUTO_MERGE. An unselected result is stored
     * as JSON under compare_result and sets NEED_MERGE. A null result gives SYNC_FAIL.
     */
    private void compareContact(long appContactId, long abContactId) throws Exception {
        ContactV3 appContact = AppContactDataHelper.getContact(appContactId);
        ABContact abContact = AddressBookAccessor.getInstance(context).getContact(abContactId);

        CompareResult result = SyncABContactManager.getInstance(context).compareContact(abContact, appContact);

        if (result == null) {
            syncResult = SyncResultValue.SYNC_FAIL;
        } else {
            if (result.selected) {
                ABContact newABContact = ContactHelper.toABContact(appContact);
                newABContact.id = abContactId;
                AddressBookAccessor.getInstance(context).updateContact(newABContact);
                EventBus.getDefault().post(new SyncMessage(2, appContactId));
                syncResult = SyncResultValue.AUTO_MERGE;
            } else {
                Application.getAccountPreferences().putString("compare_result", JSONExtension.toJSONString(result), true);
                syncResult = SyncResultValue.NEED_MERGE;
            }
        }
    }

    public void compare(long appContactId, long abContactId) {
        new CompareAsyncTask().execute(appContactId, abContactId);
    }

    /**
     * Signals FINISHED without the tag SyncAsyncTask adds, so listeners can tell the two tasks
     * apart. Any exception during the comparison becomes SYNC_FAIL.
     */
    class CompareAsyncTask extends AsyncTask<Long, Integer, Void> {
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(null);
            sendUISignal("signal.ViewModel.FINISHED");
        }

        @Override
        protected Void doInBackground(Long... params) {
            long appContactId = params[0];
            long abContactId = params[1];
            try {
                compareContact(appContactId, abContactId);
            } catch (Exception e) {
                e.printStackTrace();
                syncResult = SyncResultValue.SYNC_FAIL;
            }
            return null;
        }
    }

    class SyncAsyncTask extends AsyncTask<Long, Integer, Integer> {
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            sendUISignal("signal.ViewModel.FINISHED", "syncAppContactToABContact");
        }

        @Override
        protected Integer doInBackground(Long... params) {
            long appContactId = params[0];
            try {
                // An id above zero means the app contact is already linked, so only a comparison
                // is needed.
                long abContactId = SyncABContactManager.getInstance(context).getAbContactId(appContactId);
                if (abContactId > 0) {
                    compareContact(appContactId, abContactId);
                } else {
                    ConflictResult result = SyncABContactManager.getInstance(context).findConflicts(appContactId);
                    if (result.conflictABContactList != null && result.conflictABContactList.size() > 0) {
                        // Exactly one conflicting address-book contact is compared directly; two
                        // or more are stored as JSON under sync_conflict_contact_data and the
                        // result becomes NEED_VIEW_REPORT.
                        if (result.conflictABContactList.size() == 1) {
                            compareContact(appContactId, result.conflictABContactList.get(0).id);
                        } else {
                            Application.getAccountPreferences().putString("sync_conflict_contact_data", JSONExtension.toJSONString(result), true);
                            syncResult = SyncResultValue.NEED_VIEW_REPORT;
                        }
                    } else {
                        // No link and no conflicts: a new address-book contact is built from the
                        // app contact and inserted.
                        ContactV3 appContact = AppContactDataHelper.getContact(appContactId);
                        if (appContact != null) {
                            ABContact abContact = ContactHelper.toABContact(appContact);
                            AddressBookAccessor.getInstance(context).insertContact(abContact);
                        }
                        syncResult = SyncResultValue.SYNC_SUCCESS;
                        EventBus.getDefault().post(new SyncMessage(1, appContactId));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                syncResult = SyncResultValue.SYNC_FAIL;
            }
            return syncResult;
        }
    }

    /**
     * Compares firstLetter strings, so # (code 35) sorts before A (65). Collections.sort is
     * stable, so contacts sharing a letter keep their source order, and null items compare as
     * equal.
     */
    public class Sort implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            int compare;
            if (o1 != null && o2 != null) {
                SelectAppContactData data1 = (SelectAppContactData) o1;
                SelectAppContactData data2 = (SelectAppContactData) o2;
                compare = data1.firstLetter.compareTo(data2.firstLetter);
            } else {
                compare = 0;
            }
            return compare;
        }
    }
}
