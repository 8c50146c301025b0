/*
 * Checks a contact and its company against the server for duplicates, then either saves them or
 * sends the user to a conflict screen. Each entry point fills the shared customer and contact
 * maps, shows the loading dialog and calls checkCompany. On success that records the exact-match
 * flag and the conflicting customers, then chains to checkContact, which calls doSuccess.
 * doSuccess chooses the matched-customer path, the conflict activity, or a direct save through
 * ContactSaveViewModel. The host activity observes that view model, so save results reach it
 * there. createRelation later writes the saved contact back to an address-book entry on a
 * background thread, and a static helper shows a bottom popup that closes itself after a few
 * seconds.
 */
package com.norrovan.csp.customer.ui.sync.viewmodel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.request.ContactConflictCheckRequest;
import com.norrovan.csp.customer.request.CustomerConflictCheckRequest;
import com.norrovan.csp.customer.synccontact.ABContact;
import com.norrovan.csp.customer.synccontact.AddressBookAccessor;
import com.norrovan.csp.customer.synccontact.ContactHelper;
import com.norrovan.csp.customer.synccontact.SyncMessage;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.other.CustomerDetailActivity;
import com.norrovan.csp.customer.ui.sync.ContactCheckResultItem;
import com.norrovan.csp.customer.ui.sync.CustomerCheckResultItem;
import com.norrovan.csp.customer.ui.sync.CustomerContactConflictCheckActivity;
import com.norrovan.csp.customer.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Holds the state of one check: each entry point overwrites the maps, the match flag and the
 * conflict lists, so overlapping checks on one instance share them.
 */
public class SyncContactToApp extends ViewModel {
    private static final String CUSTOMER_CONFLICT_CHECK_PATH = "customer/getCustomersByName";
    private static final String CONTACT_CONFLICT_CHECK_PATH = "contact/getContactsByMobileAndPhone";
    private ContactSaveViewModel contactSaveViewModel;
    private Dialog dialog;
    private BaseActivity activity;
    private Map<String, Object> customer = new HashMap<String, Object>();
    private Map<String, Object> contact = new HashMap<String, Object>();
    private boolean exactMatch;
    private ArrayList<CustomerCheckResultItem> conflictCustomers;
    private ArrayList<ContactCheckResultItem> conflictContacts;
    private ABContact abContact;
    CustomerConflictCheckRequest customerRequest;
    ContactConflictCheckRequest contactRequest;
    /**
     * Delay in milliseconds before the popup from showGotoDetailDialog is dismissed; 3000 gives
     * three seconds.
     */
    private static int showTime = 3000;
    /**
     * Static so the delayed dismiss task and the popup's click handler can both reach it; each
     * call to showGotoDetailDialog replaces it.
     */
    private static BottomPopupWindows menuWindow;

    public SyncContactToApp(BaseActivity activity) {

        this.activity = activity;
        dialog = Utils.createLoadingDialog(activity, true);

        conflictCustomers = new ArrayList<CustomerCheckResultItem>();
        conflictContacts = new ArrayList<ContactCheckResultItem>();

        contactSaveViewModel = new ContactSaveViewModel(activity);
        // The activity is registered as an observer here, which is how it learns the outcome of
        // saveScanCard and createContact and can then read getSavedContact or getErrorMsg.
        contactSaveViewModel.addObserver(activity);

        customerRequest = new CustomerConflictCheckRequest(AppURLMapper.getCustomerHost() + "/norrovan/customer/business/v2/rest/" + CUSTOMER_CONFLICT_CHECK_PATH);
        contactRequest = new ContactConflictCheckRequest(AppURLMapper.getCustomerHost() + "/norrovan/customer/business/v2/rest/" + CONTACT_CONFLICT_CHECK_PATH);
        // Cancelling the loading dialog, for example with the back key, cancels both
        // conflict-check requests, whichever one is in flight.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                customerRequest.cancel();
                customerRequest.cancelRequests();

                contactRequest.cancelRequests();
                contactRequest.cancel();
            }
        });
    }

    /**
     * With no connection this only shows a toast. The customer name falls back to the address-book
     * company when companyName is empty, but the server query still receives companyName itself.
     * Mobiles are joined with commas, so two numbers become one string, and the phone filter is
     * sent empty.
     */
    public void createNewCustomerFromABContact(ABContact abcontact, String companyName) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            doFail(activity.getString(R.string.no_net_error));
        } else {
            this.abContact = abcontact;
            contact = getContactFromABContact(abcontact);
            if (TextUtils.isEmpty(companyName)) {
                customer.put("name", abcontact.company);
            } else {

                customer.put("name", companyName);
            }
            String mobile = SyncToolUtils.join(abcontact.mobileList, ",");
            showDialog();
            checkCompany(companyName, mobile, "");
        }

    }

    /**
     * Skips both conflict checks and saves at once; when the customer map has no name, the
     * contact's name becomes the company name.
     */
    public void createNewCustomerFromABContactNoCheck(Map<String, Object> contact, Map<String, Object> customer) {

        String companyName = Utils.getString(customer, "name");
        if (!TextUtils.isEmpty(companyName)) {
            customer.put("name", companyName);
        } else {
            customer.put("name", Utils.getString(contact, "name"));
        }

        this.contact = contact;
        this.customer = customer;

        showDialog();
        createCustomerAndContact();
    }

    /**
     * Adds a contact to an existing customer without any conflict check. The save runs on a
     * background thread through SaveContactAsyncTask, and its result arrives through the observed
     * ContactSaveViewModel.
     */
    public void appendToCustomerFromABContact(long customerId, Map<String, Object> contact) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            doFail(activity.getString(R.string.no_net_error));
        } else {
            this.contact = contact;
            ContactV3 appContact = new ContactV3();
            appContact.copyFromClientMap(contact);
            appContact.customer = customerId;
            appContact.owner = AddressBookAccessor.getCompanyKey();
            // A negative, time-based local id; two calls in the same millisecond get the same
            // value.
            appContact.localId = -System.currentTimeMillis();

            showDialog();
            new SaveContactAsyncTask().execute(appContact);
        }

    }

    /**
     * Resets the match flag and both conflict lists before each query, so results from an earlier
     * check never mix into this one.
     */
    private void checkCompany(final String name, final String mobile, final String phone) {
        exactMatch = false;
        conflictCustomers.clear();
        conflictContacts.clear();

        customerRequest.getReq().phone = phone;
        customerRequest.getReq().name = name;
        customerRequest.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {
                if (msg.isSucceed()) {
                    CustomerConflictCheckRequest.Response resp = customerRequest.getResp();
                    if (resp != null) {
                        if (resp.result) {
                            exactMatch = resp.exactMatch;
                            conflictCustomers.addAll(resp.items);
                            // The contact check starts only after a successful customer check, so
                            // the two requests run one after the other.
                            checkContact(mobile);
                        } else {
                            doFail(resp.errorMessage);
                        }

                    }
                } else if (msg.isFailed()) {
                    // The numeric error code is passed to NetError as a string; for example, 500
                    // becomes "500".
                    doFail(NetError.getErrorMessage(msg.getErrorCode() + ""));
                }
            }
        });
        customerRequest.send();
    }

    public ContactV3 getSavedContact() {
        return this.contactSaveViewModel.getContact();
    }

    public String getErrorMsg() {
        return this.contactSaveViewModel.getMessage();
    }

    /**
     * With no mobile number the contact query is skipped, and doSuccess judges on customer
     * conflicts alone. Otherwise the same string fills both the mobile and the phone field of the
     * query.
     */
    private void checkContact(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            doSuccess();
        } else {
            contactRequest.getReq().mobile = mobile;
            contactRequest.getReq().phone = mobile;
            contactRequest.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message msg) {
                    if (msg.isSucceed()) {
                        ContactConflictCheckRequest.Response resp = contactRequest.getResp();
                        if (resp != null) {
                            if (resp.result) {
                                conflictContacts.addAll(resp.items);
                                doSuccess();
                            } else {
                                doFail(resp.errorMessage);
                            }
                        }
                    } else if (msg.isFailed()) {
                        doFail(NetError.getErrorMessage(msg.getErrorCode() + ""));
                    }
                }
            });
            contactRequest.send();
        }
    }

    /**
     * Checks a scanned card using the customer's name and phone and the contact's mobile. The
     * values are cast to String, so a non-string value under these keys throws ClassCastException,
     * and a missing key gives null.
     */
    public void scan(Map<String, Object> customer, Map<String, Object> contact) {
        this.customer = customer;
        this.contact = contact;
        String name = (String) customer.get("name");
        String mobile = (String) contact.get("mobile");
        String phone = (String) customer.get("phone");

        showDialog();
        checkCompany(name, mobile, phone);
    }

    /**
     * Example: exactMatch true with two customers found uses only the first. exactMatch false with
     * no customers but one contact conflict opens the conflict screen. No conflicts at all saves
     * straight away.
     */
    private void doSuccess() {
        if (exactMatch && conflictCustomers.size() > 0) {
            handleMatchCustomer(conflictCustomers.get(0));
        } else {
            if ((conflictCustomers != null && conflictCustomers.size() != 0) || (conflictContacts != null && conflictContacts.size() != 0)) {
                // The dialog is hidden before leaving for the conflict screen, which receives the
                // maps as JSON and the lists as serializable extras.
                hideDialog();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("customer", Utils.toJson(customer));
                bundle.putString("contact", Utils.toJson(contact));
                if (abContact != null) {
                    bundle.putSerializable("abContactId", abContact.id);
                }
                bundle.putSerializable("matchCustomers", this.conflictCustomers);
                bundle.putSerializable("matchContacts", this.conflictContacts);
                intent.putExtras(bundle);
                intent.setClass(activity, CustomerContactConflictCheckActivity.class);
                activity.startActivity(intent);
            } else {
                createCustomerAndContact();
            }
        }
    }

    /**
     * Failure paths end here: the loading dialog is hidden and msg is shown as a toast.
     */
    private void doFail(String msg) {
        hideDialog();
        Utils.showToast(activity, msg);
    }

    /**
     * Any privilege other than the two accepted values stops the save and shows a notice with the
     * matched customer's creation date.
     */
    private void handleMatchCustomer(CustomerCheckResultItem matchCustomer) {
        boolean canAttach = false;
        User owner = null;
        int permission = matchCustomer.privilege;
        // privilege codes that allow saving under the matched customer
        if (permission == 4) {
            canAttach = true;
        }
        if (permission == 7) {
            canAttach = true;
        }
        if (canAttach) {
            createNewCustomer();

        } else {
            hideDialog();
            owner = Utils.getUserManager().getUser(matchCustomer.owner);
            String ownerName = "";
            if (owner != null)
                ownerName = owner.name;
            String msg = Utils.formatDate(matchCustomer.createdDate);
            // Exceptions from building or showing the notice are swallowed, leaving the flow
            // silently ended.
            try {
                new MaterialDialog(activity).setTitle("温馨提示")
                        .setMessage("该客户已存在, 于" + msg + "添加")
                        .setPositiveButton(R.string.dialog_ok_caption)
                        .setButtonCallback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                            }

                        }).show();

            } catch (Exception e) {
            }
        }

    }

    /**
     * On the accepted-privilege path this performs the same save as createCustomerAndContact.
     */
    private void createNewCustomer() {
        contact.put("scannedCustomer", customer);
        contactSaveViewModel.saveScanCard(contact);
    }


    /**
     * Exceptions from show are swallowed, as in hideDialog.
     */
    private void showDialog() {
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Public so callers can close the loading dialog themselves; exceptions from dismiss are
     * ignored.
     */
    public void hideDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }


    /**
     * The customer map is nested inside the contact map under scannedCustomer, and the whole map
     * goes to saveScanCard.
     */
    private void createCustomerAndContact() {
        contact.put("scannedCustomer", customer);
        contactSaveViewModel.saveScanCard(contact);
    }

    /**
     * Maps an address-book contact to the keys the save path expects. owner is the company key and
     * localId is a negative time-based value, as in appendToCustomerFromABContact.
     */
    public static Map<String, Object> getContactFromABContact(ABContact contact) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("name", contact.name);
        result.put("mobile", contact.getMobile());
        result.put("phone", contact.getTel());
        result.put("email", contact.getEmail());
        result.put("position", contact.officeLocation);
        result.put("qq", contact.getQQ());
        result.put("address", contact.getAddress());
        result.put("position", contact.officeLocation);
        result.put("owner", AddressBookAccessor.getCompanyKey());
        result.put("remark", contact.remark);
        result.put("localId", -System.currentTimeMillis());
        return result;
    }

    /**
     * Reads the contact held by ContactSaveViewModel, so call it only after a save has finished.
     * That contact is written over the address-book entry abContactId.
     */
    public void createRelation(long abContactId) {
        new CreateRelationAsyncTask().execute(abContactId);
    }

    class CreateRelationAsyncTask extends AsyncTask<Long, Integer, Long> {

        @Override
        protected Long doInBackground(Long... params) {
            // -1 marks failure: either no contact was saved, or the address-book update threw.
            long customerId = -1;
            long abContactId = params[0];
            ContactV3 appContact = contactSaveViewModel.getContact();
            if (appContact != null) {
                ABContact abContact = ContactHelper.toABContact(appContact);
                abContact.id = abContactId;
                try {
                    AddressBookAccessor.getInstance(activity).updateContact(abContact);
                    // Posted only after a successful update, carrying the address-book id.
                    EventBus.getDefault().post(new SyncMessage(1, abContactId));
                    customerId = appContact.customer;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return customerId;
        }

        @Override
        protected void onPostExecute(Long customerId) {
            super.onPostExecute(customerId);
            hideDialog();
            // On success the customer id travels in the event's timestamp field, under the name
            // Event.syncContactToAppSuccess.
            if (customerId != -1) {
                Event event = new Event();
                event.setTimestamp(customerId);
                event.setName("Event.syncContactToAppSuccess");
                EventBus.getDefault().post(event);
            } else {
                SyncToolUtils.showSyncError();
            }
        }
    }

    /**
     * Runs createContact off the main thread; the result is reported through the view model's
     * observers, not by this task.
     */
    class SaveContactAsyncTask extends AsyncTask<ContactV3, Void, Void> {

        @Override
        protected Void doInBackground(ContactV3... contacts) {
            contactSaveViewModel.createContact(contacts[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Shows a bottom popup on the window that holds anchor and schedules its dismissal on the main
     * thread after showTime.
     */
    public static void showGotoDetailDialog(Activity activity, View anchor, long customerId) {
        menuWindow = new BottomPopupWindows(activity, customerId);
        menuWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The task reads the static field when it runs, so it dismisses whichever popup is current
        // at that moment; exceptions from dismiss are only logged.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    menuWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, showTime);
    }

    static class BottomPopupWindows extends PopupWindow {
        private View mMenuView;

        public BottomPopupWindows(final Activity context, final long customerId) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.import_success_layout, null);
            setContentView(mMenuView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setAnimationStyle(R.style.AnimBottom);
            // Semi-transparent black: alpha 0xb0 is 176 out of 255.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            setBackgroundDrawable(dw);
            // Tapping anywhere in the popup closes it and opens the customer's detail screen on
            // its contact section.
            mMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuWindow.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("customer", customerId);
                    intent.putExtra("section","contact");
                    intent.setClass(context, CustomerDetailActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }
}
