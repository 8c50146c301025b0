/*
 * Shows the fields read from a scanned business card in an editable form, lets the user correct
 * them and saves them as a customer with a contact. Customer and contact arrive as JSON strings in
 * the launching Intent; getData parses them into maps and bindData copies them into the form's
 * text boxes. On save, getSaveData rebuilds the same maps from the boxes and hands them to
 * SyncContactToApp. The result returns as UI signals: on success doEnd posts an EventBus event
 * that this activity receives itself, relays as a scan-success event and then finishes. Leaving
 * through the back button or back key first asks whether to save or discard.
 */
package com.norrovan.csp.customer.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.app.services.metadata.FieldMetadata;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.SyncContactToApp;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;
import com.norrovan.csp.widgets.flexform.FlexForm;
import com.norrovan.csp.widgets.flexform.FlexForm.Attribute;
import com.norrovan.csp.widgets.flexform.controllers.EditTextController;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

public class CardCheckActivity extends BaseActivity {
    private static final String TAG = "CardCheckActivity";
    /**
     * Form holding the customer and contact sections. It is built in initViews, and each text box
     * field below is then fetched from it by attribute name.
     */
    private FlexForm flexform;

    /**
     * Text boxes owned by the form. They stay null until initViews runs, so bindData and
     * getSaveData only work after it.
     */
    private EditText customerName;
    private EditText customerAddress;
    private EditText customerPhone;
    private EditText customerFax;
    private EditText customerUrl;
    private EditText contactName;
    private EditText contactMobile;
    private EditText contactTel;
    private EditText contactEmail;
    private EditText contactDepart;
    private EditText contactPos;

    private EditText contactAppellation;
    private EditText contactQQ;
    private EditText contactWeibo;
    private View errorView;
    private TextView errorMessage;
    // 保存
    private SyncContactToApp syncContactToApp;
    /**
     * Values keyed by short names such as name, phone or url. getData parses them from the Intent,
     * getSaveData empties and refills them from the form, and saveData passes them on. Both stay
     * null when the Intent has no extras, and getSaveData calls clear on both, so saving requires
     * that getData found a bundle.
     */
    private Map<String, Object> customer;
    private Map<String, Object> contact;

    private TextView right;
    private ImageView leftBtn;
    /**
     * Top bar recolored from the theme in refreshActivityTheme.
     */
    private RelativeLayout _cardscan_top_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_card_result_main);
        syncContactToApp = new SyncContactToApp(this);
        // Registered before any save can start, so the success event posted by doEnd reaches
        // onEventMainThread. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        // Runs after initViews because bindData writes into the text boxes that initViews looks
        // up.
        getData();
        refreshActivityTheme();
    }

    private void initViews() {
        _cardscan_top_bar = (RelativeLayout) findViewById(R.id.cardscan_top_bar);
        leftBtn = (ImageView) findViewById(R.id.common_edit_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSoftInputHidden();
                // The keyboard hide is requested first and the confirm dialog opens 200 ms later,
                // not at the same moment.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        quit();
                    }
                }, 200);
            }
        });
        flexform = (FlexForm) findViewById(R.id.check_card_flexform);

        errorView = findViewById(R.id.error_view);
        errorView.setVisibility(View.INVISIBLE);
        errorMessage = (TextView) findViewById(R.id.error_message);

        TextView titleCenter = (TextView) findViewById(R.id.common_edit_title);
        titleCenter.setText(getString(R.string.card_check_title));
        right = (TextView) findViewById(R.id.common_edit_right_btn);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        // Attribute names double as lookup keys, because getEditBox finds each box by the same
        // string, so renaming one here means changing the matching getEditBox call. setMaxLength
        // caps input: 255 characters for every customer field, 40 for the contact name, mobile and
        // telephone.
        flexform.createSection("CustomerSection");
        flexform.addAttribute("CustomerSection",
                new Attribute().setName("customerName").setMaxLength(255).setTitle(getString(R.string.customer_name)));
        flexform.addAttribute("CustomerSection",
                new Attribute().setName("customerAddress").setMaxLength(255).setTitle(getString(R.string.customer_address)));
        flexform.addAttribute("CustomerSection",
                new Attribute().setName("customerPhone").setMaxLength(255).setType(FieldMetadata.Type.Phone).setTitle(getString(R.string.customer_tel)));
        flexform.addAttribute("CustomerSection",
                new Attribute().setName("customerFax").setMaxLength(255).setType(FieldMetadata.Type.Phone).setTitle(getString(R.string.customer_fax)));
        flexform.addAttribute("CustomerSection",
                new Attribute().setName("customerUrl").setMaxLength(255).setType(FieldMetadata.Type.URI).setTitle(getString(R.string.customer_url)));

        flexform.createSection("ContactSectionKey");
        flexform.addAttribute("ContactSectionKey", new Attribute().setName("contactName").setMaxLength(40).setTitle(getString(R.string.contact_name)));
        flexform.addAttribute("ContactSectionKey", new Attribute().setName("contactMobile").setMaxLength(40).setType(FieldMetadata.Type.MobilePhone).setTitle(getString(R.string.contact_phone)));
        flexform.addAttribute("ContactSectionKey", new Attribute().setName("contactTel").setMaxLength(40).setType(FieldMetadata.Type.Phone).setTitle(getString(R.string.contact_tel)));
        flexform.addAttribute("ContactSectionKey", new Attribute().setName("contactEmail").setMaxLength(50).setType(FieldMetadata.Type.Email).setTitle(getString(R.string.contact_email)));
        flexform.addAttribute("ContactSectionKey", new Attribute().setName("contactDepart").setMaxLength(100).setTitle(getString(R.string.contact_department)));
        flexform.addAttribute("ContactSectionKey", new Attribute().setName("contactPos").setMaxLength(50).setTitle(getString(R.string.contact_pos)));
        flexform.addAttribute("ContactSectionKey", new Attribute().setName("contactAppellation").setMaxLength(50).setTitle(getString(R.string.contact_appellation)));
        flexform.addAttribute("ContactSectionKey", new Attribute().setName("contactQQ").setMaxLength(50).setType(FieldMetadata.Type.QQId).setTitle(getString(R.string.contact_qq)));
        flexform.addAttribute("ContactSectionKey", new Attribute().setName("contactWeibo").setMaxLength(100).setType(FieldMetadata.Type.WeiBoId).setTitle(getString(R.string.contact_weibo)));
        // Builds the views from the sections added above. It must run before getEditBox, which
        // looks elements up in the built form.
        flexform.setupView();

        customerName = getEditBox("customerName");
        customerAddress = getEditBox("customerAddress");
        customerPhone = getEditBox("customerPhone");
        customerFax = getEditBox("customerFax");
        customerUrl = getEditBox("customerUrl");
        contactName = getEditBox("contactName");
        contactMobile = getEditBox("contactMobile");
        contactTel = getEditBox("contactTel");
        contactEmail = getEditBox("contactEmail");
        contactDepart = getEditBox("contactDepart");
        contactPos = getEditBox("contactPos");
        contactAppellation = getEditBox("contactAppellation");
        contactQQ = getEditBox("contactQQ");
        contactWeibo = getEditBox("contactWeibo");
    }

    /**
     * Receives on the main thread the success event posted by doEnd. It reposts that event's
     * payload, the saved customer, under Event.scanContactToAppSuccess for other listeners, then
     * closes this screen. Names are compared ignoring case, and any other event is ignored.
     */
    public void onEventMainThread(Event event) {
        if (event.getName().equalsIgnoreCase("Event.syncContactToAppSuccess")) {
            Event e = new Event();
            e.setName("Event.scanContactToAppSuccess");
            e.setPayload(event.getPayload());
            EventBus.getDefault().post(e);
            finish();
        }
    }

    /**
     * Casts the form element stored under name to EditTextController and returns its inner
     * EditText. An element of another controller type fails the cast at runtime.
     */
    private EditText getEditBox(String name) {
        return ((EditTextController) flexform.findElement(name)).getInputView().getEditText();
    }


    /**
     * The form is copied into the maps first, and only then is the customer name checked. An empty
     * or blank name just shows an inline error and nothing is sent. Otherwise an analytics event
     * is logged and scan starts the save, whose outcome arrives in doSignalFinished or
     * doSignalFailed.
     */
    private void saveData() {
        getSaveData();
        if (!Utils.isNotEmpty(customerName.getText().toString().trim())) {  // 客户不能为空
            Utils.showErrorMessage(errorView, errorMessage, getString(R.string.save_empty_customername_msg));
        } else {
            MobclickAgent.onEvent(CardCheckActivity.this, "scancard-save");
            syncContactToApp.scan(customer, contact);
        }
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        // Only signals whose source is a ContactSaveViewModel are handled; signals from other view
        // models fall through.
        if (signal.getSource() instanceof ContactSaveViewModel) {
            // On success a sync is started, the progress dialog is hidden and doEnd broadcasts the
            // saved customer.
            Sync.startSync(CardCheckActivity.this, true);
            syncContactToApp.hideDialog();
            doEnd(syncContactToApp.getSavedContact());
        }
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        if (signal.getSource() instanceof ContactSaveViewModel) {
            // On failure the dialog is hidden and the error text from SyncContactToApp is shown.
            // The activity stays open so the user can try again.
            syncContactToApp.hideDialog();
            Utils.showErrorMessage(errorView, errorMessage, syncContactToApp.getErrorMsg());
        }
    }

    private void doEnd(ContactV3 contactV3) {
        // A null saved contact posts nothing, so the screen does not close even though the save
        // signalled success.
        if (contactV3 != null) {
            Event e = new Event();
            e.setName("Event.syncContactToAppSuccess");
            e.setPayload(contactV3.customer);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Each box reads its key from the customer or contact map through Utils.getString. Both maps
     * use the key phone: the customer telephone and the contact telephone read it from different
     * maps. These keys must match the ones written in getSaveData.
     */
    private void bindData() {
        customerName.setText(Utils.getString(customer, "name"));
        customerAddress.setText(Utils.getString(customer, "address"));
        customerPhone.setText(Utils.getString(customer, "phone"));
        customerFax.setText(Utils.getString(customer, "fax"));
        customerUrl.setText(Utils.getString(customer, "url"));

        contactName.setText(Utils.getString(contact, "name"));
        contactMobile.setText(Utils.getString(contact, "mobile"));
        contactTel.setText(Utils.getString(contact, "phone"));
        contactEmail.setText(Utils.getString(contact, "email"));
        contactDepart.setText(Utils.getString(contact, "department"));
        contactPos.setText(Utils.getString(contact, "position"));

        contactAppellation.setText(Utils.getString(contact, "appellation"));
        contactQQ.setText(Utils.getString(contact, "qq"));
        contactWeibo.setText(Utils.getString(contact, "weibo"));
    }

    /**
     * The bundle strings customer and contact are parsed as JSON objects into maps. Without extras
     * nothing is parsed or bound, and the maps stay null.
     */
    private void getData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String customerJson = bundle.getString("customer");
            String contactJson = bundle.getString("contact");
            customer = Utils.fromJson(customerJson, Map.class);
            contact = Utils.fromJson(contactJson, Map.class);
            bindData();
        }
    }

    /**
     * Stores value only when map is non-null and both key and value are non-empty, so a blank
     * field is left out of the map instead of being stored as an empty string. For example, an
     * address of three spaces trims to empty and no address key is written.
     */
    private void setValue(Map<String, Object> map, String key, String value) {
        if (map != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * Rebuilds both maps from the current text. Clearing first drops any key from the scanned JSON
     * that the form does not show, and any value the user erased.
     */
    private void getSaveData() {
        String name = customerName.getText().toString().trim();
        String conName = contactName.getText().toString().trim();
        // A blank contact name is replaced by a fixed default name, so the contact map always
        // carries a name even when the customer name is blank too.
        if (!Utils.isNotEmpty(conName)) {  // 联系人为空时使用默认名称
            conName = "未知";
        }
        customer.clear();
        contact.clear();
        setValue(customer, "name", name);
        setValue(customer, "address", customerAddress.getText().toString().trim());
        setValue(customer, "phone", customerPhone.getText().toString().trim());
        setValue(customer, "fax", customerFax.getText().toString().trim());
        setValue(customer, "url", customerUrl.getText().toString().trim());

        setValue(contact, "name", conName);
        setValue(contact, "mobile", contactMobile.getText().toString().trim());
        setValue(contact, "phone", contactTel.getText().toString().trim());
        setValue(contact, "email", contactEmail.getText().toString().trim());
        setValue(contact, "department", contactDepart.getText().toString().trim());
        setValue(contact, "position", contactPos.getText().toString().trim());

        setValue(contact, "appellation", contactAppellation.getText().toString().trim());
        setValue(contact, "qq", contactQQ.getText().toString().trim());
        setValue(contact, "weibo", contactWeibo.getText().toString().trim());
        // The customer map itself, not a copy, is nested into the contact under scannedCustomer
        // after the clear, so later changes to customer show through contact as well.
        contact.put("scannedCustomer", customer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计页面
        MobclickAgent.onPageStart("CardCheckActivity");
        // 统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page and session tracking started in onResume. The page name must match the one
        // passed to onPageStart.
        MobclickAgent.onPageEnd("CardCheckActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void quit() {
        // Asks whether to keep the edits. Save runs saveData, which leaves the screen open until a
        // success event closes it or an error is shown. Give up finishes without saving.
        MaterialDialog dialog = new MaterialDialog(this)
                .setTitle(R.string.friendly_warning)
                .setMessage(R.string.quit_check_card_msg)
                .setPositiveButton(R.string.save)
                .setNegativeButton(R.string.giveup)
                .setButtonCallback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        saveData();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        finish();
                    }
                });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press opens the dialog. Auto-repeat events from a
        // held key are skipped, so dialogs are not stacked. The method returns false for every key
        // and never calls the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            quit();
        }
        return false;
    }
    /**
     * Applies the theme's title-bar color and the back-button selector images. It is called last
     * in onCreate, after the views have been found.
     */
    private void refreshActivityTheme() {
        _cardscan_top_bar.setBackgroundColor(ThemeManager.getInstance().getColor("public_titlebar_bgcolor"));
        ThemeManager.getInstance().setImageViewSelectorWithClick(leftBtn, "public_titlebar_backbutton.png", "public_titlebar_highlight_backbutton.png");
    }
}
