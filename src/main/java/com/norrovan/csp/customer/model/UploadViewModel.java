/*
 * Uploads image, audio and contact-logo files to the portal host and reports each result to the UI
 * as "signal.ViewModel.FINISHED" or "signal.ViewModel.FAILED". Each upload first checks
 * connectivity, then builds an AttachmentRequest for a fixed path and registers a listener. That
 * listener adds the local file when the request is sending. When the request completes, the
 * listener either copies the response map into the attachment or stores errorMsg. Image and audio
 * uploads share the attachment field, and their callbacks repoint it to their own argument before
 * writing to it. Contact-logo uploads report through logoUrl and uploadState instead.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.core.HTTPRequest;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.AttachmentRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.io.File;
import java.util.Map;

public class UploadViewModel extends OnceViewModel {
    AttachmentV3 attachment;
    /**
     * Holds 0 while a contact-logo upload is pending, 1 after success and 2 after failure; it is
     * volatile so a thread polling it sees writes made in the callback.
     */
    public volatile int uploadState;

    public AttachmentV3 getAttachment() {
        return attachment;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Stays empty until a contact-logo upload succeeds.
     */
    private String logoUrl = "";
    private Context context;
    public UploadViewModel(Context context) {
        this.context = context;
    }

    String errorMsg;
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Each path is appended to the portal host read from the account preferences when the upload
     * starts.
     */
    private String attachmentUploadPath = "/chanjet/customer/business/v2/rest/workrecord/attamentUpload";
    private String imageUploadPath = "/chanjet/customer/business/v2/rest/workrecord/attamentUpload/image";
    private String audioUploadPath = "/chanjet/customer/business/v2/rest/workrecord/attamentUpload/audio";
    private String contactLogoUploadPath = "/chanjet/customer/business/v2/rest/contact/headPicture";

    /**
     * Set only by AttachmentUploadListener when its request completes.
     */
    boolean finished = false;
    /**
     * Fails fast when there is no network or the attachment is null: it sends FAILED without
     * creating a request. Only the no-network case sets errorMsg.
     */
    public void uploadImage(final AttachmentV3 attachmentV3) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            setErrorMsg(context.getString(R.string.no_net_error));
            sendUISignal("signal.ViewModel.FAILED");
            return;
        }
        if (attachmentV3 == null) {
            sendUISignal("signal.ViewModel.FAILED");
            return;
        }
        // Clears any earlier DONE or ERROR status; the callback later sets UPLOAD_DONE or
        // UPLOAD_ERROR.
        attachmentV3.uploadStatus = AttachmentV3.UploadStatus.NONE;

        // The callbacks below point this field back at their own argument before writing their
        // result, so an overlapping upload does not receive this one's result.
        attachment = attachmentV3;
        String portalHost = Application.getAccountPreferences().getPortalHost();
        final AttachmentRequest request = new AttachmentRequest(portalHost + imageUploadPath);
        request.setTimeout(60);
        request.setRequestMethod(1);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    // Repointed before fillImageAttachment, because that method writes through the
                    // attachment field rather than through its argument.
                    attachment = attachmentV3;
                    final Map resp = (Map) request.getResp();
                    if (resp != null) {
                        // A response without "height" still signals FINISHED, but the status stays
                        // NONE because fillImageAttachment is skipped.
                        if (resp.containsKey("height")) {
                            fillImageAttachment(resp);
                        }
                        Log.d("UploadViewModel", "jdoe attachment logo good " + attachmentV3.localPath);
                        sendUISignal("signal.ViewModel.FINISHED");
                    } else {
                        // A succeeded message with a null response is reported as FAILED, with
                        // "500" as the code for building the message.
                        errorMsg = NetError.getErrorMessage(500+"", request.getResponseString());
                        attachment.uploadStatus = AttachmentV3.UploadStatus.UPLOAD_ERROR;
                        Log.d("UploadViewModel", "jdoe attachment send bad " + 500 + "*" + errorMsg + "*" + attachmentV3.localPath);
                        sendUISignal("signal.ViewModel.FAILED");
                    }
                } else if (message.isFailed()) {
                    int code = request.getErrorCode();
                    errorMsg = NetError.getErrorMessage(code+"", request.getResponseString());
                    attachment = attachmentV3;
                    attachment.uploadStatus = AttachmentV3.UploadStatus.UPLOAD_ERROR;
                    Log.d("UploadViewModel","jdoe attachment send bad " + code + "*" + errorMsg + "*" + attachmentV3.localPath);
                    sendUISignal("signal.ViewModel.FAILED");
                } else if (message.isSending()) {
                    // This local variable shadows the outer request; the file part goes onto the
                    // HTTPRequest carried by the sending message, under the field name "file1".
                    HTTPRequest request = message.getRequest();
                    String localPath = attachmentV3.localPath;
                    if (!TextUtils.isEmpty(localPath)) {
                        File file = new File(localPath);
                        if (file.exists()) {
                            request.addFile(file, "file1");
                            Log.d("UploadViewModel","jdoe attachment  seding " + localPath);
                        } else {
                            Log.d("UploadViewModel","jdoe attachment exit bad " + localPath);
                        }
                    }
                }
            }
        });
        request.send();

    }

    /**
     * Uses the same flow as uploadImage, except that success always calls fillAudioAttachment and
     * signals FINISHED, with no null or "height" check on the response.
     */
    public void uploadAudio(final AttachmentV3 attachmentV3) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            setErrorMsg(context.getString(R.string.no_net_error));
            sendUISignal("signal.ViewModel.FAILED");
            return;
        }
        if (attachmentV3 == null) {
            sendUISignal("signal.ViewModel.FAILED");
            return;
        }
        attachmentV3.uploadStatus = AttachmentV3.UploadStatus.NONE;

        attachment = attachmentV3;
        String portalHost = Application.getAccountPreferences().getPortalHost();
        final AttachmentRequest request = new AttachmentRequest(portalHost + audioUploadPath);
        request.setTimeout(60);
        request.setRequestMethod(1);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    Map resp = (Map) request.getResp();
                    attachment = attachmentV3;
                    fillAudioAttachment(resp);
                    Log.d("UploadViewModel", "jdoe attachment audio good " + attachmentV3.localPath);
                    sendUISignal("signal.ViewModel.FINISHED");
                } else if (message.isFailed()) {
                    int code = request.getErrorCode();
                    errorMsg = NetError.getErrorMessage(code+"", request.getResponseString());
                    attachment = attachmentV3;
                    attachment.uploadStatus = AttachmentV3.UploadStatus.UPLOAD_ERROR;
                    Log.d("UploadViewModel","jdoe attachment audio send bad " + code + "*" + errorMsg + "*" + attachmentV3.localPath);
                    sendUISignal("signal.ViewModel.FAILED");
                } else if (message.isSending()) {
                    HTTPRequest request = message.getRequest();
                    String localPath = attachmentV3.localPath;
                    if (!TextUtils.isEmpty(localPath)) {
                        File file = new File(localPath);
                        if (file.exists()) {
                            request.addFile(file, "file1");
                            Log.d("UploadViewModel","jdoe audio attachment  seding " + localPath);
                        } else {
                            Log.d("UploadViewModel","jdoe audio attachment exit bad " + localPath);
                        }
                    }
                }
            }
        });
        request.send();

    }

    /**
     * Copies the server's view of the upload into the current attachment field, not into any
     * argument. For example, width 640 and height 480 give imgSize "640,480", and name "a" with
     * suffix "png" gives fileName "a.png". It is package-private so that AttachmentUploadListener
     * can call it.
     */
    void fillImageAttachment(Map<String, Object> map) {
        String fileName = Utils.getString(map, "name");
        String fileDir = Utils.getString(map, "url");
        String fileType = Utils.getString(map, "suffix");
        String size = Utils.getString(map, "size");
        String width = Utils.getString(map, "width");
        String height = Utils.getString(map, "height");
        attachment.imgSize = width + "," + height;


        attachment.is_local = false;
        attachment.fileDir = fileDir;
        attachment.fileType = fileType;
        attachment.fileName = fileName + "." + fileType;
        attachment.uploadStatus = AttachmentV3.UploadStatus.UPLOAD_DONE;
        // An unparsable size leaves the previous size in place, while the status has already been
        // set to UPLOAD_DONE.
        try {
            attachment.size = Long.parseLong(size);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows fillImageAttachment and also stores "category"; width and height are copied into
     * imgSize even for audio.
     */
    private void fillAudioAttachment(Map<String, Object> map) {
        String fileName = Utils.getString(map, "name");
        String fileDir = Utils.getString(map, "url");
        String fileType = Utils.getString(map, "suffix");
        String size = Utils.getString(map, "size");
        String width = Utils.getString(map, "width");
        String height = Utils.getString(map, "height");
        String category = Utils.getString(map, "category");
        attachment.imgSize = width + "," + height;

        attachment.is_local = false;
        attachment.fileDir = fileDir;
        attachment.fileType = fileType;
        attachment.fileName = fileName + "." +fileType;
        attachment.uploadStatus = AttachmentV3.UploadStatus.UPLOAD_DONE;
        attachment.category = category;
        try {
            attachment.size = Long.parseLong(size);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void uploadContactLogo(final String filePath) {
        // Reset to 0 first, so anything polling waits for this upload; each early exit below sets
        // 2 after sending FAILED.
        uploadState = 0;
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            setErrorMsg(context.getString(R.string.no_net_error));
            sendUISignal("signal.ViewModel.FAILED");
            uploadState = 2;
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            sendUISignal("signal.ViewModel.FAILED");
            uploadState = 2;
            return;
        }

        String portalHost = Application.getAccountPreferences().getPortalHost();
        final AttachmentRequest request = new AttachmentRequest(portalHost + contactLogoUploadPath);
        request.setRequestMethod(1);
        request.setTimeout(60);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    Map resp = (Map) request.getResp();
                    // The returned "url" becomes logoUrl, and uploadState is set to 1 before
                    // FINISHED is sent, so handlers of FINISHED see both values.
                    String url = Utils.getString(resp, "url");
                    logoUrl = url;
                    uploadState = 1;
                    sendUISignal("signal.ViewModel.FINISHED");
                    Log.d("UploadViewModel", "jdoe contact logo good");
                } else if (message.isFailed()) {
                    int code = request.getErrorCode();
                    errorMsg = NetError.getErrorMessage(code+"", request.getResponseString());
                    Log.d("UploadViewModel", "jdoe contact logo send bad " + code + "*" + errorMsg);
                    uploadState = 2;
                    sendUISignal("signal.ViewModel.FAILED");
                } else if (message.isSending()) {
                    HTTPRequest request = message.getRequest();
                    // A missing file only produces a log line; the request is still sent without a
                    // file part.
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            request.addFile(file, "file1");
                            Log.d("UploadViewModel", "jdoe contact logo seding " + filePath);
                        } else {
                            Log.d("UploadViewModel", "jdoe contact logn not exit " + filePath);
                        }
                    }
                    Log.d("UploadViewModel","contact logo not exist " + filePath);
                }
            }
        });
        request.send();

    }
}
