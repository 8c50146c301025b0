/*
 * Uploads a newly created customer through CustomerSaveViewModel.createCustomer and, once the
 * model signals without a sync error, posts a PostNewCustomerEvent carrying the customer read back
 * from the database.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.CustomerSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;

public class PostNewCustomerJob extends PostEntityJob {
	private CustomerV3 customer = null;

	/**
	 * Its implicit super call runs Event's constructor, so the event also carries the current
	 * account id.
	 */
	public static class PostNewCustomerEvent extends Event {
		private CustomerV3 customer;

		public PostNewCustomerEvent(CustomerV3 customer) {
			this.customer = customer;
		}

		public CustomerV3 getCustomer() {
			return this.customer;
		}
	}

	/**
	 * Grouped by local id, so jobs for the same customer run one at a time.
	 */
	public PostNewCustomerJob(CustomerV3 customer) {
		super(new Params(500).requireNetwork().groupBy(
				String.valueOf(customer.localId)));
		this.customer = customer;
	}

	@Override
	public void onRun() throws Throwable {
		waiting = true;
		customer = findCustomer(customer.localId);

		// sync state 1: newly created, not yet sent to the server
		if (customer != null && customer.syncState == 1) {
			CustomerSaveViewModel customerSaveModel = new CustomerSaveViewModel(
					CspApplication.instance);
			customerSaveModel.addObserver(this);

			try {
				customerSaveModel.createCustomer(customer);
				awaitSignal();
				if (customer.isSyncError()) {
					throw new EntitySyncException(customer.syncErrorCode);
				}

				// Read again after the model finishes rather than reusing the object sent, so
				// subscribers get the stored row.
				EventBus.getDefault().post(
						new PostNewCustomerEvent(findCustomer(customer.localId)));

			} finally {
				customerSaveModel.removeAllObservers();
			}
		}
	}

	/**
	 * Matches on localId alone; the sync-state check happens in onRun and error 400 rows are not
	 * excluded here.
	 */
	private CustomerV3 findCustomer(long localId) throws SQLException {
		QueryBuilder<CustomerV3, Long> qb = Utils.getDbHelper().getCustomerDao().queryBuilder();
		qb.setWhere(qb.where().eq("localId", localId));

		return qb.queryForFirst();
	}
}
