/*
 * Lists existing customers and contacts that may duplicate an address-book contact, and lets the
 * user add the contact to one of those customers or create a new customer regardless. getData
 * reads the matches as serialized lists and the contact and customer as JSON maps, then init hands
 * the merged matches to the adapter. Both choices go to SyncContactToApp. ContactSaveViewModel
 * signals then link the address-book contact or show the error, and EventBus events close the
 * screen.
 */
package com.norrovan.csp.customer.ui.sync;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.synccontact.SyncMessage;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.SyncContactToApp;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleBarRelativeLayout;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerContactConflictCheckActivity extends BaseActivity {
    /**
     * Same key string as CheckContactInfoActivity's contact-id extra.
     */
    public static final String BUNDLE_KEY_ABCONTACTId = "abContactId";
    public static final String BUNDLE_KEY_CUSTOMER = "customer";
    public static final String BUNDLE_KEY_CONTACT = "contact";
    public static final String BUNDLE_KEY_MATCH_CONTACT = "matchContacts";
    public static final String BUNDLE_KEY_MATCH_CUSTOMER = "matchCustomers";
    private static final String TAG = "CustomerContactConflictCheckActivity";
    CustomerTitleTextView commonViewTitle;
    CustomerTitleBackButton commonViewLeftBtn;
    CustomerTitleAddButton commonViewRightBtn;
    CustomerTitleBarRelativeLayout commonViewHeaderLayout;
    TextView contactNameView;
    TextView phoneNumbersView;
    TextView companyView;
    TextView tipView;
    RelativeLayout topView;
    ListView listView;
    Button bottomButton;
    private Context mContext;
    private CustomerContactConflictCheckAdapter mAdapter;
    private List<CustomerCheckResultItem> mCustomerItems;
    private List<ContactCheckResultItem> mContactItems;
    /**
     * Mixed list, customers first then contacts, so the adapter must tell the two classes apart.
     */
    private List<Object> mDataList;
    /**
     * Parsed from JSON extras and passed back unchanged to SyncContactToApp.
     */
    private Map<String, Object> customer;
    private Map<String, Object> contact;
    private long abContactId;
    private SyncContactToApp syncContactToApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_contact_conflict_check_result);
        ButterKnife.inject(this);
        this.mContext = this;
        syncContactToApp = new SyncContactToApp(this);
        // getData must come before init, which gives mDataList to the adapter; EventBus
        // registration here comes after both.
        getData();
        init();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(SyncMessage message) {
        // Codes 2 and 3 both close the screen; any other code is ignored.
        int code = message.getCode();
        if (code == 2) {
            finish();
        } else if (code == 3) {
            finish();
        }
    }

    private void getData() {
        Bundle bundle = this.getIntent().getExtras();
        // getSerializable returns null for a missing key, which the null checks below tolerate.
        mCustomerItems = (ArrayList<CustomerCheckResultItem>) bundle
                .getSerializable(BUNDLE_KEY_MATCH_CUSTOMER);
        mContactItems = (ArrayList<ContactCheckResultItem>) bundle
                .getSerializable(BUNDLE_KEY_MATCH_CONTACT);
        customer = (Map<String, Object>) Utils.parseJson(
                bundle.getString(BUNDLE_KEY_CUSTOMER), Map.class);
        contact = Utils.parseJson(bundle.getString(BUNDLE_KEY_CONTACT),
                Map.class);
        // getLong gives 0 when the id is absent.
        abContactId = bundle.getLong(BUNDLE_KEY_ABCONTACTId);

        mDataList = new ArrayList<Object>();
        // Example: two matched customers and one contact fill positions 0 and 1 with customers and
        // 2 with the contact.
        if (mCustomerItems != null) {
            mDataList.addAll(mCustomerItems);
        }
        if (mContactItems != null) {
            mDataList.addAll(mContactItems);
        }
    }

    private void init() {
        commonViewTitle.setText("可能重复的客户记录");
        commonViewLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // INVISIBLE hides the add button while keeping its space in the title bar.
        commonViewRightBtn.setVisibility(View.INVISIBLE);

        mAdapter = new CustomerContactConflictCheckAdapter(mContext);
        mAdapter.setDataList(mDataList);
        mAdapter.setConflictCheckItemListener(new CustomerContactConflictCheckAdapter.ConflictCheckItemListener() {

            @Override
            public void addContactToCustomer(long customerId, long contactId) {
                // Only customerId is used; the whole parsed contact map is appended to that
                // customer.
                syncContactToApp.appendToCustomerFromABContact(customerId,
                        contact);
            }

            @Override
            public void mergeContact(long remoteId) {
                // Merging only records an analytics event here.
                MobclickAgent.onEvent(mContext, "click-merge");
            }

        });
        listView.setAdapter(mAdapter);

        // 创建新客户，停止检测
        bottomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends both parsed maps to the NoCheck creation call, whatever matches are
                // listed.
                syncContactToApp.createNewCustomerFromABContactNoCheck(contact, customer);
            }
        });
    }

    public void onEventMainThread(Event event) {
        if (event.getName().equalsIgnoreCase("Event.syncContactToAppSuccess")) {
            // A case-insensitive name match on the success event closes the screen.
            finish();
        }
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal s) {
        // After a ContactSaveViewModel save finishes, the address-book contact is linked by the id
        // from the extras.
        if (s.getSource() instanceof ContactSaveViewModel) {
            syncContactToApp.createRelation(abContactId);
        }
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal s) {
        if (s.getSource() instanceof ContactSaveViewModel) {
            // A failed save hides the loading dialog, then alerts with SyncContactToApp's error
            // text.
            syncContactToApp.hideDialog();
            alert(syncContactToApp.getErrorMsg());
        }
    }

}
