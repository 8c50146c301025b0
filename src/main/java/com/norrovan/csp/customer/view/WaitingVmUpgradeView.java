/*
 * Shows a wait dialog while a server check is repeated on a timer, and closes it when the check
 * reports success or a time limit passes. show(int) records the code and, unless a dialog is
 * already up, starts the Timer and builds the dialog. Each tick on the Timer thread sends a
 * message to VMHandler, which calls checkServer on the CheckServerModel that the constructor made
 * this view observe. A FINISHED signal from that model closes the dialog and calls
 * VmListener.onOk. If the limit passes first, the code is logged as an analytics event and its
 * error text is shown as a toast.
 */
package com.norrovan.csp.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.norrovan.app.net.ErrorMsg;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.CheckServerModel;
import com.norrovan.csp.customer.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class WaitingVmUpgradeView extends View {


    private Context context;
    private Dialog waitDialog;
    /**
     * Time limit in milliseconds, compared against the time since startVmTimer ran: 480000 ms is
     * eight minutes.
     */
    private static final int MAX_WAIT_TIME = 480000;
    private Timer mVmTimer;

    private long startTime = 0;

    /**
     * Built with the no-argument Handler constructor in a field initializer, so its messages are
     * handled on the looper of the thread that constructs this view.
     */
    private VMHandler vmHandler = new VMHandler(this);

    private VmListener vmListener;

    /**
     * Code from the latest show(int) call; it names the analytics event and selects the error
     * message shown on timeout.
     */
    private int code;

    /**
     * True from showWaitDialog until the dialog is closed, cancelled or hidden; show(int) checks
     * it so repeated calls do not stack dialogs or timers.
     */
    private boolean isShow;

    public WaitingVmUpgradeView(Context context) {
        super(context);
        this.context = context;
        checkServerModel = new CheckServerModel();
        checkServerModel.addObserver(this);
    }

    public WaitingVmUpgradeView signalTarget() {
        return this;
    }

    public void addOnVmListener(VmListener vmListener) {
        this.vmListener = vmListener;
    }

    private void showWaitDialog() {
        isShow = true;
        waitDialog = new Dialog(context);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.setContentView(R.layout.vm_wait_dialog);
        Window window = waitDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL);
        // Closing here only dismisses the dialog; the timer keeps polling, so a later FINISHED
        // signal can still call onOk.
        waitDialog.findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                waitDialog.dismiss();
                isShow = false;
            }
        });
        waitDialog.setCancelable(true);
        waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isShow = false;
            }
        });
        waitDialog.show();
    }

    /**
     * The code is stored before the check, so a call while the dialog is up still changes the code
     * used on timeout.
     */
    public void show(int code) {
        this.code = code;
        if (!isShow) {
            startVmTimer();
            showWaitDialog();
        }

    }


    private void startVmTimer() {
        // Cancels any earlier timer so that only one polling schedule runs.
        if (mVmTimer != null) {
            mVmTimer.cancel();
        }
        mVmTimer = new Timer();
        startTime = System.currentTimeMillis();
        mVmTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // With the 30 s period, the ticks at 0 through 450 s each poll the server (16
                // polls), and the tick near 480 s takes the timeout branch, assuming ticks run on
                // time.
                if (System.currentTimeMillis() - startTime < MAX_WAIT_TIME) {
                    vmHandler.sendEmptyMessage(0);
                } else {
                    hideDialog();
                    MobclickAgent.onEvent(context, "vm" + code);
                    // This branch runs on the Timer thread, so the toast is posted to the main
                    // looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showToast(
                                    context,
                                    ErrorMsg.getErrorMessage(code + ""));
                        }
                    });
                }
            }
        }, 0, 30 * 1000l);
    }


    private static class VMHandler extends Handler {
        private WeakReference<WaitingVmUpgradeView> waitingVmUpgradeViewWeakReference;

        VMHandler(WaitingVmUpgradeView waitingVmUpgradeViews) {
            waitingVmUpgradeViewWeakReference = new WeakReference<>(waitingVmUpgradeViews);
        }

        @Override
        public void handleMessage(Message msg) {
            // The view is held weakly so a pending message does not keep it alive; once it is
            // collected, the message is dropped.
            WaitingVmUpgradeView waitingVmUpgradeView = waitingVmUpgradeViewWeakReference.get();
            if (waitingVmUpgradeView != null) {
                super.handleMessage(msg);
                waitingVmUpgradeView.checkServerModel.checkServer();
            }
        }

    }

    private void hideDialog() {
        // Cancelling the Timer from inside its own task, as the timeout branch does, stops further
        // ticks after the current one.
        mVmTimer.cancel();
        isShow = false;
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        Object source = signal.getSource();
        // Signals from any other source are ignored.
        if (source instanceof CheckServerModel) {
            hideDialog();
            if (vmListener != null) {
                vmListener.onOk();
            }
        }
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {

    }

    public interface VmListener {
        void onOk();
    }

    private CheckServerModel checkServerModel;


}
