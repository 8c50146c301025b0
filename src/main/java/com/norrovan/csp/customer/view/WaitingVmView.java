/*
 * Shows a non-cancellable animated wait dialog while a server check is repeated every 2 s, for at
 * most one minute. show(int) starts the Timer and the dialog unless one is already showing. Each
 * tick sends a message to VMHandler, which calls checkServer on the CheckServerModel this view
 * observes. A FINISHED signal from that model stops the animation, closes the dialog and calls
 * VmListener.onOk. On timeout the code is logged as an analytics event and its error text is shown
 * as a toast.
 */
package com.norrovan.csp.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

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

public class WaitingVmView extends View {


	private Context context;
	private Dialog waitDialog;
	/**
	 * 60 * 1000 ms; with the 2 s period this allows about 30 polls (ticks at 0 through 58 s)
	 * before the tick near 60 s times out.
	 */
	private static final int MAX_WAIT_TIME = 60 * 1000;
	private Timer mVmTimer;

	private long startTime = 0;

	private VMHandler vmHandler = new VMHandler(this);

	private VmListener vmListener;

	private int code;

	private boolean isShow;

	public WaitingVmView(Context context) {
		super(context);
		this.context = context;
		checkServerModel = new CheckServerModel();
		checkServerModel.addObserver(this);
	}

	public WaitingVmView signalTarget() {
		return this;
	}

	public interface VmListener {
		public void onOk();
	}

	public void addOnVmListener(VmListener vmListener) {
		this.vmListener = vmListener;
	}

	private void showWaitDialog() {
		isShow = true;
		waitDialog = new Dialog(context, R.style.popwindow_dialog);
		waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		waitDialog.setContentView(R.layout.waiting_dialog);
		// Not cancelable, so the dialog stays until hideDialog runs on success or timeout.
		waitDialog.setCancelable(false);
		ImageView imageView = (ImageView) waitDialog
				.findViewById(R.id.progress_img);
		imageView.setBackgroundResource(R.drawable.waiting_anim);
		// Kept in a field so hideDialog can stop the looping animation.
		mAniDrawable = (AnimationDrawable) imageView.getBackground();
		mAniDrawable.setOneShot(false);
		mAniDrawable.start();
		waitDialog.show();
	}

	/**
	 * The code is updated even when the dialog is already showing; it is read only on timeout.
	 */
	public void show(int code) {
		this.code = code;
		if(!isShow){
			startVmTimer();
			showWaitDialog();
		}

	}


	private void startVmTimer() {
		mVmTimer = new Timer();
		startTime = System.currentTimeMillis();
		mVmTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (System.currentTimeMillis() - startTime < MAX_WAIT_TIME) {
					vmHandler.sendEmptyMessage(0);
				} else {
					hideDialog();
					MobclickAgent.onEvent(context, "vm" + code);
					// The timeout branch runs on the Timer thread, so the toast is posted to the
					// main looper.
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
		}, 0, 2 * 1000l);
	}


	private static class VMHandler extends Handler {
		private WeakReference<WaitingVmView> waitingVmViewWeakReference;

		VMHandler(WaitingVmView waitingVmViews) {
			waitingVmViewWeakReference = new WeakReference<>(waitingVmViews);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WaitingVmView waitingVmView = waitingVmViewWeakReference.get();
			// The view is weakly held; once it has been collected, the poll is skipped.
			if (waitingVmView != null)
				waitingVmView.checkServerModel.checkServer();
		}

	}

	private void hideDialog() {
		// Requires a prior show(int), since mVmTimer, mAniDrawable and waitDialog are only set
		// there.
		mVmTimer.cancel();
		isShow = false;
		mAniDrawable.stop();
		waitDialog.dismiss();
	}

	@AsUISignal(name="signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal){
		Object source = signal.getSource();
		if(source instanceof CheckServerModel){
			hideDialog();
			if(vmListener != null){
				vmListener.onOk();
			}
		}
	}

	@AsUISignal(name="signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal){

	}


	private AnimationDrawable mAniDrawable;
	private CheckServerModel checkServerModel;
}
