/*
 * An administrator sets the work start time, end time and an enabled switch here, loading them
 * from and saving them to the work-time endpoint under the account's server URL. onCreate shows
 * the 09:00 and 18:00 defaults, and loadWorkTime then replaces them with any non-empty server
 * values. The time pickers change only the in-memory fields. saveWorkTime sends the fields and, on
 * success, stores them in the account preferences before closing. Both requests share one loading
 * dialog, which is dismissed on success, on failure and in onDestroy.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SaveWorkTimeReqest;
import com.norrovan.csp.customer.request.WorkTimeRequest;
import com.norrovan.csp.customer.utils.Utils;

/**
 * 管理员设置外勤上下班时间（"HH:mm"），读取和保存都走网络，保存成功后记到本账号的设置里
 */
public class SetWorkTimeActivity extends BaseActivity implements View.OnClickListener {

    private static final String WORK_TIME_PATH = "/norrovan/customer/business/v2/rest/checkin/workTime";

    private TextView startTimeView;
    private TextView endTimeView;
    private CheckBox enabledView;
    /**
     * Times are kept as zero-padded 24-hour "HH:mm" strings; pickTime splits them on the colon, so
     * they must always contain one.
     */
    private String startTime = "09:00";
    private String endTime = "18:00";
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_work_time_activity);
        ((TextView) findViewById(R.id.common_edit_title)).setText(R.string.setWorkTimeTitle);
        findViewById(R.id.common_edit_left_btn).setOnClickListener(this);
        findViewById(R.id.common_edit_right_btn).setOnClickListener(this);
        startTimeView = (TextView) findViewById(R.id.work_start_time);
        endTimeView = (TextView) findViewById(R.id.work_end_time);
        enabledView = (CheckBox) findViewById(R.id.work_time_enabled);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        // The dialog is created once and reused by both requests.
        dialog = Utils.createLoadingDialog(this, true);
        // The defaults are shown first, so the fields are filled even when there is no network or
        // loading fails.
        showTimes();
        loadWorkTime();
    }

    private String getUrl() {
        // The server URL is read from the account preferences on every call.
        return Application.getAccountPreferences().getServerUrl() + WORK_TIME_PATH;
    }

    private void showTimes() {
        startTimeView.setText(getString(R.string.work_start_time) + "  " + startTime);
        endTimeView.setText(getString(R.string.work_end_time) + "  " + endTime);
    }

    private void loadWorkTime() {
        // Without a network connection the defaults stay on screen and no request is sent.
        if (!isNetWorkOk()) {
            alert(getString(R.string.no_net_error));
            return;
        }
        dialog.show();
        final WorkTimeRequest request = new WorkTimeRequest(getUrl());
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    dialog.dismiss();
                    WorkTimeRequest.Response resp = request.getResp();
                    if (resp != null) {
                        // An empty or null time from the server keeps the current value, so a
                        // partial response still shows usable times.
                        if (!isEmpty(resp.startTime)) {
                            startTime = resp.startTime;
                        }
                        if (!isEmpty(resp.endTime)) {
                            endTime = resp.endTime;
                        }
                        enabledView.setChecked(resp.status);
                        showTimes();
                    }
                } else if (message.isFailed()) {
                    dialog.dismiss();
                    // The numeric error code is turned into a string and passed to NetError
                    // together with the raw response body to build the message shown.
                    alert(NetError.getErrorMessage(message.getErrorCode() + "", request.getResponseString()));
                }
            }
        });
        request.send();
    }

    private void saveWorkTime() {
        if (!isNetWorkOk()) {
            alert(getString(R.string.no_net_error));
            return;
        }
        dialog.show();
        final SaveWorkTimeReqest request = new SaveWorkTimeReqest(getUrl());
        request.getReq().startTime = startTime;
        request.getReq().endTime = endTime;
        // The checkbox is read when the request is sent; the later preference write uses this
        // request value, not the checkbox's current state.
        request.getReq().status = enabledView.isChecked();
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    dialog.dismiss();
                    // The preferences are written only after the server accepts the save, so a
                    // failed save leaves the stored times as they were.
                    AccountPreferences ap = Application.getAccountPreferences();
                    ap.putString("workStartTime", startTime, true);
                    ap.putString("workEndTime", endTime, true);
                    ap.putBoolean("workTimeEnabled", request.getReq().status, true);
                    alert(getString(R.string.work_time_save_success));
                    finish();
                } else if (message.isFailed()) {
                    dialog.dismiss();
                    alert(NetError.getErrorMessage(message.getErrorCode() + "", request.getResponseString()));
                }
            }
        });
        request.send();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_edit_left_btn:
                finish();
                break;
            case R.id.common_edit_right_btn:
                saveWorkTime();
                break;
            default:
                // The only other clickable views are the two time fields; the id decides which one
                // the picker edits.
                pickTime(v.getId() == R.id.work_start_time);
                break;
        }
    }

    private void pickTime(final boolean isStart) {
        // The current value seeds the picker; for example, "09:00" splits into "09" and "00",
        // giving hour 9 and minute 0.
        String[] time = (isStart ? startTime : endTime).split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The value is written back with two digits each, so hour 8 and minute 5 become
                // "08:05"; only the field and labels change until saving.
                String value = String.format("%02d:%02d", hourOfDay, minute);
                if (isStart) {
                    startTime = value;
                } else {
                    endTime = value;
                }
                showTimes();
            }
        }, Utils.parseInt(time[0]), Utils.parseInt(time[1]), true).show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity if it is destroyed
        // while a request is still running.
        dialog.dismiss();
        super.onDestroy();
    }
}
