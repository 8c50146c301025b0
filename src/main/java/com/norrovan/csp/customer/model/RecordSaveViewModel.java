/*
 * Turns local edits to work records into cached rows and server sync calls. createRecord,
 * updateRecord and deleteRecord first save the record through RecordCacheViewModel and set its
 * syncState (1 insert, 2 update, 3 delete, 0 synced). They then signal FINISHED at once and, when
 * online, hand the record to SyncDataService. syncByState dispatches on that state to
 * sendNewRecord, pushUpdate or sendDelete, which post to the syncSave endpoint and signal FINISHED
 * or FAILED with an Event carrying the error. Local attachments are uploaded synchronously before
 * a record is sent, and syncRecord discards a pending change.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.data.OriginWorkRecordV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SyncSaveRequest;
import com.norrovan.csp.customer.service.SyncDataService;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.table.DatabaseTableConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordSaveViewModel extends BaseSaveModel {
    /**
     * Reset by each uploadAttachments call before anything else and read right after it by
     * sendNewRecord; it stays false when there are no attachments or the device is offline.
     */
    private boolean uploadFailed;

    private String recordTypeName = OperationType.RECORD.getTypeName();

    private RecordCacheViewModel cacheViewModel;

    public RecordSaveViewModel(Context context) {
        super(context);
        cacheViewModel = new RecordCacheViewModel(context);
    }

    /**
     * Built on every call from the current account's server URL, so a server change in preferences
     * applies to the next request.
     */
    private String getSyncSaveUrl(){
       return Application.getAccountPreferences().getServerUrl() + "/chanjet/customer/business/v2/rest/sync/syncSave";
    }

    private void removeMissingLocalAttachments(List<Map<String, Object>> maps) {
        if(maps==null || maps.size()==0)
            return;

        // Walks backwards so removing index i never shifts an entry not yet checked; with three
        // entries and only the last missing, removing index 2 leaves 0 and 1 in place. Only
        // entries flagged is_local are checked on disk, and a path that throws while being checked
        // is dropped like a missing file.
        for(int i=maps.size()-1; i>=0; i--){
            AttachmentV3 savedAttachment = (AttachmentV3) maps.get(i);
            if(!savedAttachment.is_local)
                continue;

            String savedPath = savedAttachment.localPath;
            try {
                File f = new File(savedPath);
                if(!f.exists()){
                    //本地文件被无视删除了, 那这个附件就不存在啦
                    maps.remove(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                maps.remove(i);
            }
        }
    }

    /**
     * Replaces the map's attachments with trimmed maps after uploading every local one, and works
     * only when the list is non-empty and the device is online; otherwise the map comes back
     * unchanged. The map's id must be a numeric string, because the resulting attachments are
     * written back to the cache under that id.
     */
    private Map<String, Object> uploadAttachments(Map<String, Object> map) {
        List<Map<String, Object>> maps = Utils.getList(map, "attachments");
        ArrayList<AttachmentV3> newAttachments = new ArrayList<AttachmentV3>();
        uploadFailed = false;
        if (maps != null && maps.size() != 0 && NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            UploadViewModel uploadViewModel = new UploadViewModel(context);
            // Only these eight fields of each attachment go to the server; anything else on the
            // attachment object is left out of the payload.
            final String[] KEYS = new String[]{
                    "fileName", "fileDir", "fileType", "size", "width", "height", "category", "extend"
            };
            List<Map<String, Object>> newMapList = new ArrayList<Map<String, Object>>();
            AttachmentV3 att;

            // Entries whose local file is gone are dropped before the loop, so they are neither
            // uploaded, sent nor kept in the cache update.
            removeMissingLocalAttachments(maps);
            for (int i = 0; i < maps.size(); i++){
                AttachmentV3 savedAttachment = (AttachmentV3)maps.get(i);
                att = savedAttachment;
                if (savedAttachment.is_local) {
                    // Audio goes to uploadAudio and every other category to uploadImage; category
                    // must not be null here.
                    if (savedAttachment.category.equals("audio")) {
                        uploadViewModel.uploadAudio((AttachmentV3)savedAttachment);
                    } else {
                        uploadViewModel.uploadImage((AttachmentV3) savedAttachment);
                    }
                    // 等待上传结束
                    try{
                        // Polls every 50 ms until the status leaves NONE, so the calling thread is
                        // held for the whole upload; an UPLOAD_ERROR sets uploadFailed, but the
                        // loop still goes on to the remaining attachments.
                        do {
                            att = uploadViewModel.getAttachment();
                            if (att.uploadStatus != AttachmentV3.UploadStatus.NONE)
                                break;
                            Thread.sleep(50);
                        } while (true);
                        if (att.uploadStatus == AttachmentV3.UploadStatus.UPLOAD_ERROR) {
                            uploadFailed = true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // att is the upload result for a local attachment and the original object for a
                // remote one, so newAttachments mirrors the list with upload outcomes in place.
                newAttachments.add(att);
                Map<String, Object> attMap = Utils.toMap(att);
                Map<String, Object> newMap = new HashMap<String, Object>();
                for (String k : KEYS) {
                    newMap.put(k, attMap.get(k));
                }
                Log.v("AttachDebug", "comment att >> " + Utils.toJson(newMap));
                newMapList.add(newMap);
            }

            map.remove("attachments");
            // If every attachment was dropped, attachments is sent as an explicit null rather than
            // an empty list.
            if(newMapList.size()>0)
                map.put("attachments", newMapList);
            else
                map.put("attachments", null);

            long localId = Long.parseLong(Utils.getString(map, "id"));

            // Writes the post-upload attachment objects back to the cached record with this local
            // id.
            cacheViewModel.updateAttachmentData(localId, newAttachments);
        }
        return map;
    }

    /**
     * Builds the NEW payload; attachments are processed before id is removed because
     * uploadAttachments reads id, and a temporary id is passed on as localId so the server's
     * answer can be matched to the local row.
     */
    private Map<String, Object> toServerMap(WorkRecordV3 record) {
        Map<String, Object> map = record.getMapSendServer();
        uploadAttachments(map);
        map.remove("id");
        if (isTempId(record.id))
            map.put("localId", record.id);
        return map;
    }

    /**
     * Discards a pending local change and returns the record to synced state 0. A pending delete
     * just has its state cleared. Otherwise a saved original, if present, is copied back; with no
     * original the record is saved as given through saveWorkRecordQuick. Storage errors are
     * swallowed, and the customer's last status is refreshed afterwards so it reflects the
     * restored record.
     */
    public void syncRecord(WorkRecordV3 record) {
        if (record == null)
            return;

        if (record.syncState == 3) {
            record.syncState = 0;

            try {
                Utils.getDataHelper().getWorkRecordDao().createOrUpdate(record);
                EventBus.getDefault().post(new DataChangedEvent(record.id,
                        DataHelper.recordTypeName, DataChangedType.MODIFY));
            } catch (Exception e) {
            }
        } else {
            OriginWorkRecordV3 originRecord = Utils.getDataHelper().queryOriginWorkRecord(record.id, null);
            if (originRecord != null) {
                // A JSON round trip converts the stored OriginWorkRecordV3 into a WorkRecordV3
                // carrying the same fields.
                WorkRecordV3 tmpRecord = Utils.fromJson(Utils.toJson(originRecord), WorkRecordV3.class);
                if (tmpRecord != null) {
                    tmpRecord.syncState = 0;
                    try {
                        Utils.getDataHelper().getWorkRecordDao().createOrUpdate(tmpRecord);
                        EventBus.getDefault().post(new DataChangedEvent(tmpRecord.id, DataHelper.recordTypeName, DataChangedType.MODIFY));
                    }catch (Exception e) {
                    }
                }
                record = tmpRecord;
            } else {
                long id = record.customer;
                try {
                    Utils.getDataHelper().saveWorkRecordQuick(record, true);
                } catch (Exception e) {

                }
            }
        }
        // A customer value of 0 has no customer status to refresh, so the refresh is skipped.
        if(record.customer!=0){
            Utils.getDataHelper().refreshCustomerLastStatus(record.customer);
        }
    }

    /**
     * 新增记录
     * 1、缓存记录信息
     * 2、同步服务上传记录信息
     */
    public void createRecord(WorkRecordV3 record, long cid) {
        Event event = new Event();
        // A new record starts with no sync error and zero retries, whatever it carried before.
        record.syncErrorCode =0;
        record.syncErrorMsg="";
        record.syncSaveRetryCount = 0 ;
        record.privilege = 7;
        cacheViewModel.saveRecord(record, cid, true, false);
        // While the customer id is temporary the record is only cached and not queued, and
        // sendNewRecord would refuse it anyway. Other records are queued only after FINISHED is
        // signalled, so the UI never waits on the network.
        if (isTempId(record.customer)) {
            event.setName("Save");
            sendUISignal("signal.ViewModel.FINISHED", event);
        } else {
            sendUISignal("signal.ViewModel.FINISHED", event);
            if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
                SyncDataService.getInstance().enqueueRecord(record);
            }
        }
    }

    /**
     * Moves a new record's local rows to the server id: the WorkRecordV3 row whose id is localId
     * gets the new id, and Comment rows whose relateToID is localId are repointed. For example,
     * localId 7 and server id 1001 turn id=7 into id=1001. Any failure is printed and returns
     * false, possibly after the first update has already applied.
     */
    private boolean updateLocalIdToServerId(WorkRecordV3 record){
        boolean result = false;
        try {
            String s = String.format("update %s set id=%s where id=%s", DatabaseTableConfig.extractTableName(WorkRecordV3.class), record.id, record.localId);
            Utils.getDataHelper().getCustomerDao().executeRawNoArgs(s);

            s = String.format("update %s set relateToID=%s where relateToID=%s", DatabaseTableConfig.extractTableName(Comment.class), record.id, record.localId);
            Utils.getDataHelper().getCustomerDao().executeRawNoArgs(s);

            result = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts a NEW operation for a cached record. A temporary customer id fails at once with no
     * Event. A failed attachment upload stops the send, stores the fixed error code 4040 with its
     * NetError message on the record, caches it and signals FAILED.
     */
    private void sendNewRecord(final WorkRecordV3 record) {

        if (record == null)
            return;

        final String url = getSyncSaveUrl();
        final Event event = new Event();
        if (record != null && isTempId(record.customer)) {
            sendUISignal("signal.ViewModel.FAILED");
        } else {
            Map<String, Object> insertMap = new LinkedHashMap<String, Object>();
            insertMap.put("entityType", "WorkRecord");
            insertMap.put("operationType", "NEW");
            // This call uploads the attachments and sets uploadFailed, so the check below must
            // come after it.
            Map<String, Object> recordMap = toServerMap(record);

            if (uploadFailed) {
                record.syncErrorCode = 4040;
                record.syncErrorMsg = NetError.getMessage(String.valueOf(record.syncErrorCode), null);
                cacheViewModel.cacheRecord(record);
                event.setName(recordTypeName);
                event.setType(record.syncErrorCode);
                event.setCategory(record.syncErrorMsg);
                sendUISignal("signal.ViewModel.FAILED", event);
            } else {
                insertMap.put("entity", recordMap);
                final long tempId = record.id;
                final SyncSaveRequest request = new SyncSaveRequest(url);
                String reqStr = Utils.toJson(insertMap);
                request.setReq(reqStr);
                request.setTimeout(30);

                Log.d("RecordSaveViewModels", reqStr);

                request.setWhenUpdate(new MessageListener() {
                    @Override
                    public void process(Message msg) {
                        if (msg.isSucceed()) {
                            // The server answers with the saved entity, which is read into a fresh
                            // WorkRecordV3 carrying the server id and the localId sent earlier.
                            data = (Map<String, Object>) request.getResp();
                            data = Utils.getMap(data, "entity");

                            WorkRecordV3 resultRecord = new WorkRecordV3();
                            resultRecord.fromServerResult(data);
                            // Renames the local rows first, so the record and its comments already
                            // carry the server id when the server copy is saved.
                            updateLocalIdToServerId(resultRecord);

                            Utils.getDataHelper().saveWorkRecordQuick(resultRecord, false);

                            record.id = resultRecord.id;

                            try {
                                Todo todo = Utils.getDataHelper().queryTodoByWorkRecord(record.id, record.localId, new String[]{"id"});
                                if (todo != null) {
                                    String tblName = DatabaseTableConfig.extractTableName(Todo.class);
                                    String sql = String.format("UPDATE %s set workRecord=%d  where workRecord=%d or workRecord=%d", tblName, record.id, record.id, record.localId);
                                    Utils.getDataHelper().getTodoDao().executeRaw(sql);
                                }
                            }
                            catch (SQLException ex){
                                ex.printStackTrace();
                            }

                            event.setName(recordTypeName);
                            sendUISignal("signal.ViewModel.FINISHED", event);

                            Log.d("RecordSaveViewModels", "record save:true " + record.content);
                        } else if (msg.isFailed()) {
                            Log.d("RecordSaveViewModels", "record fail save:" +
                                    request.getErrorCode() + " " + record.content);

                            // 更新本地记录状态为同步失败
                            int status = request.getErrorCode();
                            // An error code of 0 becomes 2 before the message lookup, so a failure
                            // always stores a nonzero code; code 0 stores 2 with
                            // NetError.getMessage("2", response text).
                            if (status==0) {
                                status = 2;
                            }
                            message = NetError.getMessage(status + "", request.getResponseString());
                            record.syncErrorCode = status; // 重设上传错误码
                            record.syncErrorMsg = message; // 重设错误信息
                            // The record stays cached with the new error code and message rather
                            // than being dropped.
                            cacheViewModel.saveOrDeleteRecord(record, false);

                            event.setName(recordTypeName);
                            event.setType(status);
                            event.setCategory(message);
                            sendUISignal("signal.ViewModel.FAILED", event);
                        }
                    }
                });
                request.send();
            }
        }
    }

    /**
     * 更新记录
     * 1、缓存记录信息
     * 2、同步服务更新记录信息
     */
    public void updateRecord(WorkRecordV3 record, long cid) {
        Event event = new Event();

        // An edit to a synced record (state 0) becomes a pending update; other states keep their
        // value.
        if (record.syncState == 0) {
            record.syncState = 2;
        }

        // A record never sent to the server goes through createRecord. A temporary id left in
        // state 2 is still sent as NEW by syncByState.
        if(record.syncState==1 || isTempId(record.id))
        {
            createRecord(record,  cid);
            return;
        }
        // 本地值为已同步状态时，将原值缓存到原始数据表（撤销编辑时恢复）
        WorkRecordV3 localValue = Utils.getDataHelper().findWorkRecordById(record.id);
        try {
            // Only a stored copy in synced state is snapshotted, so the original from the first
            // edit survives later edits for syncRecord to restore; storage errors here are
            // swallowed.
            if (localValue != null && localValue.syncState == 0)
                Utils.getDataHelper().getOriginWorkRecordDao().createOrUpdate(localValue);
        } catch (Exception e) {
        }

        cacheViewModel.saveRecord(record, cid, true, false);

        event.setName("Update");
        if (isTempId(record.customer)) {
            sendUISignal("signal.ViewModel.FINISHED", event);
        } else {
            sendUISignal("signal.ViewModel.FINISHED", event);
            if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
                SyncDataService.getInstance().enqueueRecord(record);
            }
        }
    }

    /**
     * Unlike toServerMap, keeps id so the update names the existing server record, and stamps
     * owner with the current user id.
     */
    private Map<String, Object> toUpdateMap(WorkRecordV3 workRecord) {
        Map<String, Object> map = workRecord.getMapSendServer();
        map.put("owner", Application.getAccountPreferences().getUserId());
        uploadAttachments(map);
        return map;
    }

    public void pushUpdate(final WorkRecordV3 record) {
        // Only records that already have a server id are updated; a temporary id returns without
        // any signal.
        if (record == null || isTempId(record.id)) {
            return;
        }

        final String url = getSyncSaveUrl();
        final Event event = new Event();
        Map<String, Object> updateMap = new LinkedHashMap<String, Object>();

        updateMap.put("entityType", "WorkRecord");
        updateMap.put("operationType", "UPDATE");
        updateMap.put("entity", toUpdateMap(record));

        String reqStr = Utils.toJson(updateMap);
        final SyncSaveRequest request = new SyncSaveRequest(url);
        request.setReq(reqStr);
        request.setTimeout(30);

        Log.d("RecordSaveViewModels", reqStr);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {
                if (msg.isSucceed()) {
                    Log.d("RecordSaveViewModels", "record update:true " + record.content);

                    data = (Map<String, Object>) request.getResp();
                    data = Utils.getMap(data, "entity");


                    // The cache is refreshed from the server's copy of the entity, not from the
                    // local record that was sent.
                    WorkRecordV3 rr = new WorkRecordV3();
                    rr.fromServerResult(data);

                    cacheViewModel.saveOrDeleteRecord(rr, false);

                    event.setName(recordTypeName);
                    sendUISignal("signal.ViewModel.FINISHED", event);
                } else if (msg.isFailed()) {
                    Log.d("RecordSaveViewModels", "record fail update:" +
                            request.getErrorCode() + " " + record.content);

                    // 更新本地记录状态为同步失败
                    int status = request.getErrorCode();
                    // Same 0-to-2 mapping as for a new record, so the stored error code is never
                    // 0.
                    if (status == 0) {
                        status = 2;
                    }
                    message = NetError.getMessage(status + "", request.getResponseString());
                    record.syncErrorCode = status; // 重设上传错误码
                    record.syncErrorMsg = message; // 重设错误信息
                    cacheViewModel.saveOrDeleteRecord(record, false);

                    event.setName(recordTypeName);
                    event.setType(status);
                    event.setCategory(message);
                    sendUISignal("signal.ViewModel.FAILED", event);
                }
            }
        });
        request.send();
    }

    public void deleteRecord(WorkRecordV3 record, long cid) {
        Event event = new Event();
        if(record.syncState==1 || isTempId(record.id))
        {
            // 同步状态为INSERT或是临时ID,直接删除本地记录
            cacheViewModel.saveRecord(record, cid, false, true);

            event.setName("Delete");
            sendUISignal("signal.ViewModel.FINISHED", event);

            return;
        }

        // 更新同步状态为DELETE
        record.syncState = 3;
        // The record is kept in state 3 until sendDelete succeeds, so syncRecord can still undo a
        // delete that has not been sent.
        cacheViewModel.saveRecord(record, cid, false, false);

        sendUISignal("signal.ViewModel.FINISHED", event);
        if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            SyncDataService.getInstance().enqueueRecord(record);
        }
    }

    /**
     * Sends only the record id as a DELETE. On success the cached record is removed; on failure it
     * stays in state 3 with the error code and message set.
     */
    public void sendDelete(final WorkRecordV3 record) {

        final String url = getSyncSaveUrl();
        final Event event = new Event();
        Map<String, Object> deleteMap = new LinkedHashMap<String, Object>();
        deleteMap.put("entityType", "WorkRecord");
        deleteMap.put("operationType", "DELETE");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", record.id);

        deleteMap.put("entity", m);

        final SyncSaveRequest request = new SyncSaveRequest(url);
        request.setReq(Utils.toJson(deleteMap));
        request.setTimeout(30);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {
                if (msg.isSucceed()) {
                    Log.d("RecordSaveViewModels", "record delete:true " + record.content);


                    // 服务端删除了就删除本地记录
                    cacheViewModel.saveOrDeleteRecord(record, true);

                    event.setName(recordTypeName);

                    sendUISignal("signal.ViewModel.FINISHED", event);
                } else if (msg.isFailed()) {
                    Log.d("RecordSaveViewModels", "record fail delete:" +
                            msg.getErrorCode() + " " + record.content);

                    int status = request.getErrorCode();
                    if (status == 0) {
                        status = 2;
                    }
                    message = NetError.getMessage(status + "", request.getResponseString());
                    record.syncErrorCode = status; // 重设上传错误码
                    record.syncErrorMsg = message; // 重设错误信息
                    cacheViewModel.saveOrDeleteRecord(record, false);

                    event.setName(recordTypeName);
                    event.setType(status);
                    event.setCategory(message);
                    sendUISignal("signal.ViewModel.FAILED", event);
                }
            }
        });
        request.send();

    }

    /**
     * Entry point for queued sync: state 1, or state 2 with a temporary id, goes to sendNewRecord,
     * state 2 to pushUpdate, state 3 to sendDelete, and anything else only signals FINISHED. An
     * exception thrown before sending, such as a non-numeric id in uploadAttachments, becomes
     * FAILED with a null event; later failures come through the request listeners.
     */
    public void syncByState(WorkRecordV3 record) {

        try {
            int state = record.syncState;

            if (state == 1) {
                sendNewRecord(record);
            } else if (state == 2) {
                if (isTempId(record.id)) {
                    sendNewRecord(record);
                    return;
                }

                pushUpdate(record);
            } else if (state == 3) {
                sendDelete(record);
            } else {
                sendUISignal("signal.ViewModel.FINISHED", null);
            }
        } catch (Exception ex) {
            sendUISignal("signal.ViewModel.FAILED", null);
            ex.printStackTrace();
        }

    }


}
