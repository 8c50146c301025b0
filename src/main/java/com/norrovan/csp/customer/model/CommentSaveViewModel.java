/*
 * Saves a new comment to the local cache and submits it to the server's sync-save endpoint,
 * uploading any local attachments first. save runs on a shared executor and caches the comment in
 * every branch. It calls submitComment only when the related record already has a server id and
 * the network is connected; otherwise it sets an error code and signals failure. submitComment
 * builds a NEW Comment request and blocks while attachments upload. On the response it either
 * replaces the temporary local id with the server id in the cache, or stores the error code and
 * message on the cached comment. uploadFailed is written while the params are built and read right
 * after, so the two steps must stay in that order.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SyncSaveRequest;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存评论操作
 */
public class CommentSaveViewModel extends BaseSaveModel {

    /**
     * Used as the event name on every signal sent from submitComment.
     */
    private final String typeName = OperationType.COMMENT.getTypeName();
    private final CommentCacheViewModel cacheModel;
    /** 上传附件是否失败 */
    private boolean uploadFailed = false;


    public CommentSaveViewModel(Context context) {
        super(context);
        cacheModel = new CommentCacheViewModel(context);

    }

    private String getSyncSaveUrl() {
        // Read on each call, so the endpoint always follows the current account preferences'
        // server URL.
        return Application.getAccountPreferences().getServerUrl() + "/chanjet/customer/business/v2/rest/sync/syncSave";
    }

    private Map<String, Object> buildCommentParams(Comment comment) {
        // Round-trips the comment through JSON to get a generic map, so the five fields are taken
        // by their serialized names. If fromJson yields null, none of them are copied.
        Map<String, Object> oldMap = Utils.fromJson(Utils.toJson(comment), Map.class);
        Map<String, Object> map = new HashMap<>();

        // Fields missing from the serialized comment are still put into the request, with null
        // values.
        String[] fields = {"id", "commentTime", "relateToID", "relateToType", "replyId"};
        if (oldMap != null) {
            for (String field : fields) {
                Object value = oldMap.get(field);
                map.put(field, value);
            }
        }

        // An empty content is left out of the request entirely instead of being sent as an empty
        // value.
        if (Utils.isNotEmpty(comment.content)) {
            map.put("content", comment.content);
        }


        // attachmentData holds a JSON array, which is parsed into a list of maps so
        // uploadAttachments can read each entry.
        if (!TextUtils.isEmpty(comment.attachmentData)) {
            List attachments = Utils.fromJsonList(comment.attachmentData, Map.class);
            map.put("attachments", attachments);
        }

        //创建评论上传本地附件
        uploadFailed = false;//重置标志
        // This must run before the id is removed, because uploadAttachments reads id from the map
        // to update the cached attachments. It replaces the attachments entry in place, so its
        // return value is not needed here.
        uploadAttachments(map);
        //去掉id，本地临时id以localId提交
        map.remove("id");
        if (isTempId(comment.id)) {
            // A temporary id is sent as localId. The server's reply can then carry both ids, which
            // the success callback uses to replace the cached temp record.
            map.put("localId", comment.id);
        }
        return map;
    }

    /**
     * 同步上传本地附件，并用上传结果替换map中的attachments字段
     */
    private Map<String, Object> uploadAttachments(Map<String, Object> map) {
        List<Map<String, Object>> attachmentList = Utils.getMapList(map, "attachments");
        ArrayList<AttachmentV3> attachmentsUploaded = new ArrayList<>();
        uploadFailed = false;
        // Uploads happen only when there is at least one attachment and the device is connected.
        // Otherwise the map keeps the raw attachment maps parsed from attachmentData.
        if (attachmentList != null && attachmentList.size() != 0
                && NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            boolean hasLocalAttachment = false;
            // One upload model serves all attachments in turn, and its current attachment is
            // polled after each upload starts.
            UploadViewModel uploadModel = new UploadViewModel(context);
            String[] fields = {"fileName", "fileDir", "fileType", "size", "width", "height", "category"
                    , "extend"};
            List<Map<String, Object>> attachments = new ArrayList<>();
            for (int i = 0; i < attachmentList.size(); i++) {
                AttachmentV3 attachment = Utils.toAttachment(attachmentList.get(i));
                // Only attachments marked local are uploaded; the others go straight to field
                // filtering with their existing values.
                if (attachment.is_local) {//处理新增评论的本地附件上传
                    hasLocalAttachment = true;
                    // Only the category "audio" takes the audio upload; every other category goes
                    // through the image upload.
                    if (attachment.category.equals("audio")) {
                        uploadModel.uploadAudio(attachment);
                    } else {
                        uploadModel.uploadImage(attachment);
                    }
                    try {
                        // Polls every 50 ms and leaves the loop only when the status moves off
                        // NONE. The calling thread therefore blocks for the whole upload.
                        do {
                            attachment = uploadModel.getAttachment();
                            if (attachment.uploadStatus == AttachmentV3.UploadStatus.NONE) {//休眠让线程等待附件上传结束
                                Thread.sleep(50);
                            }
                        } while (attachment.uploadStatus == AttachmentV3.UploadStatus.NONE);
                        // The flag is set on any error and never cleared by a later success, so
                        // one failed attachment fails the whole comment.
                        if (attachment.uploadStatus == AttachmentV3.UploadStatus.UPLOAD_ERROR)
                            uploadFailed = true;
                    } catch (Exception e) {
                        // An exception here, such as an interrupt during sleep, is only logged.
                        // The attachment is still added with whatever status it last had.
                        e.printStackTrace();
                    }
                }
                // The full objects go to the cache update, while the request gets only the eight
                // whitelisted fields of each attachment.
                attachmentsUploaded.add(attachment);
                Map<String, Object> values = Utils.toMap(attachment);
                Map<String, Object> attachmentMap = new HashMap<>();
                for (String field : fields) {
                    Object object = values.get(field);
                    attachmentMap.put(field, object);
                }
                attachments.add(attachmentMap);
            }
            // Replaces the parsed attachment maps with the filtered ones, which hold the
            // post-upload values.
            map.remove("attachments");
            if (attachments.size() > 0) {
                map.put("attachments", attachments);
            } else {
                map.put("attachments", null);
            }
            //此处是保持上传的附件与评论字段attachmentData中的附件信息同步
            if (hasLocalAttachment)
                cacheModel.updateAttachments(Long.parseLong(Utils.getString(map, "id")),
                        attachmentsUploaded);
        }
        return map;
    }

    /**
     * Work runs on Utils.executor, so the blocking attachment upload and the network call stay off
     * the caller's thread. Each of the three branches writes the comment to the cache, and only
     * the last one submits it.
     */
    public void save(final Comment comment) {
        Utils.executor.execute(new Runnable() {
            @Override
            public void run() {
                Event event = new Event();
                //关联记录仍是本地临时id
                if (isTempId(comment.relateToID)) {
                    // A related record that still has a temporary id cannot be referenced on the
                    // server, so the comment is only cached, with this error code recorded on it.
                    comment.syncErrorCode = 4060;
                    event.setName("Save comment");
                    event.setType(comment.syncErrorCode);
                    message = context.getString(R.string.no_net_error);
                    sendUISignal("signal.ViewModel.FAILED", event);
                    cacheModel.saveComment(comment, comment.relateToID, false);
                } else if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
                    comment.syncErrorCode = 2;
                    event.setType(comment.syncErrorCode);
                    message = context.getString(R.string.no_net_error);
                    sendUISignal("signal.ViewModel.FAILED", event);
                    cacheModel.saveComment(comment, comment.relateToID, false);
                } else {
                    // The comment is cached before the request, so it survives a failed
                    // submission; failure paths later rewrite the same comment with its error
                    // code.
                    cacheModel.saveComment(comment, comment.relateToID, false);
                    submitComment(comment);
                }
            }
        });

    }


    /**
     * 提交评论到服务端
     */
    public void submitComment(final Comment comment) {
        // This method is public and can run without save, so it repeats the temporary-id and
        // connectivity checks.
        String url = getSyncSaveUrl();

        final Event event = new Event();
        if (isTempId(comment.relateToID)) {//关联记录尚未同步
            sendUISignal("signal.ViewModel.FAILED");
            message = "未同步到工作记录不能发表评论！";
        } else if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {//无网络
            // Offline, the error code and the no-network text are stored on the cached comment, so
            // the failure can be shown later.
            comment.syncErrorCode = 500;
            comment.syncErrorMsg = context.getString(R.string.no_net_error);
            cacheModel.saveRelatedComment(comment);
            event.setName(typeName);
            event.setType(comment.syncErrorCode);
            event.setCategory(comment.syncErrorMsg);
            sendUISignal("signal.ViewModel.FAILED", event);
            message = comment.syncErrorMsg;
        } else {
            // LinkedHashMap keeps entityType, operationType and entity in that order in the
            // serialized JSON.
            Map<String, Object> req = new LinkedHashMap<>();
            Map<String, Object> entity;
            req.put("entityType", "Comment");
            req.put("operationType", "NEW");
            // Blocks until every local attachment upload finishes, and sets uploadFailed as a side
            // effect.
            entity = buildCommentParams(comment);
            if (uploadFailed) {//上传附件失败
                // After a failed upload no request is sent. The comment is cached with this code,
                // and its message is looked up from NetError.
                comment.syncErrorCode = 4040;
                comment.syncErrorMsg = NetError.getErrorMessage(comment.syncErrorCode + "", null);
                cacheModel.saveRelatedComment(comment);
                event.setName(typeName);
                event.setType(comment.syncErrorCode);
                event.setCategory(comment.syncErrorMsg);
                message = comment.syncErrorMsg;
                sendUISignal("signal.ViewModel.FAILED", event);
            } else {
                req.put("entity", entity);

                //调用数据服务保存评论
                final SyncSaveRequest request = new SyncSaveRequest(url);
                String json = Utils.toJson(req);
                request.setReq(json);
                Log.d("CommentSaveViewModel", json);
                // On success, the response's entity map becomes a Comment. On failure, the
                // request's error code and response text become the comment's error state.
                request.setWhenUpdate(new MessageListener() {
                    @Override
                    public void process(Message message) {
                        if (message.isSucceed()) {
                            // data is a field inherited from the base model, so the parsed entity
                            // stays available after the callback.
                            data = (Map<String, Object>) request.getResp();
                            data = Utils.getMap(data, "entity");
                            Comment saved = Utils.toComment(data);
                            if (saved != null) {
                                //更新本地id和服务端id
                                if (saved.localId != saved.id) {
                                    // When the server id differs from the temporary one, the temp
                                    // record is removed before the server copy is saved, so the
                                    // cache does not hold two copies of the comment.
                                    cacheModel.removeComment(saved.localId, saved.id);
                                }
                                cacheModel.saveComment(saved, saved.relateToID, false);
                                // Updates the caller's object as well, so it refers to the server
                                // id from now on.
                                comment.id = saved.id;
                            }
                            event.setName(typeName);
                            sendUISignal("signal.ViewModel.FINISHED", event);
                            Log.d("CommentSaveViewModel", "comment save:true " + comment.content);
                        } else if (message.isFailed()) {
                            Log.d("CommentSaveViewModel",
                                    "comment fail save:" + request.getErrorCode() + " " + comment.content);
                            //保存过程中调用接口出错
                            int code = request.getErrorCode();
                            // A zero error code is replaced with 2, the same code save uses when
                            // offline, before the message is looked up.
                            if (code == 0) {
                                code = 2;
                            }
                            // The outer class is named explicitly because the callback parameter
                            // named message hides the model's message field.
                            CommentSaveViewModel.this.message = NetError.getErrorMessage(code + "", request.getResponseString());
                            comment.syncErrorCode = code;
                            comment.syncErrorMsg = CommentSaveViewModel.this.message;
                            cacheModel.saveRelatedComment(comment);
                            event.setName(typeName);
                            event.setType(code);
                            event.setCategory(CommentSaveViewModel.this.message);
                            sendUISignal("signal.ViewModel.FAILED", event);
                        }
                    }
                });
                request.send();
            }
        }
    }

    /**
     * 查询关联工作记录相关的所有评论
     */
    public List<Comment> queryComments(long relateToID) {
        // Returns every comment of the related record, unpaged and oldest first by commentTime.
        // Returns null if the query throws.
        List<Comment> comments = null;
        try {
            QueryBuilder<Comment, Long> builder = Utils.getDataHelper().getCommentDao().queryBuilder();
            Where where = builder.where();
            where.eq("relateToID", relateToID);
            builder.setWhere(where);
            builder.orderBy("commentTime", true);
            comments = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comments;
    }
}
