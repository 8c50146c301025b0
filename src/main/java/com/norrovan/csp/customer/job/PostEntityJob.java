/*
 * Base for sync jobs that turn a callback-driven view model into a blocking onRun: a subclass sets
 * waiting, registers this job as the model's observer, starts the model, and spins in awaitSignal
 * until a FINISHED, FAILED or CANCELLED signal or onCancel clears the flag.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public abstract class PostEntityJob extends Job {
	/**
	 * Volatile so the polling thread sees a clear made on the signalling thread.
	 */
	protected volatile boolean waiting;
	public PostEntityJob(Params params) {
		super(params);
		
	}

	public Job signalTarget() {
		return this;
	}

	public boolean isUISignalResponder() {
		return true;
	}

	@Override
	public void onAdded() {

	}

	@Override
	protected void onCancel() {
		waiting = false;
	}

	// client errors (4xx) will not succeed on retry
	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		if (throwable instanceof EntitySyncException) {
			int statusCode = ((EntitySyncException) throwable).getStatusCode();
			// For example 404 gives false and no rerun, while 500 or 0 gives true.
			return !(statusCode >= 400 && statusCode <= 499);
		} else {
			return true;
		}
	}

	// blocks until one of the view model signals below clears the flag
	protected void awaitSignal() throws Throwable {
		while (waiting) {
			Thread.sleep(30);
		}
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void loadComplete(UISignal signal) {
		waiting = false;
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void loadFailed(UISignal signal) {
		waiting = false;
	}

	@AsUISignal(name = "signal.ViewModel.CANCELLED")
	public void loadCancel(UISignal signal) {
		waiting = false;
	}
}
