/*
 * Lets the user create a customer together with a contact, or edit an existing customer, using two
 * FlexForm views built from layout descriptions. onCreate reads an optional customer id, then sets
 * up the views, builds both forms and fills them, in that order, because each later step branches
 * on whether the view model holds a customer. New-customer forms start short and can be expanded
 * to every field. Enum fields open SelectEnumActivity, and the choice comes back through
 * onActivityResult into setData. Saving and leaving both go through CustomerEditViewModel, and an
 * EventBus event for the same customer refreshes the edit form.
 */
package com.norrovan.csp.customer.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.datadesc.Layout;
import com.norrovan.csp.customer.logical.LayoutOperation;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.CustomerEditViewModel;
import com.norrovan.csp.customer.module.EnumList;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.CommAlertDialog.CancelClick;
import com.norrovan.csp.customer.view.CommAlertDialog.OkClick;
import com.norrovan.csp.widgets.flexform.FlexForm;
import com.norrovan.csp.widgets.flexform.FlexForm.Attribute;
import com.norrovan.csp.widgets.flexform.FlexForm.EnumListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerAddActivity extends BaseActivity {

    private static final String TAG = "CustomerAdd";
    /**
     * Highest attribute index shown per section while a new customer's form is collapsed. Indices
     * 0 to 3 are added, so four fields appear.
     */
    private static final int defaultItem = 3;

    /**
     * Records which form ("customer" or "contact") opened the enum picker, so setData knows which
     * form to write the result into.
     */
    private String enumTag;

	ImageView mCommonEditLeftBtn;

	TextView mCommonEditRightBtn;

	FlexForm contactAddLayout;

	Button addMoreCustomerField;

	Button addMoreContactField;

	View splitLine;

	FrameLayout contactAddLayoutView;

	FlexForm dynamicLayout;

	TextView title;
	View error_view;
	TextView error_txt;

	/**
	 * Holds the customer being edited, if any. Its hasCustomer decides add versus edit mode
	 * throughout the activity.
	 */
	private CustomerEditViewModel customerEditViewModel = null;
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_add_new);
        // The fields must be bound before any init method touches them.
        ButterKnife.inject(this);
        customerEditViewModel = new CustomerEditViewModel(this);
        
        // getData has to run first: initViews, initLayout and initData all ask hasCustomer, which
        // only getData can make true.
        getData();
        initViews();
        // initLayout adds the form attributes that initData then fills, so it must come before it.
        initLayout();
        initData();
	}

	private void initLayout() {
	    // The asset JSON is a fallback template, used only when the stored layout for
	    // "customerEdit" comes back null or empty.
	    String jsonContent = Utils.getFromAssets(this,"layout/customerAdd.json");
	    LayoutOperation lo=new LayoutOperation(this);
	    List<Layout> layouts = lo.buildLayoutsForEntity("customerEdit");
	    if(layouts == null||layouts.size()==0)
	    {
		    layouts = lo.buildLayoutsFromTemplate("Customer", jsonContent);
	    }
		dynamicLayout.clearSections();
		if(layouts!=null){
			for (int i = 0; i <= layouts.size()-1; i++) {
			    Layout layout = layouts.get(i);
				dynamicLayout.createSection(layout.getName());
				List<Attribute> attrs = layout.getAttributes();
				// In add mode, a section with more than three attributes is cut to indices 0 to 3;
				// otherwise itemSize is the last index. For example, 10 attributes with no
				// customer give itemSize 3 and four fields. Three attributes give itemSize 2 and
				// all three fields. An empty section gives -1, and the loop adds nothing.
				int itemSize = (attrs.size()>defaultItem && !customerEditViewModel.hasCustomer())?defaultItem:attrs.size()-1;
				for (int j=0;j<=itemSize;j++) {
					dynamicLayout.addAttribute(layout.getName(), attrs.get(j));
				}
			}
		}
		
		dynamicLayout.setupView();

        String jsonContent2 = Utils.getFromAssets(this,"layout/contactAdd.json");
        List<Layout> layouts2 = lo.buildLayoutsForEntity("contactView");
        if(layouts2 == null||layouts2.size()==0)
        {
        	layouts2 = lo.buildLayoutsFromTemplate("Contact", jsonContent2);
        }
    	contactAddLayout.clearSections();
    	if(layouts2!=null){
    		for (int i = 0; i <= layouts2.size()-1; i++) {
    		    Layout layout = layouts2.get(i);
    			contactAddLayout.createSection(layout.getName());
    			List<Attribute> attrs = layout.getAttributes();
    			// Same cut as for the customer form, but the logo and customer attributes are
    			// skipped inside the window, so a collapsed contact section can show fewer than
    			// four fields.
    			int itemSize2 = (attrs.size()>defaultItem&&!customerEditViewModel.hasCustomer())?defaultItem:attrs.size()-1;
    			for (int j=0;j<=itemSize2;j++) {
    				if(!attrs.get(j).name.equals("logo")&&!attrs.get(j).name.equals("customer"))
    					contactAddLayout.addAttribute(layout.getName(), attrs.get(j));
    			}
    		}
    	}
    	contactAddLayout.setupView();
		// The customer form gets its mode and enum listener in initViews, but the contact form is
		// configured here, after its view is set up.
		contactAddLayout.setMode(FlexForm.MODE.EDIT);
		contactAddLayout.setEnumListener(new EnumListener() {
			
			@Override
			public void onEnumListener(Attribute attr) {
				Bundle bundle = new Bundle();
				// lastField and enumTag are shared with the customer form's listener, so whichever
				// picker opened last decides where setData writes.
				lastField=attr.getName();
				bundle.putString("type", attr.getHint());
				enumTag="contact";
				startForresultActivity(EnumList.ENUM_REQUEST_CODE,SelectEnumActivity.class,bundle);
			}
		});
		// The owner defaults to the signed-in user's name. Change tracking is turned on only after
		// this default is in place.
		contactAddLayout.setValue("owner", Application.getAccountPreferences().getUserName());
		contactAddLayout.hideElement("customer");
		contactAddLayout.enableChangeTracking();
    }
	/**
	 * Rebuilds the customer form with every attribute of every section, dropping the four-field
	 * limit and showing the split line. The current values are read first and written back after
	 * setupView, so text already entered survives the rebuild.
	 */
	private void expandCustomer() {
		addMoreCustomerField.setVisibility(View.GONE);
		Map<String, Object> cusData = dynamicLayout.getValue();
		splitLine.setVisibility(View.VISIBLE);
	    String jsonContent = Utils.getFromAssets(this,"layout/customerAdd.json");
	    LayoutOperation lo=new LayoutOperation(this);
	    List<Layout> layouts = lo.buildLayoutsForEntity("customerEdit");
	    if(layouts == null||layouts.size()==0)
	    {
		    layouts = lo.buildLayoutsFromTemplate("Customer", jsonContent);
	    }
		dynamicLayout.clearSections();
		if(layouts!=null){
			for (int i = 0; i <= layouts.size()-1; i++) {
			    Layout layout = layouts.get(i);
				dynamicLayout.createSection(layout.getName());
				List<Attribute> attrs = layout.getAttributes();
				// No itemSize cap here: all indices 0 to size-1 are added.
				for (int j=0;j<=attrs.size()-1;j++) {
					dynamicLayout.addAttribute(layout.getName(), attrs.get(j));
				}
			}
		}
		dynamicLayout.setupView();
		dynamicLayout.setValue(cusData);
	}
	/**
	 * Same full rebuild for the contact form, still skipping the logo and customer attributes. The
	 * current contact values are read before and restored after.
	 */
	private void expandContact() {
		addMoreContactField.setVisibility(View.GONE);
		Map<String, Object> conData = contactAddLayout.getValue(); 
        String jsonContent2 = Utils.getFromAssets(this,"layout/contactAdd.json");
        LayoutOperation lo2=new LayoutOperation(this);
        List<Layout> layouts2 = lo2.buildLayoutsForEntity("contactView");
        if(layouts2 == null||layouts2.size()==0)
        {
        	layouts2 = lo2.buildLayoutsFromTemplate("Contact", jsonContent2);
        }
    	contactAddLayout.clearSections();
    	if(layouts2!=null){
    		for (int i = 0; i <= layouts2.size()-1; i++) {
    		    Layout layout = layouts2.get(i);
    			contactAddLayout.createSection(layout.getName());
    			List<Attribute> attrs = layout.getAttributes();
    			for (int j=0;j<=attrs.size()-1;j++) {
    				if(!attrs.get(j).name.equals("logo")&&!attrs.get(j).name.equals("customer"))
    					contactAddLayout.addAttribute(layout.getName(), attrs.get(j));
    			}
    		}
    	}
		contactAddLayout.setupView();
		contactAddLayout.setValue(conData);
	}
	/**
	 * 读取传入的客户ID，有则进入编辑模式
	 */
	private void getData() {
		// The customer id comes as a long extra named "customer". A missing key reads as 0, which
		// means add mode.
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if(b != null){
			long id = b.getLong("customer");
			if(id != 0){
				CustomerV3 customer = Utils.getDataManager().getCustomer(id);
				if(customer == null)
				{
					// finish only schedules closing, so onCreate still runs the remaining init
					// steps, in add mode, since no customer was set.
					alert(getString(R.string.customer_not_exist));
					finish();
				}
				else
					customerEditViewModel.setCustomer(customer);
			}
		}
	}
	  private void initData() {
	    	
			// Edit mode loads the stored customer into the form. Add mode pre-fills the owner with
			// the signed-in user's name as display text and {id: userId} as the value object.
			if(customerEditViewModel.hasCustomer())
			{
				bindData();
				MobclickAgent.onEvent(this,"customer-edit");
			}
			else
			{
				dynamicLayout.setValue("owner", Application.getAccountPreferences().getUserName());
		    	Map<String,Object> object = new HashMap<String,Object>();
		    	object.put("id", Application.getAccountPreferences().getUserId());
				dynamicLayout.setValueObject("owner", object);
			}
			// Tracking starts after the initial values are written. onEventMainThread calls
			// initData again, so this also runs after each refresh.
			dynamicLayout.enableChangeTracking();

	    } 
	private void initViews() {
		ButterKnife.inject(this);
		mCommonEditRightBtn.setVisibility(View.VISIBLE);
	    // Registration pairs with the unregister in onDestroy. Events then arrive in
	    // onEventMainThread.
	    EventBus.getDefault().register(this); // register event

    	dynamicLayout.setMode(FlexForm.MODE.EDIT);
    	dynamicLayout.setEnumListener(new EnumListener() {
			
			@Override
			public void onEnumListener(Attribute attr) {
				lastField=attr.getName();
				Bundle bundle = new Bundle();
				// For a required field the picker gets hideNoData true. The contact form's
				// listener does not pass this flag.
				bundle.putBoolean("hideNoData", attr.required);
				bundle.putString("type", attr.getHint());
				enumTag="customer";
				startForresultActivity(EnumList.ENUM_REQUEST_CODE,SelectEnumActivity.class,bundle);
			}
		});
		
		if(customerEditViewModel.hasCustomer())
		{
			title.setText(getResources().getString(R.string.edit_customer_title));
		}
		else
		{
			title.setText(getResources().getString(R.string.add_customer_title));
		}
		addMoreCustomerField.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				expandCustomer();
			}
		});
		addMoreContactField.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				expandContact();
			}
		});
		// In edit mode only the customer form is shown, and it already holds every field, so the
		// contact section and both expand buttons are hidden.
		if(customerEditViewModel.hasCustomer())
		{
			contactAddLayoutView.setVisibility(View.GONE);
			addMoreContactField.setVisibility(View.GONE);
			addMoreCustomerField.setVisibility(View.GONE);
		}
    }
    
	
	/**
	 * After adding, the new customer's detail screen opens with the id the view model now reports.
	 * After editing, the activity just closes.
	 */
	private void doEnd()
	{
		if(!customerEditViewModel.hasCustomer()){
			Bundle b = new Bundle(); 
			b.putLong("customer", customerEditViewModel.getCustomerId());
			startActivity(CustomerDetailActivity.class,b);
		}
		closeActivity();
	}
	private void closeActivity() {
		// Hides the soft keyboard before the window goes away.
		setSoftInputHidden();
		finish();
	}
	
	private Map<String,Object> getContact(){
		return contactAddLayout.getValue();
	}
	
	private Map<String,Object> getCustomer(){
		return dynamicLayout.getValue();
	}
    /**
     * Both title buttons are bound to this method by id. The left one asks whether to discard
     * changes. The right one saves, logging an analytics event only for new customers.
     */
    protected void onViewClick(View view) {
        switch (view.getId()) {
        case R.id.common_edit_left_btn:
        	checkNeedSave();
            break;
        case R.id.common_edit_right_btn:
        	if(!customerEditViewModel.hasCustomer())
        	{
        		MobclickAgent.onEvent(this,"customer-list-add-save");
        	}
        	save();
            break;
        }
    }
    
    
	private void save() {
		// validateAndSave returns an error message; an empty or null result means the save went
		// through.
		String errorMsg = customerEditViewModel.validateAndSave(getCustomer(),getContact());
		if(TextUtils.isEmpty(errorMsg))
		{
			doEnd();
		}
		else
		{
			Utils.showErrorMessage(error_view, error_txt,
					errorMsg);
			// For a required-field error, the customer form is expanded so any required field
			// beyond the first four becomes visible.
			if(customerEditViewModel.isRequiredFieldMessage(errorMsg))//必填时展开
			{
				setSoftInputHidden();
				expandCustomer();
			}
			
		}
	}

	private void hideInputMethodWindow(){
		// The Handler is created on the main thread, so the keyboard is hidden and finish runs
		// there 100 ms later.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				setSoftInputHidden();
				finish();
			}
		};
		handler.postDelayed(runnable, 100);
	}

	
	private void checkNeedSave() {
		// The confirmation dialog appears when either form's checkContentPresent returns an empty
		// string. Only when both return a message does the activity close straight away.
		String customerError = customerEditViewModel.checkContentPresent(getCustomer());
		String contactError = customerEditViewModel.checkContentPresent(getContact());
		if (TextUtils.isEmpty(customerError)||TextUtils.isEmpty(contactError)) {
			
			final CommAlertDialog dialog = new CommAlertDialog(this);
			dialog.setMessage(getResources().getString(R.string.save_dialog_msg));
			dialog.setCancelText(getResources().getString(R.string.giveup));
			dialog.setOkText(getResources().getString(R.string.nogiveup));
			// The cancel button (giveup text) dismisses and closes the activity after the delay.
			// The OK button (nogiveup text) only dismisses the dialog and keeps the user on the
			// form.
			dialog.setCancelClick(new CancelClick() {

				@Override
				public void CancelClick() {
					dialog.dismiss();
					hideInputMethodWindow();
				}
			});
			dialog.setOkClick(new OkClick() {

				@Override
				public void OkClick() {
					dialog.dismiss();
				}
			});
			dialog.show();
		}else {
			hideInputMethodWindow();
		}
	
	}
	
    /**
     * Name of the field whose enum picker was opened last; setData writes the chosen value into
     * it.
     */
    private String lastField;
    /**
     * Writes an enum choice into the form picked by enumTag: the label becomes the display value
     * and {value, label} the value object. A value of "NULL", in any letter case, clears the field
     * to an empty string with {value: ""}. Other request codes are ignored.
     */
    public void setData(int request, EnumValue enu) {
    	String value=  enu.name;
    	String label=  enu.label;
    	Map<String,Object> object = new HashMap<String,Object>();
		object.put("value", value);
		object.put("label", label);
		switch (request) {
		case EnumList.ENUM_REQUEST_CODE: 
			FlexForm layout;
			if("customer".equalsIgnoreCase(enumTag))
			{
				layout=dynamicLayout;
			}
			else
			{
				layout=contactAddLayout;
			}
			if(!"NULL".equalsIgnoreCase(value))
			{
				layout.setValue(lastField,label);
			    layout.setValueObject(lastField,object);
			}
			else
			{
				layout.setValue(lastField,"");
				Map<String,Object> object2 = new HashMap<String,Object>();
				object2.put("value", "");
				layout.setValueObject(lastField,object2);
			}
			 
			break;

		default:
			break;
		}
	}
    
    @Override
    protected void onDestroy() {
    	 // Pairs with the register call in initViews.
    	 EventBus.getDefault().unregister(this);
    	super.onDestroy();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Analytics page timing uses TAG as the page name; onResume starts it and onPause ends it.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
    
    
    /**
     * Fills the customer form from the stored customer, then replaces the owner with the matching
     * user's name and {id, name}. If no user is found, the owner keeps whatever the customer map
     * gave it.
     */
    public void bindData() {
    	if (customerEditViewModel.getCustomer() != null) {
             Map<String,Object> object = Utils.customerToMap(customerEditViewModel.getCustomer());
             dynamicLayout.setValue(object);
             User user = Utils.getDataManager().getUser(customerEditViewModel.getCustomer().owner);
             if (user != null) {
            	 Map<String,Object> object2 = new HashMap<String,Object>();
            	 object2.put("id", user.userId);
            	 object2.put("name",user.name);
            	 dynamicLayout.setValue("owner", user.name);
            	 dynamicLayout.setValueObject("owner", object2);
             } 
        } 
	}
    //Override back key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first key-down of a back press triggers the check, so holding the key does not
    	// open more dialogs. The method returns false for every key and does not call super.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		checkNeedSave();
    	}
    	return false;
    }

    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
        // Only customer events matter, and only in edit mode.
        if(event.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName()))
        {
        	if(customerEditViewModel.hasCustomer())
        	{
        		long modifiedCustomerId = event.getId();
               	CustomerV3 customer = Utils.getDataManager().getCustomer(modifiedCustomerId);
               	// The event's customer counts as the edited one when either its server id or its
               	// local id equals the edited customer's id.
               	if (customer != null && (customer.id == customerEditViewModel.getCustomer().id||customer.localId == customerEditViewModel.getCustomer().id)){
               		// Only a MODIFY change reloads. initData rebinds the form and logs the
               		// customer-edit analytics event again.
               		if(event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY)
               		{
		                if (customer != null)
		                	customerEditViewModel.setCustomer(customer);
		                initData();
               		}
               	} 
        	}
        }
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	 // Results other than RESULT_OK, including a cancelled picker, leave the form as it was.
    	 if(resultCode==RESULT_OK)
    	{
    		switch (requestCode) {
			case EnumList.ENUM_REQUEST_CODE:
				Bundle bundle = data.getExtras();
			  	if(bundle!=null)
	        	{
	        		// The picker returns its choice as JSON under "object", which is parsed into
	        		// an EnumValue.
	        		String value = bundle.getString("object");
	        		EnumValue enu = Utils.fromJson(value, EnumValue.class);
	        		setData(requestCode, enu);
	        	}
			  	// The keyboard is hidden 100 ms later, even when the bundle was null.
			  	Handler handler = new Handler(); 
		    	Runnable runnable = new Runnable() { 
			         @Override 
			      public void run() { 
			          setSoftInputHidden();
			      } 
			    };
			    handler.postDelayed(runnable, 100);
				break;

			default:
				break;
			}
	    	
    	}
    }
}
