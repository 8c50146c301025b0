/*
 * Turns a SearchCustomerContactRequest's completion into SearchCustomerContactViewModel calls. On
 * success it pulls the "items" map list from the reply, converts each entry to a customer in order
 * and passes the list to handleResult; on failure it hands the request to handleFailure.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.request.SearchCustomerContactRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SearchResultListener implements MessageListener {
    final SearchCustomerContactViewModel model;
    final SearchCustomerContactRequest request;

    SearchResultListener(SearchCustomerContactViewModel model, SearchCustomerContactRequest request) {
        this.model = model;
        this.request = request;
    }

    @Override
    public void process(Message message) {
        if (message.isSucceed()) {
            List<Map<String, Object>> customers = Utils.getMapList(request.getResp(), "items");
            // The raw List lets the converted entries pass to handleResult's List<CustomerV3>
            // parameter without a cast.
            List models = new ArrayList();
            for (int i = 0, k = customers.size(); i < k; i++) {
                models.add(Utils.toCustomer(customers.get(i)));
            }
            model.handleResult(models);
        } else if (message.isFailed()) {
            model.handleFailure(request);
        }
    }
}
