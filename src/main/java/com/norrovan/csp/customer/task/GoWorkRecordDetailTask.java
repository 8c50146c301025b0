/*
 * Deferred task that fetches one work record from the server, saves it in the local database and
 * then opens its detail screen. execute builds the record URL from the account's server address
 * and sends the request. The update listener does the rest. On success it parses the response map
 * into a record, keeps any privilege already stored locally for that id, writes the record with
 * createOrUpdate and starts the detail activity. On failure it shows a toast with the error
 * message. The detail screen opens only after the local write succeeds.
 */
package com.norrovan.csp.customer.task;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.FindWorkRecordRequest;
import com.norrovan.csp.customer.ui.other.RecordDetailActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Map;

public class GoWorkRecordDetailTask implements Task {

    private final boolean fromPush;
    private Context context;
    private long workRecordId;

    public GoWorkRecordDetailTask(Context context, long workRecordId, boolean fromPush){
        this.workRecordId = workRecordId;
        this.context = context;
        this.fromPush = fromPush;
    }

    @Override
    public void execute() {
        // Without a context, or with an id of zero or below, no request is sent.
        if (context != null && workRecordId > 0)
        {
            AccountPreferences prefers = Application.getAccountPreferences();
            // The record id is appended as the last path segment after the account's server URL.
            final String url = prefers.getServerUrl() + "/norrovan/customer/business/v2/rest/workrecord/" + workRecordId;
            final FindWorkRecordRequest request = new FindWorkRecordRequest(url);
            // The listener is attached before send is called, so it is in place when the result
            // arrives.
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message msg) {
                    if (msg.isSucceed())
                    {
                        final Map result = (Map) request.getResp();
                        // A null response map ends handling quietly: nothing is stored and no
                        // screen opens.
                        if (result != null) {
                            WorkRecordV3 workRecord = new WorkRecordV3();
                            workRecord.fromServerResult(result);
                            Dao<WorkRecordV3, Long> dao = Utils.getDataHelper().getWorkRecordDao();
                            if (dao != null) {
                                WorkRecordV3 workRecordExist = Utils.getDataHelper().findWorkRecord(workRecord.id);
                                // Copies the locally stored privilege onto the parsed record, so
                                // the update keeps the local value rather than whatever the parsed
                                // record carries.
                                if (workRecordExist != null) {
                                    workRecord.privilege = workRecordExist.privilege;
                                }
                                // The activity is started inside the try, so a failed database
                                // write skips navigation and the error is only printed.
                                try {
                                    dao.createOrUpdate(workRecord);
                                    Intent intent = new Intent(context, RecordDetailActivity.class);
                                    intent.putExtra("WorkRecordId", workRecordId);
                                    // Tells the detail screen whether it was opened from a push.
                                    intent.putExtra("from_push", fromPush);
                                    context.startActivity(intent);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else if (msg.isFailed())
                    {
                        // The numeric error code is turned into a string and passed with the raw
                        // response text to build the message that is shown.
                        String message = NetError.getErrorMessage(msg.getErrorCode() + "", request.getResponseString());
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            request.send();
        }
    }
}
