/*
 * Saves, updates and deletes contacts in the local cache and through the server's sync-save
 * endpoint, and reports each outcome with sendUISignal and an Event. Edits go to
 * ContactCacheViewModel first and are queued on SyncDataService. syncContact then picks create,
 * update or delete from the contact's syncState and sends a SyncSaveRequest. That request's
 * listener either persists the server's entity or records the error code and message on the
 * contact. createContact and updateContact upload a local logo first, sharing the logoUploadFailed
 * flag, and stop with error 4050 if the upload fails. saveScanCard posts a scanned card to the
 * contact REST path and stores the returned customer and contact.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.OriginContactV3;
import com.norrovan.csp.customer.data.UserDefinedEntity;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SaveRequest;
import com.norrovan.csp.customer.request.SyncSaveRequest;
import com.norrovan.csp.customer.service.AddressBookSyncService;
import com.norrovan.csp.customer.service.SyncDataService;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.table.DatabaseTableConfig;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data and message fields used below are inherited and are written by the request listeners
 * before each signal, so a handler reading them after FINISHED or FAILED gets the latest reply.
 */
public class ContactSaveViewModel extends BaseSaveModel {
    private final String contactTypeName;
    private final String contactUrlPath = "/norrovan/customer/business/v2/rest/contact";
    private final ContactCacheViewModel contactCache;
    private ContactV3 contact;
    /**
     * Written by uploadLogoIfNeeded and read by its callers right after that call returns. Each
     * upload resets it, so it only describes the most recent call.
     */
    private boolean logoUploadFailed = false;

    public ContactSaveViewModel(Context context) {
        super(context);
        contactTypeName = OperationType.CONTACT.getTypeName();
        contactCache = new ContactCacheViewModel(context);
    }

    /**
     * The server URL is read from the account preferences on every call, so a changed server
     * applies without rebuilding the view model.
     */
    private String getContactUrl() {
        return Application.getAccountPreferences().getServerUrl() + contactUrlPath;
    }

    private String getSyncSaveUrl() {
        return Application.getAccountPreferences().getServerUrl() + "/chanjet/customer/business/v2/rest/sync/syncSave";
    }

    public ContactV3 getContact() {
        return this.contact;
    }

    /**
     * A logo that is not empty and does not start with "http" is treated as a local path and
     * uploaded. The calling thread then sleeps in 50 ms steps until uploadState leaves 0, and a
     * final state of 2 counts as failure. On success the map's logo entry and the cached contact
     * for localId both get the uploaded URL, and the same map is returned.
     */
    private Map<String,Object> uploadLogoIfNeeded(long localId,Map<String,Object> data){
        logoUploadFailed = false;
        String logo = Utils.getString(data,"logo");
        if(Utils.isNotEmpty(logo) && !logo.startsWith("http")){
            UploadViewModel uploadContactVM = new UploadViewModel(context);
            uploadContactVM.uploadContactLogo(logo);
            try {
                // wait until the upload leaves the in-progress state
                while (uploadContactVM.uploadState == 0){
                    Thread.sleep(50);
                }
                // Any final state other than 2 counts as success.
                if(uploadContactVM.uploadState == 2){
                    logoUploadFailed = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(!logoUploadFailed){
                data.put("logo",uploadContactVM.getLogoUrl());
                contactCache.updateLogo(localId, uploadContactVM.getLogoUrl());
            }
        }
        return data;
    }

    /**
     * Local-first save: it fills in a placeholder name when the name is empty, clears the sync
     * error fields and retry count, and sets privilege 7. It then writes the contact to the cache,
     * signals FINISHED at once and only then queues the contact for SyncDataService, whatever the
     * network state.
     */
    public void saveContact(final ContactV3 contact) {
        if (!Utils.isNotEmpty(contact.name)) {
            contact.name = "未知";
        }
        final Event event = new Event();
        contact.syncErrorCode = 0;
        contact.syncErrorMsg = "";
        contact.syncSaveRetryCount = 0;
        contact.privilege = 7;

        // Caching before the signal makes sure the contact exists locally when the UI reacts.
        contactCache.saveContact(contact, true,false);
        CustomerV3 customer = null;
        // A query error is swallowed and leaves customer null, so the event just has no name.
        try {
            customer = Utils.getDataHelper().getCustomerDao().queryForId(contact.customer);
        } catch (SQLException e) {
        }
        // The event is named only when the owning customer still has a temporary id, which tells
        // the UI which case it is in.
        if (customer != null && isTempId(customer.id)) {
            event.setName(contactTypeName);
        }
        sendUISignal("signal.ViewModel.FINISHED", event);//加入列表就返回

        SyncDataService.getInstance().enqueueContact(contact);
    }

    /**
     * Discards a pending local edit. If the contact is not marked for deletion (syncState 3), the
     * row is rebuilt from the stored original with syncState 0 and a MODIFY event is posted. If
     * there is no original, the contact is saved as given through saveContactQuick. For a pending
     * delete, only syncState is reset to 0 on the same object.
     */
    public void resetSyncState(ContactV3 contact){
        if (contact.syncState != 3) {
            OriginContactV3 originContact = Utils.getDataHelper().queryOriginContact(contact.id,null);
            if (originContact != null) {
                // The JSON round trip turns the OriginContactV3 into a ContactV3 by matching field
                // names.
                String jsonString = Utils.toJson(originContact);
                ContactV3 temp = Utils.fromJson(jsonString, ContactV3.class);
                if (temp != null) {
                    temp.syncState = 0;
                    try {
                        Utils.getDataHelper().getContactDao().createOrUpdate(temp);
                        EventBus.getDefault().post(new DataChangedEvent(temp.id, DataHelper.contactTypeName, DataChangedType.MODIFY));
                    } catch (Exception e) {
                    }
                }
            }else{
                // Errors in this method are swallowed, so on failure neither the row changes nor
                // an event is posted.
                try {
                    Utils.getDataHelper().saveContactQuick(contact,true);
                } catch (Exception e) {
                }
            }
        }else{
            contact.syncState = 0;
            try {
                Utils.getDataHelper().getContactDao().createOrUpdate(contact);
                EventBus.getDefault().post(new DataChangedEvent(contact.id, DataHelper.contactTypeName, DataChangedType.MODIFY));
            }catch (Exception e){
            }
        }
    }

    /**
     * Re-keys the local row from localId to the server's id with a raw UPDATE on the ContactV3
     * table, so that the later persistContact call targets that row. It returns false and prints
     * the trace on any exception.
     */
    private boolean replaceLocalId(ContactV3 contact){
        boolean isSucceed = true;
        try {
            String tableName = DatabaseTableConfig.extractTableName(ContactV3.class);
            // Both ids are formatted straight into the SQL. For example, id 1200 and localId 77
            // give "update <table> set id=1200 where id=77".
            String sql = String.format("update %s set id=%s where id=%s",tableName,contact.id,contact.localId);
            Utils.getDataHelper().getCustomerDao().executeRawNoArgs(sql);
        }catch (Exception e){
            e.printStackTrace();
            isSucceed = false;
        }
        return isSucceed;
    }

    /**
     * Sends a NEW operation. While the contact's customer id is still temporary, it signals FAILED
     * with no event and sends nothing. The entity map comes from getMapSendServer, is adjusted by
     * UserDefinedEntity.handleData and then goes through the logo upload.
     */
    public void createContact(final ContactV3 contact) {
        if (contact == null) {
            return;
        }
        final String url = getSyncSaveUrl();
        final Event event = new Event();
        if (isTempId(contact.customer)) {
            sendUISignal("signal.ViewModel.FAILED");
            return;
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("entityType", "Contact");
        map.put("operationType", "NEW");

        Map<String,Object> contactMap = contact.getMapSendServer();
        contactMap = UserDefinedEntity.handleData(contactMap,contact.getEntityType());
        contactMap = uploadLogoIfNeeded(contact.id,contactMap);
        // When the logo upload fails, the contact is cached with error 4050 and its formatted
        // text. The event carries both values, and no request is sent.
        if(logoUploadFailed){
            contact.syncErrorCode = 4050;
            contact.syncErrorMsg = NetError.formatError("4050",null);
            contactCache.addContact(contact);

            event.setName(contactTypeName);
            event.setType(contact.syncErrorCode);
            event.setCategory(contact.syncErrorMsg);
            sendUISignal("signal.ViewModel.FAILED", event);
            return;
        }

        map.put("entity", contactMap);

        final SyncSaveRequest request = new SyncSaveRequest(url);
        request.setReq(Utils.toJson(map));
        request.setTimeout(30);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {
                // On success, the reply's entity is parsed and the local row is re-keyed before
                // persistContact writes it. The caller's contact object also gets the server id
                // and syncState 0, and getContact returns the parsed entity from then on.
                if (msg.isSucceed()) {
                    data = (Map<String, Object>) request.getResp();
                    data = Utils.getMap(data, "entity");
                    ContactV3 contactEntity = Utils.parseContact(data);
                    replaceLocalId(contactEntity);
                    ContactSaveViewModel.this.contact = contactEntity;
                    contactCache.persistContact(contactEntity,false);
                    contact.id = contactEntity.id;
                    contact.syncState = 0;

                    event.setName(contactTypeName);
                    sendUISignal("signal.ViewModel.FINISHED", event);
                    Log.d("ContactSaveViewModel", "contact save:true " + contact.name);
                } else if (msg.isFailed()) {
                    Log.d("ContactSaveViewModel", "conatct save:" + request.getErrorCode() + " failed " + contact.name);
                    int errorCode = request.getErrorCode();
                    // A zero error code is replaced by 2 so that the stored syncErrorCode is never
                    // zero, because the save paths in this class use 0 to mean no error.
                    if (errorCode == 0) {
                        errorCode = 2;
                    }
                    message = NetError.formatError(errorCode + "", request.getResponseString());
                    contact.syncErrorCode = errorCode;
                    contact.syncErrorMsg = message;
                    contactCache.persistContact(contact,false);

                    event.setName(contactTypeName);
                    event.setType(errorCode);
                    event.setCategory(message);
                    sendUISignal("signal.ViewModel.FAILED", event);
                } else if (msg.isCancelled()) {
                    sendUISignal("signal.ViewModel.CANCELLED", event);
                }
            }
        });
        request.send();
    }


    /**
     * Copies the owner from the stored row onto the edited object, so the local save writes the
     * stored owner back. If no row is found, the owner stays as given.
     */
    private void copyOwner(ContactV3 c){
        ContactV3 cb = Utils.getDataHelper().findContactById(c.id);
        if(cb != null){
            c.owner = cb.owner;
        }
    }

    public void saveWithoutAddressSync(final ContactV3 contact){
        saveAndSync(contact,false);
    }

    /**
     * Privilege is taken from the stored row, or set to 4 when no row exists. Contacts not yet on
     * the server (syncState 1 or a temporary id) go through saveContact, which then sets privilege
     * 7. Other contacts are cached with the stored owner and are queued only when the customer id
     * is permanent and the network is connected.
     */
    private void saveAndSync(ContactV3 contact,boolean syncToAddressBook){
        final Event event = new Event();
        contact.syncErrorCode = 0;
        contact.syncErrorMsg = "";
        contact.syncSaveRetryCount = 0;
        ContactV3 dbContact = Utils.getDataHelper().findContactById(contact.id);
        if(dbContact != null){
            contact.privilege = dbContact.privilege;
        }else{
            contact.privilege = 4;
        }
        // syncState 0 becomes 2, which syncContact treats as a pending update, or as a create
        // while the id is temporary.
        if (contact.syncState == 0) {
            contact.syncState = 2;
        }
        // The address book receives the contact after its syncState is marked and before any local
        // save.
        if(syncToAddressBook){
            AddressBookSyncService.getInstance().updateContact(contact);
        }
        if (contact.syncState == 1 || isTempId(contact.id)) {
            saveContact(contact);
        } else {
            copyOwner(contact);
            contactCache.saveContact(contact,true,false);
            // With a temporary customer id the edit stays local and is not queued.
            if (isTempId(contact.customer)) {
                event.setName(contactTypeName);
                sendUISignal("signal.ViewModel.FINISHED", event);
            } else {
                sendUISignal("signal.ViewModel.FINISHED", event);
                // An edit made offline stays cached with syncState 2 and is not queued here.
                if(NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
                    SyncDataService.getInstance().enqueueContact(contact);
                }
            }
        }
    }

    public void saveWithAddressBook(final ContactV3 contact){
        saveAndSync(contact,true);
    }

    /**
     * Sends an UPDATE for server-known contacts only; syncContact routes temporary ids to
     * createContact instead. The entity holds only the fields that differ from the stored original
     * copy, as returned by UserDefinedEntity.getNeedUpdateData.
     */
    private void updateContact(ContactV3 contact){
        if (contact == null || isTempId(contact.id)) {
            return;
        }
        final String url = getSyncSaveUrl();
        final Event event = new Event();
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("entityType", "Contact");
        map.put("operationType", "UPDATE");
        Map<String,Object> contactMap = UserDefinedEntity.getNeedUpdateData(contact,Utils.getDataHelper().queryOriginContact(contact.id,null));
        contactMap = uploadLogoIfNeeded(contact.id,contactMap);
        if(logoUploadFailed){
            contact.syncErrorCode = 4050;
            contact.syncErrorMsg = NetError.formatError("4050",null);
            contactCache.addContact(contact);

            event.setName(contactTypeName);
            event.setType(contact.syncErrorCode);
            event.setCategory(contact.syncErrorMsg);
            sendUISignal("signal.ViewModel.FAILED", event);
            return;
        }
        // customer is added after the diff, so it is sent even when it has not changed.
        contactMap.put("customer", contact.customer);
        map.put("entity", contactMap);
        String json = Utils.toJson(map);
        final SyncSaveRequest request = new SyncSaveRequest(url);
        request.setReq(json);
        Log.d("ContactSaveViewModel", json);
        request.setTimeout(30);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {
                // On success the server's entity is persisted, and the caller's object is marked
                // synced with syncState 0.
                if (msg.isSucceed()) {
                    Log.d("ContactSaveViewModel", "contact update:true " + contact.name);
                    data = (Map<String,Object>)request.getResp();
                    Utils.getString(data,"mergeFlag");
                    data = Utils.getMap(data,"entity");
                    ContactV3 contactEntity =Utils.parseContact(data);
                    contactCache.persistContact(contactEntity,false);
                    contact.syncState = 0;

                    event.setName(contactTypeName);
                    sendUISignal("signal.ViewModel.FINISHED", event);
                } else if (msg.isFailed()) {
                    Log.d("ContactSaveViewModel", "contact fail update:" + request.getErrorCode() + " " + contact.name);
                    int errorCode = request.getErrorCode();
                    if(errorCode == 0){
                        errorCode = 2;
                    }
                    message = NetError.formatError(errorCode + "", request.getResponseString());
                    contact.syncErrorCode = errorCode;
                    contact.syncErrorMsg = message;
                    contactCache.persistContact(contact,false);

                    event.setName(contactTypeName);
                    event.setType(errorCode);
                    event.setCategory(message);
                    sendUISignal("signal.ViewModel.FAILED", event);
                } else if (msg.isCancelled()) {
                    sendUISignal("signal.ViewModel.CANCELLED", event);
                }
            }
        });
        request.send();
    }

    /**
     * A contact the server already knows (syncState not 1 and id not temporary) is marked
     * syncState 3, cached and queued when online, which leaves the server delete to
     * deleteContactOnServer. Any other contact is passed to the cache with the last flag true and
     * gets an event named Delete, with no server call.
     */
    public void deleteContact(final ContactV3 contact) {
        final Event event = new Event();
        contact.syncErrorCode = 0;
        contact.syncErrorMsg = "";
        contact.syncSaveRetryCount = 0;

        // The FINISHED signal in this branch is sent before the queue attempt, so the UI responds
        // whether or not the network is up.
        if (contact.syncState != 1 && !isTempId(contact.id)) {
            contact.syncState = 3;
            contactCache.saveContact(contact, false,false);

            sendUISignal("signal.ViewModel.FINISHED",event);
            if(NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
                SyncDataService.getInstance().enqueueContact(contact);
            }
        } else {
            contactCache.saveContact(contact,false, true);

            event.setName("Delete");
            sendUISignal("signal.ViewModel.FINISHED", event);
        }
    }

    /**
     * Only the success path calls persistContact with the delete flag; on failure the local row is
     * kept with its error, so the delete stays pending.
     */
    public void deleteContactOnServer(final ContactV3 contact) {
        // Uses the same envelope as create and update, with operationType DELETE and an entity
        // that holds only the id.
        final String url = getSyncSaveUrl();
        final Event event = new Event();
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("entityType", "Contact");
        map.put("operationType", "DELETE");
        Map<String, Object> entityMap = new LinkedHashMap<String, Object>();
        entityMap.put("id", contact.id);
        map.put("entity", entityMap);
        String json = Utils.toJson(map);
        final SyncSaveRequest request = new SyncSaveRequest(url);
        request.setReq(json);
        request.setTimeout(30);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {
                if (msg.isSucceed()) {
                    Log.d("ContactSaveViewModel", "contact delete:true " + contact.name);
                    contactCache.persistContact(contact,true);

                    event.setName(contactTypeName);
                    sendUISignal("signal.ViewModel.FINISHED", event);
                } else if (msg.isFailed()) {
                    Log.d("ContactSaveViewModel", "contact fail delete:" + msg.getErrorCode() + " " + contact.name);
                    // The stored error code comes from the request, and a zero code becomes 2, as
                    // in the other sync calls.
                    int errorCode = request.getErrorCode();
                    if(errorCode == 0){
                        errorCode = 2;
                    }
                    message = NetError.formatError(errorCode+"",request.getResponseString());
                    contact.syncErrorCode = errorCode;
                    contact.syncErrorMsg = message;
                    contactCache.persistContact(contact,false);

                    event.setName(contactTypeName);
                    event.setType(errorCode);
                    event.setCategory(message);
                    sendUISignal("signal.ViewModel.FAILED",event);
                } else if (msg.isCancelled()) {
                    sendUISignal("signal.ViewModel.CANCELLED",event);
                }
            }
        });
        request.send();
    }

    /**
     * Posts a scanned card to the contact REST path. The owner is set to the current user, and the
     * scannedCustomer entry is removed and put back with the value read by Utils.getMap. Unlike
     * the sync calls, this request sets no timeout.
     */
    public void saveScanCard(Map<String, Object> map) {
        String url = getContactUrl();
        SaveRequest request = new SaveRequest(url);

        map.put("owner", Application.getAccountPreferences().getUserId());
        Map<String, Object> scannedCustomerMap = Utils.getMap(map, "scannedCustomer");
        map.remove("scannedCustomer");
        map.put("scannedCustomer", scannedCustomerMap);

        String json = Utils.toJson(map);
        request.setReq(json);
        Log.d("ContactSaveViewModel", json);

        final Event event = new Event();
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {
                if (msg.isSucceed()) {
                    data = (Map<String, Object>) request.getResp();
                    String mergeFlag = Utils.getString(data, "mergeFlag");
                    data = Utils.getMap(data, "entity");
                    // A mergeFlag of "true" in any letter case puts the merged_customer string
                    // into the event category. Any other value leaves the category empty.
                    if ("true".equalsIgnoreCase(mergeFlag)) {
                        event.setCategory(context.getString(R.string.merged_customer));
                    }
                    ContactV3 contactEntity = Utils.parseContact(data);
                    CustomerV3 customerEntity = Utils.parseCustomer(Utils.getMap(data, "customer"));
                    // The returned customer and contact are each saved with privilege 7 when they
                    // parse; a null result is skipped. The contact field may be left null.
                    if (customerEntity != null) {
                        customerEntity.privilege = 7;
                        Utils.getDataHelper().saveCustomerQuick(customerEntity, false);
                    }
                    if (contactEntity != null) {
                        contactEntity.privilege = 7;
                        Utils.getDataHelper().saveContactQuick(contactEntity, false);
                    }
                    ContactSaveViewModel.this.contact = contactEntity;
                    event.setName("saveScanCard");
                    sendUISignal("signal.ViewModel.FINISHED", event);
                    Log.d("ContactSaveViewModel", "saveScanCard:true");
                } else if (msg.isFailed()) {
                    Log.d("ContactSaveViewModel", "saveScanCard:" + request.getErrorCode());
                    message = NetError.formatError(request.getErrorCode() + "", request.getResponseString());
                    event.setName("saveScanCard");
                    sendUISignal("signal.ViewModel.FAILED", event);
                }
            }
        });
        request.send();
    }

    /**
     * Chooses the server call from syncState: 1 creates; 2 creates while the id is temporary and
     * updates otherwise; 3 deletes; any other value sends nothing and signals FINISHED with a null
     * event.
     */
    public void syncContact(ContactV3 contact){
        try {
            if (contact.syncState == 1) {
                createContact(contact);
            } else if (contact.syncState == 2) {
                if (isTempId(contact.id)) {
                    createContact(contact);
                } else {
                    updateContact(contact);
                }
            } else if (contact.syncState == 3) {
                deleteContactOnServer(contact);
            } else {
                sendUISignal("signal.ViewModel.FINISHED", null);
            }
        }catch (Exception e){
            // Only exceptions thrown while the request is built or sent reach this branch. Errors
            // from the server arrive through the request listeners instead.
            sendUISignal("signal.ViewModel.FAILED", null);
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first key of mapDB whose value does not equal mapEdit's value for that
     * key. Keys present only in mapEdit are never checked. For example, {name=A} against {name=A,
     * phone=1} gives false, while {name=A} against {name=B} gives true.
     */
    public boolean hasChanges(Map<String, Object> mapDB, Map<String, Object> mapEdit) {
        boolean result = false;
        for (String key : mapDB.keySet()) {
            if (!mapDB.get(key).equals(mapEdit.get(key))) {
                result = true;
                break;
            }
        }
        return result;
    }

}
