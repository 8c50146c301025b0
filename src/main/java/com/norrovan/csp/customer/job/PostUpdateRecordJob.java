/*
 * Pushes edits to an existing work record through RecordSaveViewModel.pushUpdate. It follows the
 * same reload, observe, wait and error-check order as the other jobs. Unlike the create job for
 * records, it posts no event when the update succeeds.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.model.RecordSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostUpdateRecordJob extends PostEntityJob {

    private WorkRecordV3 record = null;
    public PostUpdateRecordJob(WorkRecordV3 record) {
        // Uses the same group key as PostNewRecordJob for the same local id, so a pending create
        // and a later update of one record never run at the same time.
        super(new Params(500).requireNetwork().groupBy(String.valueOf(record.localId)));
        this.record = record;
    }

    @Override
    public void onRun() throws Throwable {
        waiting = true;

        record = findByLocalId(record.localId);

        if(record != null) {
            RecordSaveViewModel vm = new RecordSaveViewModel(CspApplication.instance);
            vm.addObserver(PostUpdateRecordJob.this);
            try {
                vm.pushUpdate(this.record);
                awaitSignal();

                if (record.isSyncError()) {
                    throw new EntitySyncException(record.syncErrorCode);
                }
            } finally {
                vm.removeAllObservers();
            }
        }
    }

    private WorkRecordV3 findByLocalId(long localId) throws SQLException {
        QueryBuilder<WorkRecordV3, Long> qb = Utils.getDbHelper().getWorkRecordDao().queryBuilder();

        // Only rows with syncState 2 that were not last rejected with 400 are synced; otherwise
        // the job ends without work.
        qb.setWhere(qb.where().eq("localId", localId)
                        .and().eq("syncState", 2)
                        .and().ne("syncErrorCode", 400));

        return qb.queryForFirst();
    }
}
