package com.norrovan.csp.customer.ui.main;

import android.os.AsyncTask;

import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.utils.Utils;

import java.lang.ref.WeakReference;

public class GetDraftsCountTask extends AsyncTask<OnDraftsResultListener, Void, GetDraftsCountTask.Result>{

    /**
     * Stays null when the constructor got a null listener, and in that case onPostExecute drops
     * the result. The weak reference keeps a pending task from holding the listener's screen in
     * memory.
     */
    WeakReference<OnDraftsResultListener> draftsResultListenerWeakReference;

    public GetDraftsCountTask(OnDraftsResultListener draftsResultListener){
        if (draftsResultListener != null){
            this.draftsResultListenerWeakReference = new WeakReference<OnDraftsResultListener>(draftsResultListener);
        }
    }

    @Override
    protected Result doInBackground(OnDraftsResultListener... params) {
        // Created before the try, so a null DataHelper or a failing query still yields a Result.
        // Any count not yet filled stays at 0, and the listener sees zeros rather than no
        // callback.
        Result result = new Result();
        try {
            DataHelper dataHelper = Utils.getDataHelper();
            if (dataHelper != null) {
                // Each entity type gets two queries, one from a ...SyncSucceeded method and one
                // from a ...SyncFailed method, stored into its paired notSync/syncFailure fields.
                // If, say, the fifth query throws, the first four counts are kept and the
                // remaining six stay 0.
                result.setNotSyncContactCount(dataHelper.countContactsSyncSucceeded());
                result.setSyncFailureContactCount(dataHelper.countContactsSyncFailed());
                result.setNotSyncCustomerCount(dataHelper.countCustomersSyncSucceeded());
                result.setSyncFailureCustomerCount(dataHelper.countCustomersSyncFailed());
                result.setNotSyncWorkRecordCount(dataHelper.countWorkRecordsSyncSucceeded());
                result.setSyncFailureWorkRecordCount(dataHelper.countWorkRecordsSyncFailed());
                result.setNotSyncTodoCount(dataHelper.countTodosSyncSucceeded());
                result.setSyncFailureTodoCount(dataHelper.countTodosSyncFailed());
                result.setNotSyncCheckinsCount(dataHelper.countCheckInsSyncSucceeded());
                result.setSyncFailureCheckinsCount(dataHelper.countCheckInsSyncFailed());
            }
        }catch (Exception e){
            // The exception is only printed and swallowed, so the partly filled result is still
            // returned and delivered.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (draftsResultListenerWeakReference != null && result != null){
            // get() returns null once the listener has been garbage-collected, and the counts are
            // then silently discarded.
            OnDraftsResultListener listener = draftsResultListenerWeakReference.get();
            if (listener != null) {
                listener.onDraftsResult(result);
            }
        }
    }

    /**
     * Non-static inner class, so each instance keeps a reference to the task that built it. Counts
     * are written by this task through the setters, all private except setNotSyncWorkRecordCount,
     * and read by listeners through the public getters.
     */
    public class Result {
        /**
         * Ten counters, two per entity type; each starts at 0 until doInBackground sets it.
         */
        private long notSyncContactCount;
        private long syncFailureContactCount;
        private long notSyncCustomerCount;
        private long syncFailureCustomerCount;
        private long notSyncWorkRecordCount;
        private long syncFailureWorkRecordCount;
        private long notSyncTodoCount;
        private long syncFailureTodoCount;
        private long notSyncCheckinsCount;
        private long syncFailureCheckinsCount;

        public long getNotSyncContactCount() {
            return notSyncContactCount;
        }

        private void setNotSyncContactCount(long notSyncContactCount) {
            this.notSyncContactCount = notSyncContactCount;
        }

        public long getSyncFailureContactCount() {
            return syncFailureContactCount;
        }

        private void setSyncFailureContactCount(long syncFailureContactCount) {
            this.syncFailureContactCount = syncFailureContactCount;
        }

        public long getNotSyncCustomerCount() {
            return notSyncCustomerCount;
        }

        private void setNotSyncCustomerCount(long notSyncCustomerCount) {
            this.notSyncCustomerCount = notSyncCustomerCount;
        }

        public long getSyncFailureCustomerCount() {
            return syncFailureCustomerCount;
        }

        private void setSyncFailureCustomerCount(long syncFailureCustomerCount) {
            this.syncFailureCustomerCount = syncFailureCustomerCount;
        }

        public long getNotSyncWorkRecordCount() {
            return notSyncWorkRecordCount;
        }

        public void setNotSyncWorkRecordCount(long notSyncWorkRecordCount) {
            this.notSyncWorkRecordCount = notSyncWorkRecordCount;
        }

        public long getSyncFailureWorkRecordCount() {
            return syncFailureWorkRecordCount;
        }

        private void setSyncFailureWorkRecordCount(long syncFailureWorkRecordCount) {
            this.syncFailureWorkRecordCount = syncFailureWorkRecordCount;
        }

        public long getNotSyncTodoCount() {
            return notSyncTodoCount;
        }

        private void setNotSyncTodoCount(long notSyncTodoCount) {
            this.notSyncTodoCount = notSyncTodoCount;
        }

        public long getSyncFailureTodoCount() {
            return syncFailureTodoCount;
        }

        private void setSyncFailureTodoCount(long syncFailureTodoCount) {
            this.syncFailureTodoCount = syncFailureTodoCount;
        }

        public long getNotSyncCheckinsCount() {
            return notSyncCheckinsCount;
        }

        private void setNotSyncCheckinsCount(long notSyncCheckinsCount) {
            this.notSyncCheckinsCount = notSyncCheckinsCount;
        }

        public long getSyncFailureCheckinsCount() {
            return syncFailureCheckinsCount;
        }

        private void setSyncFailureCheckinsCount(long syncFailureCheckinsCount) {
            this.syncFailureCheckinsCount = syncFailureCheckinsCount;
        }
    }
}
