/*
 * Lets the user enter a customer name, asks a conflict-check view model whether similar customers
 * already exist, and then creates the customer if the user chooses to. onCreate binds the views,
 * registers the activity as an observer of both view models, reads the starting name from the
 * intent and wires the listeners. A search goes through checkConflict, which stores the name in
 * customerName and starts the check. onLoadComplete and onLoadFail receive the signal from
 * whichever view model finished and tell them apart by the signal's source. Saving builds a
 * CustomerV3 from customerName, and a successful save posts an event carrying the new id and
 * closes the screen.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.PinyinHelper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.SimilarCustomerAdapter;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.CheckCustomerConflictVIewModel;
import com.norrovan.csp.customer.model.CustomerSaveViewModel;
import com.norrovan.csp.customer.request.CustomerConflictCheckRequest;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class FastAddCustomerActivity extends BaseActivity {
    CustomerTitleTextView commonEditTitle;
    CustomerTitleBackButton commonEditLeftBtn;
    CustomerTitleSaveTextView commonEditRightBtn;
    EditText searchText;
    Button searchButton;
    TextView tipMessage;
    Button newButton;
    ListView listView;
    Button saveButton;
    RelativeLayout body;
    /**
     * Holds the name from the "searchTxt" extra or the one last sent for a conflict check. Both
     * create buttons save this value, not the current text in the box, so text edited after a
     * search is only used once it is searched again.
     */
    private String customerName = "";

    private CheckCustomerConflictVIewModel checkCustomerConflictVIewModel;
    private CustomerSaveViewModel customerSaveViewModel;
    private Dialog dialog;
    /**
     * Last conflict-check result, copied from the view model in onLoadComplete.
     */
    private CustomerConflictCheckRequest.Response response;
    private SimilarCustomerAdapter similarCustomerAdapter;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_add_customer);
        // Must run before getData and initView, because initView uses the injected fields.
        ButterKnife.inject(this);
        mContext = this;
        checkCustomerConflictVIewModel = new CheckCustomerConflictVIewModel(this);
        // Registering with both view models routes their finished and failed signals to the
        // @AsUISignal methods below.
        checkCustomerConflictVIewModel.addObserver(this);

        customerSaveViewModel = new CustomerSaveViewModel(this);
        customerSaveViewModel.addObserver(this);

        // getData must run before initView, which copies customerName into the search box.
        getData();
        initView();
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getString returns null when the key is absent, which leaves customerName null. The
            // isEmpty checks in the save listeners then skip saving.
            this.customerName = bundle.getString("searchTxt");
        }
    }

    private void initView() {

        // The loading dialog is created once here and reused by showDialog and hideDialog.
        dialog = Utils.createLoadingDialog(this, true);

        commonEditTitle.setText("快速新增客户");
        commonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchText.setText(customerName);

        // 屏蔽右边按钮
        commonEditRightBtn.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so input made only of spaces counts as empty and shows the
                // prompt instead of starting a check.
                String newName = searchText.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    alert("请输入客户名称");
                } else {
                    checkConflict(newName);
                }
            }
        });

        //保存
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext,"click-add-new-customer");
                // Nothing is saved until a name has been set, either by the extra or by a search.
                if(!TextUtils.isEmpty(customerName) ){
                    saveCustomer();
                }
            }
        });
        //新建
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext,"click-add-new-customer");
                if(!TextUtils.isEmpty(customerName) ){
                    saveCustomer();
                }
            }
        });
        // Caps input at 64 characters.
        this.searchText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});

        // The watcher is added after the setText above, so filling the box from the extra does not
        // trigger it.
        this.searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the previous result (tip, new button and list body), so a result
                // from an earlier search is not left on screen next to different text.
                tipMessage.setVisibility(View.GONE);
                newButton.setVisibility(View.GONE);
                body.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.similarCustomerAdapter = new SimilarCustomerAdapter(this);
        this.listView.setAdapter(this.similarCustomerAdapter);
    }

    private void saveCustomer() {
        CustomerV3 customerV3 = new CustomerV3();
        // id and localId share one generated value. owner comes from parsing the account user id,
        // and Long.parseLong throws if that id is not numeric.
        customerV3.id = Utils.getIdGenerator().nextId();
        customerV3.localId = customerV3.id;
        customerV3.syncState = 1;
        customerV3.owner = Long.parseLong(Application.getAccountPreferences()
                .getUserId());
        customerV3.name = this.customerName;
        // The short and full pinyin spellings are both derived from the saved name.
        customerV3.simpleSpell = PinyinHelper.getShortPinyin(customerV3.name, true);
        customerV3.fullSpell = PinyinHelper.getFullPinyin(customerV3.name, true);
        customerSaveViewModel.createCustomer(customerV3);
        showDialog();

    }

    /**
     * Hides the old results, shows the loading dialog and records the name before starting the
     * check, so that onLoadComplete and saveCustomer use the searched name.
     */
    private void checkConflict(String customerName) {
        tipMessage.setVisibility(View.GONE);
        body.setVisibility(View.GONE);
        newButton.setVisibility(View.GONE);
        showDialog();
        this.customerName = customerName;
        checkCustomerConflictVIewModel.checkCustomerConflict(customerName);
    }


    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void onLoadComplete(UISignal uiSignal) {
        // Both view models report through this one handler, so the source's type selects the
        // branch.
        hideDialog();
        if (uiSignal.getSource() instanceof CustomerSaveViewModel) {
            CustomerV3 customer = customerSaveViewModel.getSavedCustomer();
            // A null saved customer is treated as a failed save.
            if (customer != null) {
                Event event = new Event("Event.fastAddCustomer");
                event.setPayload(customer.id);
                // Other subscribers receive the new customer id through the default EventBus
                // before this screen closes.
                EventBus.getDefault().post(event);
                finish();
            } else {
                alert("保存失败");
            }
        } else if (uiSignal.getSource() instanceof CheckCustomerConflictVIewModel) {
            response = checkCustomerConflictVIewModel.getResponse();
            if (response != null) {
                // When there are similar customers the list is shown. An exact match hides both
                // create buttons; otherwise saveButton stays visible so the user can still create
                // the name.
                if (response.items != null && response.items.size() > 0) {
                    body.setVisibility(View.VISIBLE);
                    String customerName = "";
                    if (response.exactMatch) {
                        customerName = getString(R.string.fast_add_customer_tip_match);
                        tipMessage.setText(customerName);
                        tipMessage.setBackgroundColor(getResources().getColor(R.color.view_normal_bg_color));
                        newButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.GONE);
                    } else {
                        customerName = getString(R.string.fast_add_customer_tip_match);
                        tipMessage.setText(customerName);
                        tipMessage.setBackgroundColor(getResources().getColor(R.color.view_normal_bg_color));
                        newButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    listView.setVisibility(View.VISIBLE);
                    similarCustomerAdapter.setItems(response.items);
                } else {
                    // With no similar customers, the format string has the searched name filled in
                    // and newButton is offered. For example, a search for "Acme" that returns zero
                    // items shows the tip containing "Acme" together with the new button.
                    String customerName = getString(R.string.fast_add_customer_tip_new);
                    tipMessage.setText(String.format(customerName, this.customerName));
                    tipMessage.setBackgroundColor(Color.WHITE);
                    newButton.setVisibility(View.VISIBLE);

                    body.setVisibility(View.GONE);
                }
                // This line is only reached when response is not null; a null response hides the
                // dialog but shows no tip.
                tipMessage.setVisibility(View.VISIBLE);
            }
        }

    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void onLoadFail(UISignal uiSignal) {
        // The error text comes from whichever view model raised the failure.
        hideDialog();
        if (uiSignal.getSource() instanceof CheckCustomerConflictVIewModel) {
            alert(checkCustomerConflictVIewModel.getErrorMessage());
        } else if (uiSignal.getSource() instanceof CustomerSaveViewModel) {
            alert(customerSaveViewModel.getMessage());
        }
    }

    private void showDialog() {
        // Any exception thrown by this first show call is ignored.
        try{
          dialog.show();
        }catch (Exception e){}

        dialog.show();
    }

    private void hideDialog() {
        // Exceptions from dismiss are swallowed, for example when the dialog is not showing.
        try{
            dialog.dismiss();
        }catch (Exception e){}
    }
}
