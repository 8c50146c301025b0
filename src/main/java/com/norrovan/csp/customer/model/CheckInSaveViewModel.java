/*
 * Saves, deletes and syncs check-in records. Local writes go through the ORMLite check-in DAO, and
 * each one is announced on EventBus as a DataChangedEvent; when the network is connected, the
 * record is also queued on SyncDataService. syncNew and syncDelete send the record to the server's
 * syncSave endpoint and, on the reply, update or remove the local row and send a FINISHED, FAILED
 * or CANCELLED UI signal. Before sending, syncNew uploads local attachment files and blocks its
 * thread until each upload reports a status. Rows with syncState 3 are held back for deletion, and
 * toggleSyncState returns them to state 0.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SyncSaveRequest;
import com.norrovan.csp.customer.service.SyncDataService;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.utils.geohash.GeoHash;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckInSaveViewModel extends BaseSaveModel {

    /**
     * Reset at the start of each uploadAttachments call and set when any attachment upload ends in
     * UPLOAD_ERROR.
     */
    private boolean uploadFailed;

    public CheckInSaveViewModel(Context context) {
        super(context);
    }

    /**
     * Both syncNew and syncDelete post to this one URL and tell the server which operation they
     * want through operationType.
     */
    private String buildSyncUrl() {
        return Application.getAccountPreferences().getServerUrl() + "/norrovan/customer/business/v2/rest"
                + "/sync/syncSave";
    }

    /**
     * 保存本地、等待同步
     */
    public boolean saveAndSync(CheckIn data) {
        // The error fields and retry count are cleared so that an earlier failed sync does not
        // carry over to the record being saved again.
        data.syncErrorCode = 0;
        data.syncErrorMsg = "";
        data.syncSaveRetryCount = 0;
        data.privilege = 7;
        data.syncState = 1;
        // When both the note and the remark are empty, the remark gets one of three fixed tips, so
        // the record is never saved with both blank.
        if (TextUtils.isEmpty(data.coordinateNote) && TextUtils.isEmpty(data.remark)) {
            data.remark = randomTip();
        }

        // The local save always happens, even offline; the return value reports only this local
        // write, not the queuing.
        boolean rc = saveLocal(data);

        if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            SyncDataService.getInstance().enqueueCheckIn(data);
        }

        return rc;
    }

    /**
     * Records with a temporary id are deleted outright and post DELETE twice, once here and once
     * in deleteLocal. Records the server already knows are marked syncState 3 and updated, posting
     * MODIFY and then DELETE, so the server-side delete can be synced later.
     */
    public boolean deleteOrUpdate(CheckIn data) {
        boolean rc = false;
        if (isTempId(data.id)) {
            // 未同步到服务器过
            rc = deleteLocal(data);
            EventBus.getDefault().post(
                    new DataChangedEvent(data.id, OperationType.CHECKIN.getTypeName(),
                            DataChangedType.DELETE));
        } else {
            // 已经同步到服务器过
            data.syncState = 3;

            rc = updateLocal(data);
            EventBus.getDefault().post(
                    new DataChangedEvent(data.id, OperationType.CHECKIN.getTypeName(),
                            DataChangedType.DELETE));

            if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
                SyncDataService.getInstance().enqueueCheckIn(data);
            }
        }

        return rc;
    }

    private String randomTip() {
        String[] tips = new String[]{
                "怎么没有位置信息呢？记得下次要签上呦。",
                "网络太差了，获取不到位置信息，唉。",
                "怎么有没有位置信息呢？小心被老板批评呀！"
        };
        // Math.random() is in [0,1), so times 3 it truncates to 0, 1 or 2 and always indexes the
        // three-entry array.
        int rand = (int) (Math.random() * 3);
        return tips[rand];
    }

    /**
     * createOrUpdate inserts or replaces the row by id and then posts ADD. When the check-in has a
     * note and a customer, the note, the coordinates and an 8-character geohash are copied onto
     * that customer row. Any exception returns false, even if the ADD event was already posted.
     */
    private boolean saveLocal(CheckIn checkIn) {
        boolean rc = false;
        try {
            //保存
            Dao<CheckIn, Long> dao = Utils.getDbHelper().getCheckInDao();
            dao.createOrUpdate(checkIn);
            EventBus.getDefault().post(
                    new DataChangedEvent(checkIn.id, OperationType.CHECKIN.getTypeName(),
                            DataChangedType.ADD));

            //更新地理位置
            if (!TextUtils.isEmpty(checkIn.coordinateNote) && checkIn.customerId != 0) {
                String tableName = DatabaseTableConfig.extractTableName(CustomerV3.class);
                String gh = GeoHash.geoHashStringWithCharacterPrecision(checkIn.latitude, checkIn.longitude, 8);
                // quotes are doubled so the note stays inside the SQL string literal
                String sql = "update " + tableName + " set coordinateNote='" + checkIn.coordinateNote.replace("'", "''") + "'"
                        + ",longitude=" + checkIn.longitude + ",latitude=" + checkIn.latitude + ",geoHash='" + gh
                        + "' where id=" + checkIn.customerId;

                Utils.getDbHelper().getCheckInDao().executeRawNoArgs(sql);
            }
            rc = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * Updates the row matched by id and posts MODIFY; it returns false and posts nothing if the
     * update throws.
     */
    private boolean updateLocal(CheckIn checkIn) {
        boolean rc = false;
        try {
            Dao<CheckIn, Long> dao = Utils.getDbHelper().getCheckInDao();
            dao.update(checkIn);
            EventBus.getDefault().post(
                    new DataChangedEvent(checkIn.id, OperationType.CHECKIN.getTypeName(),
                            DataChangedType.MODIFY));
            rc = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * Deletes the row matched by the record and posts DELETE; it returns false and posts nothing
     * if the delete throws.
     */
    private boolean deleteLocal(CheckIn checkIn) {
        boolean rc = false;
        try {
            Dao<CheckIn, Long> dao = Utils.getDbHelper().getCheckInDao();
            dao.delete(checkIn);
            EventBus.getDefault().post(
                    new DataChangedEvent(checkIn.id, OperationType.CHECKIN.getTypeName(),
                            DataChangedType.DELETE));
            rc = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * 若本地缓存附件文件被删除，删除无效的附件记录
     */
    private void removeMissingFiles(List<AttachmentV3> attachments) {
        // Edits the given list in place; an empty or null list is left as it is.
        if (attachments == null || attachments.size() == 0) {
            return;
        }

        // The loop walks backwards so that removing index i does not shift entries it has not yet
        // visited; a local attachment is dropped when its file is missing or the check throws, and
        // a remote one is always kept.
        for (int i = attachments.size() - 1; i >= 0; i--) {
            AttachmentV3 att = attachments.get(i);
            if (att.is_local) {
                String localPath = att.localPath;
                try {
                    File file = new File(localPath);
                    if (!file.exists()) {
                        attachments.remove(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    attachments.remove(i);
                }
            }
        }
    }

    /**
     * Returns the record unchanged when it has no attachments or the device is offline. Otherwise
     * it drops attachments whose local files are gone and uploads each remaining local one through
     * a single UploadViewModel. Each result replaces the original, while remote attachments pass
     * through as they are. The updated list is then written to the local row.
     */
    private CheckIn uploadAttachments(CheckIn data) {
        ArrayList<AttachmentV3> atts = data.getAttachments();
        List<AttachmentV3> newAtts = new ArrayList<AttachmentV3>();

        this.uploadFailed = false;

        if (atts == null || atts.size() == 0) {
            return data;
        }

        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            return data;
        }

        UploadViewModel uploadModel = new UploadViewModel(this.context);
        removeMissingFiles(atts);
        for (int i = 0; i < atts.size(); i++) {
            AttachmentV3 att = atts.get(i);
            if (att.is_local) {
                // Only the category "audio" goes to uploadAudio; every other category is uploaded
                // as an image.
                if (att.category.equals("audio")) {
                    uploadModel.uploadAudio(att);
                } else {
                    uploadModel.uploadImage(att);
                }

                try {
                    // The loop polls every 50 ms and has no time limit; it ends only when the
                    // upload status leaves NONE, and it blocks whichever thread called syncNew.
                    while (true) {
                        att = uploadModel.getAttachment();
                        if (att.uploadStatus != AttachmentV3.UploadStatus.NONE) {
                            break;
                        }
                        Thread.sleep(50);
                    }

                    if (att.uploadStatus == AttachmentV3.UploadStatus.UPLOAD_ERROR) {
                        this.uploadFailed = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            newAtts.add(att);
        }
        // The stored list is replaced with the attachment objects returned by the upload model,
        // not the ones the record held before.
        data.clearAttachments();
        data.addAttachment(newAtts);
        updateLocal(data);
        return data;
    }

    /**
     * A null record fails at once. Otherwise the attachments are uploaded and a NEW request is
     * sent with the record's server map as the entity. On success the entity in the reply replaces
     * the local row. On failure the error code and message are stored on the record and written
     * locally.
     */
    public void syncNew(final CheckIn data) {
        if (data == null) {
            sendUISignal("signal.ViewModel.FAILED");
            return;
        }

        // The return value can be ignored because uploadAttachments changes and returns the same
        // record object.
        uploadAttachments(data);
        String url = buildSyncUrl();
        Map<String, Object> requestData = new LinkedHashMap<String, Object>();

        requestData.put("entityType", "Checkin");
        requestData.put("operationType", "NEW");

        Map<String, Object> entity = data.getMapSendServer();

        requestData.put("entity", entity);

        final SyncSaveRequest request = new SyncSaveRequest(url);
        request.setReq(Utils.toJson(requestData));
        request.setTimeout(30);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    CheckInSaveViewModel.this.data = (Map<String, Object>) request.getResp();
                    CheckInSaveViewModel.this.data = Utils.getMap(CheckInSaveViewModel.this.data, "entity");

                    CheckIn activity1 = new CheckIn();
                    activity1.fromServerResult(CheckInSaveViewModel.this.data);

                    try {

                        String tableName = DatabaseTableConfig.extractTableName(CheckIn.class);
                        // Moves the row from its local id to the server id; for example, a reply
                        // with localId 5 and id 900 changes the row id from 5 to 900, so the
                        // updateLocal that follows, which matches by id, finds the row.
                        String sql = String.format("update %s set id=%s where id=%s", tableName, activity1.id, activity1.localId);
                        Utils.getDbHelper().getCheckInDao().executeRaw(sql);

                        //更新本地同步状态
                        updateLocal(activity1);

                        sendUISignal("signal.ViewModel.FINISHED");
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendUISignal("signal.ViewModel.FAILED");
                    }
                } else if (message.isFailed()) {
                    int errorCode = request.getErrorCode();

                    // A zero error code is replaced by 2 before the message lookup, so a failed
                    // sync never stores syncErrorCode 0.
                    if (errorCode == 0) {
                        errorCode = 2;
                    }
                    CheckInSaveViewModel.this.message = NetError.getErrorMessage("" + errorCode, request.getResponseString());

                    //更新同步失败
                    data.syncErrorCode = errorCode;
                    data.syncErrorMsg = CheckInSaveViewModel.this.message;
                    updateLocal(data);
                    sendUISignal("signal.ViewModel.FAILED");
                } else if (message.isCancelled()) {
                    sendUISignal("signal.ViewModel.CANCELLED");
                }
            }
        });
        request.send();
    }

    /**
     * Sends only the record id with operationType DELETE. On success it removes the local row with
     * raw SQL and posts no EventBus event. A failure is handled the same way as in syncNew.
     */
    public void syncDelete(final CheckIn data) {
        String url = buildSyncUrl();
        Map<String, Object> requestData = new LinkedHashMap<String, Object>();

        requestData.put("entityType", "Checkin");
        requestData.put("operationType", "DELETE");

        Map<String, Object> entity = new LinkedHashMap<String, Object>();
        entity.put("id", data.id);
        requestData.put("entity", entity);

        String req = Utils.toJson(requestData);

        final SyncSaveRequest request = new SyncSaveRequest(url);
        request.setReq(req);
        request.setTimeout(30);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    try {
                        String tableName = DatabaseTableConfig.extractTableName(CheckIn.class);
                        String sql = String.format("delete from %s where id=%s", tableName, data.id);
                        Utils.getDbHelper().getCheckInDao().executeRaw(sql);

                        sendUISignal("signal.ViewModel.FINISHED");
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendUISignal("signal.ViewModel.FAILED");
                    }
                } else if (message.isFailed()) {
                    int errorCode = request.getErrorCode();

                    if (errorCode == 0) {
                        errorCode = 2;
                    }
                    CheckInSaveViewModel.this.message = NetError.getErrorMessage("" + errorCode, request.getResponseString());

                    //更新同步失败
                    data.syncErrorCode = errorCode;
                    data.syncErrorMsg = CheckInSaveViewModel.this.message;
                    updateLocal(data);
                    sendUISignal("signal.ViewModel.FAILED");
                } else if (message.isCancelled()) {
                    sendUISignal("signal.ViewModel.CANCELLED");
                }
            }
        });
        request.send();
    }

    /**
     * A row marked 3 goes back to state 0, undoing the pending delete, and any other state deletes
     * the local row. A MODIFY event is posted in both cases, after the one from updateLocal or
     * deleteLocal, and an unknown id does nothing.
     */
    public void toggleSyncState(long id) {
        CheckIn checkIn = Utils.getDbHelper().getCheckIn(id);
        if (checkIn != null) {
            if (checkIn.syncState == 3) {
                checkIn.syncState = 0;
                updateLocal(checkIn);
            } else {
                deleteLocal(checkIn);
            }

            EventBus.getDefault().post(
                    new DataChangedEvent(checkIn.id, OperationType.CHECKIN.getTypeName(),
                            DataChangedType.MODIFY));
        }
    }


}
