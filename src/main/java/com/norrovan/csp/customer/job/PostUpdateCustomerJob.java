/*
 * Pushes edits to an existing customer through CustomerSaveViewModel.updateCustomer, following the
 * same reload, sync, wait and error-check order as the other update jobs. A missing or ineligible
 * row makes the run finish quietly.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.model.CustomerSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostUpdateCustomerJob extends PostEntityJob {

    private CustomerV3 customer = null;

    public PostUpdateCustomerJob(CustomerV3 customer) {
        // Priority 1000, twice the 500 used by the other jobs here, and no group key, so several
        // customer updates are not serialized by group.
        super(new Params(1000).requireNetwork());

        this.customer = customer;
    }

    @Override
    public void onRun() throws Throwable {
        waiting = true;

        // Reloaded so that the sync uses the stored state; null here means the row is gone or no
        // longer marked syncState 2.
        customer = findByLocalId(customer.localId);

        if(customer != null) {
            CustomerSaveViewModel vm = new CustomerSaveViewModel(CspApplication.instance);
            vm.addObserver(PostUpdateCustomerJob.this);
            try {
                vm.updateCustomer(customer);

                awaitSignal();

                if (customer.isSyncError()) {
                    throw new EntitySyncException(customer.syncErrorCode);
                }
            } finally {

                vm.removeAllObservers();
            }
        }
    }

    private CustomerV3 findByLocalId(long localId) throws SQLException {
        QueryBuilder<CustomerV3, Long> qb = Utils.getDbHelper().getCustomerDao().queryBuilder();

        // Rows last rejected with code 400 are skipped, so they are not sent again by this job.
        qb.setWhere(qb.where().eq("localId", localId)
                .and().eq("syncState", 2)
                .and().ne("syncErrorCode", 400));

        return qb.queryForFirst();
    }
}
