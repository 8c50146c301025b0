/*
 * Uploads a newly created check-in: reloads it while still in sync state 1, hands it to
 * CheckInSaveViewModel.syncNew, waits for the model's signal and raises EntitySyncException if a
 * sync error was recorded.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.model.CheckInSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostNewCheckInJob extends PostEntityJob {
	private CheckIn checkIn = null;
	public PostNewCheckInJob(CheckIn checkIn) {
		// Grouped by the check-in's local id, so several jobs for the same check-in run one after
		// another.
		super(new Params(500).requireNetwork().groupBy(String.valueOf(checkIn.localId)));
		this.checkIn = checkIn;
	}

	@Override
	public void onRun() throws Throwable {
		waiting = true;
		checkIn = findCheckIn(checkIn.localId);
		
		if (checkIn != null) {
			CheckInSaveViewModel checkInSaveModel = new CheckInSaveViewModel(
					CspApplication.instance);
			checkInSaveModel.addObserver(this);
			
			try {
				checkInSaveModel.syncNew(checkIn);
				awaitSignal();
				// A 4xx code ends retries through PostEntityJob; other codes let the queue run the
				// job again.
				if (checkIn.isSyncError()) {
					throw new EntitySyncException(checkIn.syncErrorCode);
				}
			} finally {
				checkInSaveModel.removeAllObservers();
			}
		}
	}
	
	// sync state 1: newly created, not yet sent to the server
	private CheckIn findCheckIn(long localId) throws SQLException {
		QueryBuilder<CheckIn, Long> qb = Utils.getDbHelper().getCheckInDao().queryBuilder();
		qb.setWhere(qb.where().eq("localId", localId).and()
				.eq("syncState", 1).and()
				.ne("syncErrorCode", 400));
		 
		return qb.queryForFirst();
	}
}
