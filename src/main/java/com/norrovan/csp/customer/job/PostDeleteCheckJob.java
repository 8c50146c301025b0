/*
 * Job that, once network is available, sends the deletion of a local check-in to the server
 * through CheckInSaveViewModel and waits for its signal; a sync error on the check-in becomes an
 * EntitySyncException, which PostEntityJob uses to choose whether to rerun.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.model.CheckInSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostDeleteCheckJob extends PostEntityJob {
	private CheckIn checkIn = null;
	public PostDeleteCheckJob(CheckIn checkIn) {
		super(createParams(checkIn));
		this.checkIn = checkIn;
	}
	
	private static Params createParams(CheckIn checkIn) {
		// No group id is set, so the queue does not serialize this job with others by group.
		return new Params(500).requireNetwork();
	}

	@Override
	public void onRun() throws Throwable {
		// Set before the model starts so an early signal is not undone afterwards.
		waiting = true;
		checkIn = findCheckIn(checkIn.localId);
		
		if (checkIn != null) {
			CheckInSaveViewModel checkInSaveModel = new CheckInSaveViewModel(
					CspApplication.instance);
			checkInSaveModel.addObserver(this);
			
			try {
				checkInSaveModel.syncDelete(checkIn);
				awaitSignal();
				if (checkIn.isSyncError()) {
					throw new EntitySyncException(checkIn.syncErrorCode);
				}
			} finally {
				checkInSaveModel.removeAllObservers();
			}
		}
	}
	
	// sync state 3: waiting to be deleted on the server
	private CheckIn findCheckIn(long localId) throws SQLException {
		QueryBuilder<CheckIn, Long> qb = Utils.getDbHelper().getCheckInDao().queryBuilder();
		qb.setWhere(qb.where().eq("localId", localId).and()
				.eq("syncState", 3).and()
				.ne("syncErrorCode", 400));
		 
		return qb.queryForFirst();
	}
}
