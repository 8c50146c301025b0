/*
 * Uploads a locally created work record as a network-requiring background job, then posts the
 * outcome on the EventBus. onRun reloads the record by its local id and hands it to a
 * RecordSaveViewModel that this job observes. It then waits in awaitSignal and turns a sync error
 * on the record into an EntitySyncException. The observers are removed in finally on every exit
 * path.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.RecordSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;

public class PostNewRecordJob extends PostEntityJob {

    private WorkRecordV3 record = null;
    public PostNewRecordJob(WorkRecordV3 record) {
        // Priority 500, and grouping by the local id string keeps jobs that share that key from
        // running at the same time.
        super(new Params(500).requireNetwork().groupBy(String.valueOf(record.localId)));
        this.record = record;
    }

    @Override
    public void onRun() throws Throwable {
        waiting = true;
        // Reads the stored row again because the queued copy may be stale when the job finally
        // runs; a missing row or one whose syncState is not 1 ends the job without syncing.
        record = findByLocalId(record.localId);
        if(record == null || record.syncState != 1) return ;
        RecordSaveViewModel vm = new RecordSaveViewModel(CspApplication.instance);
        vm.addObserver(PostNewRecordJob.this);
        try {
            vm.syncByState(this.record);
            awaitSignal();
            if (record.isSyncError()) {
                throw new EntitySyncException(record.syncErrorCode);
            }
            // Queried once more so subscribers receive the row as stored after the sync, not the
            // copy the job worked on.
            EventBus.getDefault().post(new PostNewRecordJobEvent(findByLocalId(record.localId)));
        } finally {
            vm.removeAllObservers();
        }
    }
    private WorkRecordV3 findByLocalId(long localId) throws SQLException {
        QueryBuilder<WorkRecordV3, Long> qb = Utils.getDbHelper().getWorkRecordDao().queryBuilder();

        qb.setWhere(qb.where().eq("localId", localId));

        return qb.queryForFirst();
    }

    public static class PostNewRecordJobEvent extends Event {

        private WorkRecordV3 record;

        public PostNewRecordJobEvent(WorkRecordV3 record) {
            this.record = record;
        }

        public WorkRecordV3 getRecord() {
            return record;
        }
    }
}
