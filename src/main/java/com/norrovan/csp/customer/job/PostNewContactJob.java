/*
 * Uploads a newly created contact through ContactSaveViewModel.syncContact, blocking until the
 * model signals and converting a recorded sync error into EntitySyncException.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostNewContactJob extends PostEntityJob {
	private ContactV3 contact = null;
	public PostNewContactJob(ContactV3 contact) {
		// Grouped by the contact's local id, unlike the delete job, which groups by customer, so
		// create and delete jobs for one contact fall in different groups.
		super(new Params(500).requireNetwork().groupBy(String.valueOf(contact.localId)));
		this.contact = contact;
	}

	@Override
	public void onRun() throws Throwable {
		waiting = true;
		// Skips the upload when the row is gone, already past state 1, or flagged with error 400.
		contact = findContact(contact.localId);
		
		if (contact != null) {
			ContactSaveViewModel contactSaveModel = new ContactSaveViewModel(
					CspApplication.instance);
			contactSaveModel.addObserver(this);
			
			try {
				contactSaveModel.syncContact(contact);
				awaitSignal();
				if (contact.isSyncError()) {
					throw new EntitySyncException(contact.syncErrorCode);
				}
			} finally {
				contactSaveModel.removeAllObservers();
			}
		}
	}
	
	// sync state 1: newly created, not yet sent to the server
	private ContactV3 findContact(long localId) throws SQLException {
		QueryBuilder<ContactV3, Long> qb = Utils.getDbHelper().getContactDao().queryBuilder();
		qb.setWhere(qb.where().eq("localId", localId).and()
				.eq("syncState", 1).and()
				.ne("syncErrorCode", 400));
		 
		return qb.queryForFirst();
	}
}
