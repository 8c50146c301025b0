/*
 * Pushes edits to an existing contact. It reloads the contact and calls syncContact on a
 * ContactSaveViewModel that it observes. It then waits for a signal and rethrows a sync error as
 * EntitySyncException. Observers are removed in finally, so a failed run leaves none attached.
 */
package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostUpdateContactJob extends PostEntityJob {

    private ContactV3 contact = null;

    public PostUpdateContactJob(ContactV3 contact) {
        // Grouped by the owning customer rather than the contact, so update jobs for contacts of
        // one customer never run concurrently.
        super(new Params(500).requireNetwork().groupBy(String.valueOf(contact.customer)));

        this.contact = contact;
    }

    @Override
    public void onRun() throws Throwable {
        waiting = true;

        contact = findByLocalId(contact.localId);

        if(contact != null) {
            ContactSaveViewModel vm = new ContactSaveViewModel(CspApplication.instance);
            vm.addObserver(PostUpdateContactJob.this);
            try {
                vm.syncContact(contact);

                awaitSignal();

                if (contact.isSyncError()) {
                    throw new EntitySyncException(contact.syncErrorCode);
                }
            } finally {
                vm.removeAllObservers();
            }
        }
    }

    private ContactV3 findByLocalId(long localId) throws SQLException {
        QueryBuilder<ContactV3, Long> qb = Utils.getDbHelper().getContactDao().queryBuilder();

        // Only rows with syncState 2 that were not last rejected with code 400 are picked up;
        // anything else turns onRun into a no-op.
        qb.setWhere(qb.where().eq("localId", localId)
                        .and().eq("syncState", 2)
                        .and().ne("syncErrorCode", 400));

        return qb.queryForFirst();
    }
}
