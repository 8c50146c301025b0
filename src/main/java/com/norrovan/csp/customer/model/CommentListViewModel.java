/*
 * Loads comments page by page from the local comment cache on a background task and reports each
 * page to the UI as a finished or failed signal. firstPage resets the page counter to 1. A
 * successful cache query appends its rows to the comment list and advances the counter. A failure
 * on any page after the first stores the no-more-data text as the search key before signalling.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.os.AsyncTask;

import com.norrovan.core.Message;
import com.norrovan.core.StreamViewModel;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Comment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分页加载评论
 */
public class CommentListViewModel extends StreamViewModel {

    private ArrayList<Comment> comments;
    private int pageNumber;
    private Map<String, Object> queryParams;
    private String searchKey;
    private Context context;
    private CommentCacheViewModel cacheViewModel;

    @Override
    public void firstPage() {
        super.firstPage();
        pageNumber = 1;
    }

    @Override
    public void nextPage() {
        super.nextPage();
    }

    /**
     * 通知加载完成
     */
    private void notifyFinished() {
        sendUISignal("signal.ViewModel.FINISHED", new Message());
    }

    private void notifyFailed() {
        // Only a failure after page 1 means the list has run out, so the no-more-data text goes
        // into searchKey for the view; on page 1 searchKey is left unchanged.
        if (pageNumber != 1)
            setSearchKey(context.getString(R.string.get_data_no_more));
        sendUISignal("signal.ViewModel.FAILED", new Message());
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    private class GetCacheTask extends AsyncTask<Void, Void, Void> {

        int start = 0;

        public GetCacheTask(int start) {
            super();
            this.start = start;
        }

        @Override
        protected Void doInBackground(Void... args) {
            // This runs off the UI thread. A null list is the only failure case; a non-null list,
            // even an empty one, counts as a loaded page and advances pageNumber.
            List<Comment> list = cacheViewModel.queryComments(start, queryParams);
            if (list != null) {
                pageNumber++;
                comments.addAll(list);
                notifyFinished();
            } else {
                notifyFailed();
            }
            return null;
        }
    }
}
