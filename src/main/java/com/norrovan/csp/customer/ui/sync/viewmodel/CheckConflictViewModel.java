/*
 * Checks a customer name and a mobile number against the server for existing customers and
 * contacts, using two chained requests. check sends the name query. On a true result it stores
 * exactMatch and the returned customers, then calls checkContact, which sends the number query and
 * stores the matching contacts. The outcome is sent as a UI signal: FINISHED after the contact
 * step, or at once when the mobile is empty. FAILED is sent on a network failure or a false result
 * flag, with errorMessage set first. Callers read the lists, exactMatch and errorMessage after the
 * signal.
 */
package com.norrovan.csp.customer.ui.sync.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.ContactConflictCheckRequest;
import com.norrovan.csp.customer.request.CustomerConflictCheckRequest;
import com.norrovan.csp.customer.ui.sync.ContactCheckResultItem;
import com.norrovan.csp.customer.ui.sync.CustomerCheckResultItem;

import java.util.ArrayList;

public class CheckConflictViewModel extends OnceViewModel {
    /**
     * Each path is appended to the customer host plus the fixed REST prefix built in check and
     * checkContact.
     */
    private static final String CUSTOMER_CONFLICT_CHECK_PATH = "customer/getCustomersByName";
    private static final String CONTACT_CONFLICT_CHECK_PATH  = "contact/getContactsByMobileAndPhone";

    private ArrayList<CustomerCheckResultItem> conflictCustomers;
    private ArrayList<ContactCheckResultItem>  conflictContacts;
    private boolean                            exactMatch;

    private String                             errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isExactMatch() {
        return exactMatch;
    }
    
    public ArrayList<ContactCheckResultItem> getConflictContacts() {
        return conflictContacts;
    }

    public ArrayList<CustomerCheckResultItem> getConflictCustomers() {
        return conflictCustomers;
    }

    private Context context;
    
    /**
     * Both lists are created once and reused. The getters return these same lists, which are
     * cleared at the start of the next check or checkContact.
     */
    public CheckConflictViewModel(Context context){
        this.context = context;
        conflictCustomers = new ArrayList<CustomerCheckResultItem>();
        conflictContacts = new ArrayList<ContactCheckResultItem>();
    }
    
    /**
     * 执行冲突检测
     * 
     * @param name
     *            客户名称检测
     * @param mobile
     *            手机号码
     */
    public void check(final String name, final String mobile) {
        // Resets the customer-side results so a repeated check does not pile up old matches. The
        // contact list is cleared separately in checkContact.
        exactMatch = false;
        conflictCustomers.clear();
        
        final CustomerConflictCheckRequest request = new CustomerConflictCheckRequest(AppURLMapper.getCustomerHost()
                + "/norrovan/customer/business/v2/rest/" + CUSTOMER_CONFLICT_CHECK_PATH);
        request.getReq().name = name;
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {
                // A succeeded message whose response is null sends neither signal.
                if (msg.isSucceed()) {

                    CustomerConflictCheckRequest.Response resp = request.getResp();
                    Log.d("aaa", request.getResponseString());
                    if (resp != null) {
                        if (resp.result) {
                            exactMatch = resp.exactMatch;
                            conflictCustomers.addAll(resp.items);
                            checkContact(mobile);
                        } else {
                            errorMessage = resp.errorMessage;
                            sendFail();
                        }
                    }
                } else if (msg.isFailed()) {
                    // The numeric error code is turned into a string before NetError maps it to
                    // display text.
                    errorMessage = NetError.getErrorMessage("" + msg.getErrorCode());
                    sendFail();
                }
            }
        });
        request.send();
    }
    
    private void sendSuccess(){
        this.sendUISignal("signal.ViewModel.FINISHED");
    }
    
    private void sendFail(){
        this.sendUISignal("signal.ViewModel.FAILED");
    }

    /**
     * 检测联系人冲突
     * 
     * @param mobile
     *            手机号码
     */
    public void checkContact(String mobile) {
        conflictContacts.clear();
        // For a null or empty mobile, no request is sent. The contact list stays empty and
        // FINISHED is signalled directly.
        if(TextUtils.isEmpty(mobile)){
            sendSuccess();
            return;
        }
        
        final ContactConflictCheckRequest request = new ContactConflictCheckRequest(AppURLMapper.getCustomerHost()
                + "/norrovan/customer/business/v2/rest/" + CONTACT_CONFLICT_CHECK_PATH);
        request.getReq().mobile = mobile;
        // The one number is sent in both the mobile and phone fields of the request.
        request.getReq().phone=mobile;
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {
                if (msg.isSucceed()) {
                    ContactConflictCheckRequest.Response resp = request.getResp();
                    if (resp != null) {
                        if (resp.result) {
                            conflictContacts.addAll(resp.items);
                            sendSuccess();
                        } else {
                            errorMessage = resp.errorMessage;
                            sendFail();
                        }
                    }
                } else if (msg.isFailed()) {
                    errorMessage = NetError.getErrorMessage("" + msg.getErrorCode());
                    sendFail();
                }
            }
        });
        request.send();
    }
}
