/*
 * Sends the deletion of a local work record to the server through RecordSaveViewModel and waits
 * for its signal; a sync error recorded on the reloaded record is thrown as EntitySyncException so
 * PostEntityJob can decide on a rerun.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.model.RecordSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostDeleteRecordJob extends PostEntityJob {
	private WorkRecordV3 record = null;
	public PostDeleteRecordJob(WorkRecordV3 record) {
		super(createParams(record));
		this.record = record;
	}
	
	/**
	 * Priority 500, network required, no group id.
	 */
	private static Params createParams(WorkRecordV3 record) {
		return new Params(500).requireNetwork();
	}

	@Override
	public void onRun() throws Throwable {
		waiting = true;
		record = findRecord(record.localId);
		
		if (record != null) {
			RecordSaveViewModel recordSaveModel = new RecordSaveViewModel(
					CspApplication.instance);
			recordSaveModel.addObserver(this);
			
			try {
				recordSaveModel.sendDelete(record);
				awaitSignal();
				// Checked only after awaitSignal returns; a 4xx code stops reruns, other codes
				// allow them.
				if (record.isSyncError()) {
					throw new EntitySyncException(record.syncErrorCode);
				}
			} finally {
				// Detaches this job in every outcome.
				recordSaveModel.removeAllObservers();
			}
		}
	}
	
	// sync state 3: waiting to be deleted on the server
	private WorkRecordV3 findRecord(long localId) throws SQLException {
		QueryBuilder<WorkRecordV3, Long> qb = Utils.getDbHelper().getWorkRecordDao().queryBuilder();
		qb.setWhere(qb.where().eq("localId", localId).and()
				.eq("syncState", 3).and()
				.ne("syncErrorCode", 400));
		 
		return qb.queryForFirst();
	}
}
