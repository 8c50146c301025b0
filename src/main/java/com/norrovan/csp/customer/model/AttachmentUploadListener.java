/*
 * Handles the progress messages of one attachment upload on behalf of an UploadViewModel, and
 * writes the outcome into that view model's shared fields. On the sending message it adds the
 * local file as the "file1" part. On success it marks the view model finished, fills image fields
 * when the response has a "height" key, and sends FINISHED. On failure it stores an error message
 * and marks the view model's current attachment as UPLOAD_ERROR.
 */
package com.norrovan.csp.customer.model;

import android.text.TextUtils;

import com.norrovan.core.HTTPRequest;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.AttachmentRequest;

import java.io.File;
import java.util.Map;

class AttachmentUploadListener implements MessageListener {

    final UploadViewModel viewModel;
    final AttachmentRequest request;
    final AttachmentV3 attachment;

    AttachmentUploadListener(UploadViewModel viewModel,final AttachmentRequest request,final AttachmentV3 attachment){
        this.viewModel = viewModel;
        this.request = request;
        this.attachment = attachment;
    }

    @Override
    public void process(Message message) {
        if (message.isSucceed()) {
            viewModel.finished = true;
            // Image fields are filled only when the response map contains "height"; any other
            // non-null response leaves the attachment status as it was.
            final Map resp = (Map) request.getResp();
            if (resp != null) {
                if (resp.containsKey("height")) {
                    viewModel.fillImageAttachment(resp);
                }
            } else {
                // A succeeded message with no parsed body is still treated as an error, with "500"
                // passed as the code for building the message.
                viewModel.errorMsg = NetError.getErrorMessage(500+"", request.getResponseString());
                viewModel.attachment.uploadStatus = AttachmentV3.UploadStatus.UPLOAD_ERROR;
            }
            viewModel.sendUISignal("signal.ViewModel.FINISHED");
        } else if (message.isFailed()) {
            viewModel.finished = true;
            int code = request.getErrorCode();
            viewModel.errorMsg = NetError.getErrorMessage(code+"", request.getResponseString());
            // The status is written to the view model's current attachment, not to this listener's
            // own attachment field.
            viewModel.attachment.uploadStatus = AttachmentV3.UploadStatus.UPLOAD_ERROR;
        } else if (message.isSending()) {
            HTTPRequest request = message.getRequest();
            String localPath = attachment.localPath;
            if (!TextUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file.exists()) {
                    // If the path is empty or the file is missing, the request goes out without a
                    // file part, and only a log line records it.
                    request.addFile(file, "file1");
                    Log.d("UploadViewModel","jdoe attachment  seding " + localPath);
                } else {
                    Log.d("UploadViewModel","jdoe attachment exit bad " + localPath);
                }
            }
        }
    }


}
