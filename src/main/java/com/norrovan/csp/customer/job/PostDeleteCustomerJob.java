/*
 * Sends the deletion of a local customer to the server through CustomerSaveViewModel, blocking in
 * awaitSignal until the model reports, and throws EntitySyncException when the reloaded customer
 * records a sync error.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.model.CustomerSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostDeleteCustomerJob extends PostEntityJob {
	private CustomerV3 customer = null;
	public PostDeleteCustomerJob(CustomerV3 customer) {
		// Priority 1000 is higher than the 500 used by the other delete jobs, and no group is set.
		super(new Params(1000).requireNetwork());
		this.customer = customer;
	}

	@Override
	public void onRun() throws Throwable {
		waiting = true;
		// Rows already deleted, no longer in state 3, or marked with error 400 yield null and end
		// the job quietly.
		customer = findCustomer(customer.localId);
		
		if (customer != null) {
			CustomerSaveViewModel customerSaveModel = new CustomerSaveViewModel(
					CspApplication.instance);
			customerSaveModel.addObserver(this);
			
			try {
				customerSaveModel.deleteCustomer(customer);
				awaitSignal();
				if (customer.isSyncError()) {
					throw new EntitySyncException(customer.syncErrorCode);
				}
			} finally {
				customerSaveModel.removeAllObservers();
			}
		}
	}
	
	// sync state 3: waiting to be deleted on the server
	private CustomerV3 findCustomer(long localId) throws SQLException {
		QueryBuilder<CustomerV3, Long> qb = Utils.getDbHelper().getCustomerDao().queryBuilder();
		qb.setWhere(qb.where().eq("localId", localId).and()
				.eq("syncState", 3).and()
				.ne("syncErrorCode", 400));
		 
		return qb.queryForFirst();
	}
}
