/*
 * Sends the deletion of a local contact to the server via ContactSaveViewModel, blocking until the
 * model signals and rethrowing a recorded sync error as EntitySyncException.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostDeleteContactJob extends PostEntityJob {
	private ContactV3 contact = null;
	public PostDeleteContactJob(ContactV3 contact) {
		// Grouped by the contact's customer value, so delete jobs for contacts sharing it run one
		// at a time.
		super(new Params(500).requireNetwork().groupBy(String.valueOf(contact.customer)));
		this.contact = contact;
	}

	@Override
	public void onRun() throws Throwable {
		waiting = true;
		// Reloads the row; if it no longer matches the pending-delete query, the job ends without
		// contacting the server.
		contact = findContact(contact.localId);
		
		if (contact != null) {
			ContactSaveViewModel contactSaveModel = new ContactSaveViewModel(
					CspApplication.instance);
			contactSaveModel.addObserver(this);
			
			try {
				contactSaveModel.deleteContactOnServer(contact);
				awaitSignal();
				if (contact.isSyncError()) {
					throw new EntitySyncException(contact.syncErrorCode);
				}
			} finally {
				// Runs on success and on exceptions so the model stops calling back into this job.
				contactSaveModel.removeAllObservers();
			}
		}
	}
	
	// sync state 3: waiting to be deleted on the server
	private ContactV3 findContact(long localId) throws SQLException {
		QueryBuilder<ContactV3, Long> qb = Utils.getDbHelper().getContactDao().queryBuilder();
		qb.setWhere(qb.where().eq("localId", localId).and()
				.eq("syncState", 3).and()
				.ne("syncErrorCode", 400));
		 
		return qb.queryForFirst();
	}
}
