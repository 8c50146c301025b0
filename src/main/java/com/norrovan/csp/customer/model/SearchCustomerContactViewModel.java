/*
 * Pages through a keyword search over a CustomerCacheViewModel and a ContactCacheViewModel,
 * appending each page to one mixed item list and signalling the UI. firstPage resets the page
 * counter, the list and hasMore before loading. nextPage loads the page after the last one that
 * produced items. handleResult and handleFailure serve a separate request-based path that
 * SearchResultListener drives.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norrovan.core.StreamViewModel;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SearchCustomerContactRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCustomerContactViewModel extends StreamViewModel {
    private String keyWord;
    private String errorMessage;
    /**
     * Holds CustomerV3 and ContactV3 objects together, hence the Object element type. It is
     * cleared by firstPage and by handleResult on page 0.
     */
    private List<Object> items = new ArrayList<Object>();
    private boolean hasMore;
    private int pageIndex;
    private Context context;

    public SearchCustomerContactViewModel(Context context) {
        this.context = context;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void firstPage() {
        super.firstPage();
        pageIndex = 0;
        items.clear();
        hasMore = true;
        loadPage();
    }

    @Override
    public void nextPage() {
        super.nextPage();
        loadPage();
    }


    private void loadPage() {
        new GetSearchTask().execute();
    }

    private class GetSearchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            CustomerCacheViewModel model = new CustomerCacheViewModel(context);
            ContactCacheViewModel contactModel = new ContactCacheViewModel(context);
            Map<String, Object> queryMap = new HashMap<String, Object>();
            queryMap.put("keyWord", keyWord);
            // Both queries use the same offset; for example, pageIndex 2 starts at 20. The keyword
            // is read from the field when the task runs.
            List<CustomerV3> searchCustomers = model.searchCustomers(pageIndex * 10, queryMap);
            List<ContactV3> searchContacts = contactModel.queryContacts(pageIndex * 10, queryMap);
            // a null result is not counted as empty
            boolean isCustomerEmpty = false;
            boolean isContactEmpty = false;
            if (searchCustomers != null) {
                isCustomerEmpty = searchCustomers.size() == 0;
                items.addAll(searchCustomers);
            }
            if (searchContacts != null) {
                isContactEmpty = searchContacts.size() == 0;
                items.addAll(searchContacts);
            }
            // For example, 0 customers and 0 contacts ends paging, while 0 customers and 3
            // contacts keeps it going.
            if (isContactEmpty && isCustomerEmpty) {
                hasMore = false;
            }
            // Success is judged on the whole accumulated list. Once earlier pages added items, a
            // later empty page still advances pageIndex and signals FINISHED.
            if (items != null && items.size() > 0) {
                pageIndex++;
                sendUISignal("signal.ViewModel.FINISHED");
            } else {
                sendUISignal("signal.ViewModel.FAILED");
            }
            return null;
        }
    }

    /**
     * A non-empty batch on page 0 replaces the list, and later batches append; the batch itself
     * travels with FINISHED. An empty or null batch fails with the get_data_no_more text after
     * page 0, or the empty-result text on page 0.
     */
    void handleResult(List<CustomerV3> customers) {
        if (customers != null && customers.size() > 0) {
            if (pageIndex == 0) {
                items.clear();
            }
            pageIndex++;
            items.addAll(customers);
            sendUISignal("signal.ViewModel.FINISHED", customers);
        } else {
            if (pageIndex != 0) {
                setErrorMessage(context.getString(R.string.get_data_no_more));
            } else {
                setErrorMessage(context.getString(R.string.search_customer_result_empty));
            }
            sendUISignal("signal.ViewModel.FAILED");
        }
    }

    /**
     * The message is replaced only when the request has an error description; otherwise the
     * earlier message stays. The request itself is passed with FAILED.
     */
    void handleFailure(SearchCustomerContactRequest request) {
        if (!TextUtils.isEmpty(request.getErrorDesc()))
            errorMessage = NetError.messageForResponse(request.getErrorDesc(), request.getResponseString());
        sendUISignal("signal.ViewModel.FAILED", request);
    }

}
