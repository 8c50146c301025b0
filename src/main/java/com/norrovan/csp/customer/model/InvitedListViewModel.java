/*
 * Loads the invited list page by page, keeping the accumulated items, the next page number and
 * whether more pages remain. firstPage resets to page 1 and nextPage continues from the stored
 * number. Both check connectivity and signal FAILED with the no-network text when offline.
 * loadPage sends one InvitedListRequest and first cancels the previous one. Its listener appends
 * the returned items, clearing them first on page 1, recomputes hasMore, advances pageNo and
 * signals FINISHED.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.StreamViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.InvitedListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络视图，含有请求网络信息，解析网络信息功能
 */
public class InvitedListViewModel extends StreamViewModel {
    /**
     * 当前页
     */
    private int pageNo = 1;
    /**
     * 错误信息
     */
    private String errorMessage = "";
    /**
     * 是否还有更多
     */
    private boolean hasMore = false;
    /**
     * 事项信息
     */
    private List<InvitedListRequest.InvitedItem> items = new ArrayList<InvitedListRequest.InvitedItem>();
    /**
     * The context is used only to read the no-network string.
     */
    private Context context;

    public InvitedListViewModel(Context context) {
        this.context = context;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String message) {
        errorMessage = message;
    }

    /**
     * This returns the live list, which is cleared and appended to in place rather than replaced,
     * so callers see it grow across pages.
     */
    public List<InvitedListRequest.InvitedItem> getItems() {
        return items;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * The field holds the most recent request, kept so a new load can cancel it and so the
     * listener reads the response and errors from it.
     */
    private InvitedListRequest listRequest;

    @Override
    public void firstPage() {
        super.firstPage();
        // The reset happens before the connectivity check, so even an offline firstPage makes the
        // next successful load start at page 1 and clear the items.
        this.pageNo = 1;
        if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            loadPage();
        } else {
            setErrorMessage(context.getString(R.string.no_net_error));
            notifyFailed();
        }
    }

    @Override
    public void nextPage() {
        // nextPage does not change pageNo itself; it relies on the increment made after the
        // previous successful page.
        super.nextPage();
        if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            loadPage();
        } else {
            setErrorMessage(context.getString(R.string.no_net_error));
            notifyFailed();
        }
    }

    private void loadPage() {
        // The previous request is cancelled before a new one starts, so an unfinished earlier page
        // is not still running alongside the new request.
        if (listRequest != null) {
            listRequest.cancel();
        }
        listRequest = new InvitedListRequest();
        listRequest.getReq().pageno = pageNo;
        listRequest.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    Log.d("aaa", listRequest.getResponseString());
                    InvitedListRequest.Response resp = listRequest.getResp();
                    // A response that parses to null ends paging without touching items or pageNo.
                    if (resp == null) {
                        hasMore = false;
                        notifyFinished();
                    } else {
                        // Page 1 replaces the list, and later pages append to it.
                        if (pageNo == 1) {
                            items.clear();
                        }
                        if (resp.items != null) {
                            items.addAll(resp.items);
                            // For example, with pages = 3, a full page 1 leaves hasMore true. When
                            // page 3 arrives, pages equals pageNo and hasMore becomes false.
                            if (resp.pages == pageNo) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            // A page with fewer than 10 items also ends paging even if pages says
                            // more remain. For example, 7 items on page 1 of 3 gives hasMore
                            // false.
                            if (resp.items.size() < 10) {
                                hasMore = false;
                            }
                        } else {
                            hasMore = false;
                        }
                        // The number advances only after a non-null response, so the next nextPage
                        // asks for the following page.
                        ++pageNo;
                        notifyFinished();
                    }
                } else if (message.isFailed()) {
                    int code = listRequest.getErrorCode();
                    // The message is derived from both the numeric code and the raw response body.
                    errorMessage = NetError.getMessageFromResponse(code + "", listRequest.getResponseString());
                    Log.d("InvitedListViewModel", "query:" + listRequest.getErrorCode());
                    notifyFailed();
                }
            }
        });
        listRequest.send();
    }

    private void notifyFailed() {
        // Both signals carry a new empty Message; the state itself is read through the getters.
        sendUISignal("signal.ViewModel.FAILED", new Message());
    }

    private void notifyFinished() {
        sendUISignal("signal.ViewModel.FINISHED", new Message());
    }
}
