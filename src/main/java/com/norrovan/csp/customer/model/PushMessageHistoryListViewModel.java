package com.norrovan.csp.customer.model;

import android.content.Context;
import android.os.AsyncTask;

import com.norrovan.core.Message;
import com.norrovan.core.StreamViewModel;
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.csp.customer.data.Payload;
import com.norrovan.csp.customer.data.PushHistory;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the locally stored push history into payloads and signals the UI after each load.
 */
public class PushMessageHistoryListViewModel extends StreamViewModel {
    private final Context context;
    /**
     * Static, so every instance shares one lock; it only orders paging calls, not the background
     * task.
     */
    private static final Object LOCK = new Object();
    private int pageNo = 1;
    private String query = "";
    private final List<Payload> payloads =new ArrayList<Payload>();

    public PushMessageHistoryListViewModel(Context context) {
        this.context = context;
    }

    public List<Payload> getPayloads() {
        return payloads;
    }

    private class GetCacheTask extends AsyncTask<Void, Void, List> {

        int start=0;
        public GetCacheTask(int start){
            this.start=start;
        }
        @Override
        protected List doInBackground(Void... voids) {
            return loadPayloadsFromDb(start);
        }

        @Override
        protected void onPostExecute(List result) {

            // An empty or null result counts as failure, so reaching the end of the data also
            // signals FAILED.
            if (result != null && result.size() > 0) {
                // start 0 means a fresh load, so older items are dropped and the page counter
                // reset before appending.
                if (start == 0) {
                    pageNo = 1;
                    payloads.clear();
                }
                pageNo++;
                payloads.addAll(result);
                notifyFinished();
            } else {
                notifyFailed();
            }
        }
    }

    @Override
    public void firstPage() {
        synchronized (LOCK) {
            super.firstPage();
            pageNo = 1;
            reload();
        }
    }

    @Override
    public void nextPage() {
        synchronized (LOCK) {
            super.nextPage();
            loadCache();
        }
    }

    private void reload() {
        payloads.clear();
        loadCache();
    }
    private void notifyFailed() {
        if(pageNo==1){

        }
        sendUISignal("signal.ViewModel.FAILED",new Message());
    }

    private void notifyFinished() {
        sendUISignal("signal.ViewModel.FINISHED",new Message());
    }
    private void loadCache() {
        // The current list size is the start value, telling the task whether this is a first load.
        int start=payloads.size();
        new GetCacheTask(start).execute();
    }

    // Reads the whole push history table and returns only the rows from start onward.
    private List<Payload> loadPayloadsFromDb(int start){
        List<Payload> list = null;
        String sql = "select " + "id" + "," + "data"
                + " from " + DatabaseTableConfig.extractTableName(PushHistory.class)
                + " order by "	+ "id"  ;

        try {
            List result = Utils.getDatabaseHelper().getRawQueryDao().queryRaw(sql).getResults();
            if (result != null) {
                list = new ArrayList<Payload>();
                // Each row is {id, data}; only data is parsed into a Payload.
                for (int i = start; i <= result.size() - 1; i++) {
                    list.add(parsePayload((String[]) result.get(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private Payload parsePayload(String[] resultColumns) {

        String data = resultColumns[1];
        Payload payload= JSONExtension.parseObject(data,Payload.class);
        return payload;
    }
}
