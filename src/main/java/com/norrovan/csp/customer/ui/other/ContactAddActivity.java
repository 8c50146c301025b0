/*
 * Presents a form that creates a new contact under a customer or edits an existing one. onCreate
 * reads the intent extras to choose edit mode (a non-zero contact id) or add mode (a customer id).
 * It then builds the form from a stored or template layout, fills it, attaches a
 * ContactSaveViewModel and registers on the EventBus. Saving validates the name, rejects a
 * duplicate name and mobile under the same customer, converts the form map into a ContactV3 and
 * hands it to the view model, whose FINISHED and FAILED signals close the screen or show an error.
 * Photo, customer and enum pickers report back through onActivityResult into the form or the
 * pending logo path, while bedit, oldContact, customer, contact_id and logo are shared state read
 * and overwritten by these steps.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.PinyinHelper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.IDNameObject;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.datadesc.Layout;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.logical.LayoutOperation;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.model.UploadViewModel;
import com.norrovan.csp.customer.module.EnumList;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Constants;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.widgets.flexform.FlexForm;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

public class ContactAddActivity extends BaseActivity implements View.OnClickListener {

	private FlexForm dynamicLayout;
	private ImageView back_btn, contact_icon;
	private TextView  title_tv, save_tv, error_tv;
	private RelativeLayout icon_layout;
	private View error_view;
	/**
	 * Created in onCreate only after the form is built and filled; this activity observes it to
	 * receive the annotated signal methods below.
	 */
	private ContactSaveViewModel viewModel;
	/**
	 * Name of the form attribute whose enum picker was opened last; the ENUM_REQUEST_CODE result
	 * is written back to this field, so only one pending pick is tracked.
	 */
	private String lastField;

	private CustomerV3 customer;
	/**
	 * Contact loaded for editing; it stays null in add mode and is replaced when a matching
	 * contact DataChangedEvent arrives.
	 */
	private ContactV3 oldContact;
	/**
	 * Contact built by the latest save attempt, kept so an UploadViewModel failure signal can
	 * still submit it.
	 */
	private ContactV3 mContact;
	private final static String TAG = "ContactAdd";
	/**
	 * In edit mode the existing contact id as text, otherwise a fresh local id from DataHelper;
	 * saveContact writes it as both id and localId.
	 */
	private String contact_id;
	private long contactId, customerId;
	/**
	 * True only after setMode receives a non-null contact; it selects the edit title, bindData,
	 * updateContact and the change comparison in isAllEmpty.
	 */
	private boolean bedit = false;

	/**
	 * Request codes matched in onActivityResult; they must stay distinct from
	 * SelectCustomerActivity.SELECT_CUSTOMER and EnumList.ENUM_REQUEST_CODE.
	 */
	private final int TAKE_PHOTO = 1;
	private final int TAKE_LOCAL_GALLERY = 2;
	private final int CROP_FROM_CAMERA = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cus_contact_add_new);
		// Order matters: getData sets bedit before initViews picks the title, initLayout needs the
		// FlexForm found by initViews, and initData can only fill attributes that initLayout
		// created.
		getData();
		initViews();
		initLayout();
		initData();

		viewModel = new ContactSaveViewModel(this);
		viewModel.addObserver(this);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The form map was stored as JSON by onSaveInstanceState; it is parsed back as a plain Map
		// and applied over whatever initData bound in onCreate.
		String temp = savedInstanceState.getString("temp_contact");
		if (!TextUtils.isEmpty(temp)) {
			Map<String,Object> map= Utils.fromJson(temp, Map.class);
			if (map != null) {
				dynamicLayout.setValue(map);
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the entire current form value map as one JSON string, including unsaved edits.
		outState.putString("temp_contact", Utils.toJson(getContact()));
		super.onSaveInstanceState(outState);
	}

	/**
	 * Customer events replace this.customer only when the localId matches. Contact events count
	 * only in edit mode: the event contact's localId is compared with both id and localId of
	 * mContact, or of oldContact before any save. An ADD or MODIFY then reruns setMode and
	 * initData so the form shows the stored record.
	 */
	public void onEventMainThread(BaseSaveModel.DataChangedEvent event){
		CustomerV3 customer;
		ContactV3 contact;
		if (event.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName())) {
			long customerId = event.getId();
			customer=Utils.getDataHelper().findCustomerById(customerId);
			if (customer!=null && customer.localId == this.customer.localId){
				this.customer = customer;
			}
		}else if (event.getTypeName().equals(BaseSaveModel.OperationType.CONTACT.getTypeName())){
			long contactId = event.getId();
			contact=Utils.getDataHelper().findContactById(contactId);
			if (contact!=null && bedit){
				ContactV3 target = mContact != null ? mContact : oldContact;
				if(target != null && (contact.localId == target.id || contact.localId == target.localId)){
					oldContact=contact;
					if (event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY || event.getChangedType() == BaseSaveModel.DataChangedType.ADD) {
						setMode(contact, null);
						initData();
					}
				}
			}
		}
	}

	private void getData() {
		// Bundle.getLong returns 0 for a missing key, so an intent without "contact" falls into
		// the add branch.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			contactId = bundle.getLong("contact");
			customerId = bundle.getLong("customer");
			if (contactId != 0) {
				oldContact = Utils.getDataHelper().findContactById(contactId);
				if (oldContact != null) {
					// In edit mode the customer comes from the contact itself, not from the
					// "customer" extra.
					customer = Utils.getDataHelper().findCustomerById(oldContact.customer);
					if (customer == null) {
						alert(getString(R.string.customer_not_exist));
						finish();
					}
				}else{
					alert(getString(R.string.contact_not_exist));
					finish();
					return;
				}
			} else {
				customer = Utils.getDataHelper().findCustomerById(customerId);
				if (customer == null) {
					alert(getString(R.string.customer_not_exist));
					finish();
					return;
				}
			}
			// Runs for each path that does not return above, with oldContact null in add mode.
			setMode(oldContact, customer);
		}
	}

	private void setMode(ContactV3 oldContact, CustomerV3 customer) {
		// An existing contact switches to edit mode and keeps its own id; otherwise a new local id
		// is reserved for the contact about to be created.
		if (oldContact!=null) {
			if(BaseSaveModel.isNewId(oldContact.customer)){
				customer =new CustomerV3();
				customer.id = oldContact.customer;
				customer.name=oldContact.getCustomerEntity().name;
			}
			bedit = true;
			contact_id = String.valueOf(oldContact.id);
		}else{
			contact_id = String.valueOf(Utils.getDataHelper().newLocalContactId());
		}
	}

	private void initLayout() {
		// Prefers the layouts stored for "contactView" and falls back to the bundled asset
		// template under "Contact" when none are stored, whether null or empty.
		String layoutText = Utils.readAssetFile(this, "layout/contactAdd.json");
		LayoutOperation lop=new LayoutOperation(this);
		List<Layout> dbLayout=lop.buildLayoutsForEntity("contactView");
		if(dbLayout==null || dbLayout.size() == 0) {
			dbLayout=lop.buildLayoutsFromTemplate("Contact", layoutText);
		}

		// Clearing first keeps a rebuild from adding the attributes twice.
		dynamicLayout.clearSections();
		if (dbLayout != null) {
			
			dynamicLayout. createSection("group");
			for (int i = 0; i <= dbLayout.size() - 1; i++) {
				List<FlexForm.Attribute> attri_list = dbLayout.get(i).getAttributes();
				for (int j = 0; j <= attri_list.size() - 1; j++) {
					// Every attribute from every layout is flattened into the single "group"
					// section, except "logo", because the picture is handled by contact_icon and
					// the photo dialog.
					if(!attri_list.get(j).name.equals("logo")){
						dynamicLayout.addAttribute("group", attri_list.get(j));
					}	
				}
			}
		}
		// setupView runs once, after all attributes are added.
		dynamicLayout.setupView();
	}

	private void initData() {
		// bindData runs first, so setCompany and the owner value below override what it set for
		// those fields.
		if (bedit) {
			bindData();
		}
		if (customer!=null){
			setCompany(customer);
		}

		dynamicLayout.setValue("owner", Application.getAccountPreferences().getOwnerId());
		// Called after all programmatic values are set.
		dynamicLayout.enableChangeTracking();
	}

	private void bindData() {
		// Copies every contact field into the form, then replaces owner and customer with their
		// ID/name objects.
		Map<String, Object> data =Utils.toMap(oldContact);
		dynamicLayout.setValue(data);
		
		User user=oldContact.getOwnerUser();
		IDNameObject owner= new IDNameObject();
		if (user!=null) {
			owner.id=user.userId;
			owner.name=user.name;
		}else{
			owner= new IDNameObject();
			// When no owner user is found the current account user is used; Long.parseLong throws
			// NumberFormatException if the stored user id is not numeric.
			owner.id=Long.parseLong(Application.getAccountPreferences().getUserId());
			owner.name=Application.getAccountPreferences().getUserName();
		}
		// The JSON round trip turns the IDNameObject into a Map of its fields, the form used by
		// setValueObject here.
		dynamicLayout.setValueObject("owner",Utils.fromJson(Utils.toJson(owner), Map.class));
		
		customer=oldContact.getCustomerEntity();
		if (customer!=null) {
			dynamicLayout.setValue("customer", customer.name);
			dynamicLayout.setValueObject("customer",new IDNameObject(customer.id, customer.name));
		}else{
			dynamicLayout.setValue("customer", "");
			dynamicLayout.setValueObject("customer", null);
		}

		ContactHeadOperation headOperation = new ContactHeadOperation(this);
		String url=Utils.getImageUrl(oldContact.logo);
		headOperation.displayHead(contact_icon, url);
		// With a logo already present, backClick in edit mode always asks before leaving, because
		// logo is non-empty.
		logo = oldContact.logo;
	}

	private void refreshActivityTheme() {
	}

	private void initViews() {

		back_btn = (ImageView) findViewById(R.id.common_edit_left_btn);
		title_tv = (TextView) findViewById(R.id.common_edit_title);
		save_tv = (TextView) findViewById(R.id.common_edit_right_btn);
		title_tv.setText(this.getResources().getString(R.string.add_new_contact));
		if (bedit) {
			title_tv.setText(this.getResources().getString(R.string.edit_contact));
		}
		dynamicLayout = (FlexForm) findViewById(R.id.contact_add_DynamicLayout);
		dynamicLayout.setMode(FlexForm.MODE.EDIT);
		dynamicLayout.enableChangeTracking();
		dynamicLayout.setEnumListener(new FlexForm.EnumListener(){
			@Override
			public void onEnumListener(FlexForm.Attribute att) {
				Bundle mBundle = new Bundle();
				lastField = att.getName();
				mBundle.putString("type", att.getHint());
        		startForresultActivity(EnumList.ENUM_REQUEST_CODE, SelectEnumActivity.class, mBundle);
			}});
		icon_layout = (RelativeLayout) findViewById(R.id.icon_layout);

		contact_icon = (ImageView) findViewById(R.id.contact_add_contact_icon);

		error_view = (View) findViewById(R.id.contact_add_messagelayout);
		error_tv = (TextView) findViewById(R.id.contact_add_message_txt);
		back_btn.setOnClickListener(this);
		save_tv.setOnClickListener(this);
		icon_layout.setOnClickListener(this);
		contact_icon.setOnClickListener(this);
		
	}

	/**
	 * Shows the banner, holds it for 3 s, fades it out over 1 s, then hides it; fillAfter false
	 * restores full alpha so the next error starts visible.
	 */
	private void showError(String msg) {
		error_tv.setText(msg);
		error_view.setVisibility(View.VISIBLE);
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setStartOffset(3 * 1000);
		animation.setDuration(1000);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				error_view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});
		error_view.startAnimation(animation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key repeats while held down are ignored, so one press triggers backClick once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backClick();
		}
		return false;
	}

	private void showSaveDialog() {
		MaterialDialog mMaterialDialog=new MaterialDialog(this);
		mMaterialDialog
    	.setTitle(R.string.friendly_warning)
        .setMessage(R.string.save_dialog_msg)
        .setPositiveButton(R.string.nogiveup)
        .setNegativeButton(R.string.giveup)
        .setButtonCallback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
            	// The positive button keeps the user on the form, while the negative one discards
            	// edits and finishes.
            	dialog.dismiss();
            }
            @Override
            public void onNegative(MaterialDialog dialog) {
        		dialog.dismiss();
        		finish();
            }
        }) .show();

	}

	/**
	 * Returns the form's value map, to which saveContact and updateContact add identity fields.
	 */
	private Map<String, Object> getContact() {
		return dynamicLayout.getValue();
	}

	@Override
	protected void onResume() {
		// Analytics page tracking, paired with the calls in onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with register in onCreate; without it the bus would keep delivering events to this
		// finished activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		// Both picture targets first make sure Constants.imageDir exists, since compressed gallery
		// copies are written there.
		File ImageFile = new File(Constants.imageDir);
		switch (v.getId()) {
		case R.id.common_edit_left_btn:
			setSoftInputHidden();
			backClick();
			break;
		case R.id.common_edit_right_btn:
			setSoftInputHidden();
			save();
			break;
		case R.id.icon_layout:
			if (!ImageFile.exists()) {
				ImageFile.mkdirs();
			}
			showSelectPhoto();
			break;
		case R.id.contact_add_contact_icon:
			if (!ImageFile.exists()) {
				ImageFile.mkdirs();
			}
			showSelectPhoto();
			break;
		default:
			break;
		}

	}

	/**
	 * Asks before leaving when a picture is set or when the form has content (add mode) or differs
	 * from the stored contact (edit mode); otherwise it closes directly.
	 */
	private void backClick() {
	    if (!TextUtils.isEmpty(logo)){
	    	showSaveDialog();
	    	return;
	    }
		
		boolean allempty = isAllEmpty();
		if (!allempty) {
			showSaveDialog();
		} else {
			closeActivity();
		}
	}

	private boolean checkEmptyName() {
		Map<String, Object> contact = dynamicLayout.getValue();
		String name = Utils.getStringValue(contact, "name").trim();
		return Utils.isBlank(name);
	}

	/**
	 * A duplicate is another row with the same customer id, trimmed name and trimmed mobile; in
	 * edit mode the contact's own id is excluded. Example: adding name "Li" with mobile "123"
	 * under customer 7 while such a row exists returns true. With no customer the check is
	 * skipped, and a SQLException is printed and treated as no duplicate.
	 */
	private boolean checkSameContact() {
		boolean isExist = false;
		if (customer != null) {
			Map<String, Object> contact = dynamicLayout.getValue();
			String name = Utils.getStringValue(contact, "name").trim();
			String mobile = Utils.getStringValue(contact, "mobile").trim();
			DataHelper dbh = Utils.getDataHelper();
			try {
				QueryBuilder<ContactV3, Long> qb = dbh.getContactDao().queryBuilder();
				Where<ContactV3, Long> where = qb.where();
				where.eq("customer", customer.id);
				where.and().eq("name", name);
				where.and().eq("mobile", mobile);
				if (bedit) {
					where.and().ne("id", oldContact.id);
				}
				qb.setWhere(where);
				if (qb.queryForFirst() != null) {
					isExist = true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		return isExist;
	}

	private void save() {
		// Checks run in order: name required, then no duplicate, then the mode-specific save.
		if (checkEmptyName()) {
			showError(this.getResources().getString(R.string.save_empty_name_contact_msg));
		} else if (checkSameContact()) {
			showError(this.getResources().getString(R.string.same_contact_msg));
		} else {
			if (bedit) {
				updateContact();
			} else {
				if (isAllEmpty()) {
					showError(this.getResources().getString(R.string.save_empty_contact_dialog_msg));
					return;
				}
				saveContact();
			}
		}
	}
	
	@AsUISignal(name="signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		// Only a finish from the contact view model closes the screen.
		if (signal.getSource() instanceof ContactSaveViewModel) {
			doEnd();
		}
	}
	
	@AsUISignal(name="signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		if (signal.getSource() instanceof ContactSaveViewModel) {
			Event event = (Event) signal.getObject();
			// A 400 whose source matches "app.customer.object.notexist" alerts the view model
			// message and closes; any other 400 shows its category and keeps the form open. Other
			// error types close the screen.
			if (event.getType() == 400) {
				if ("app.customer.object.notexist".equalsIgnoreCase(event.getSource())) {
					alert(viewModel.getMessage());
					closeActivity();
				}else{
					showError(event.getCategory());
				}
			}else{
				doEnd();
			}
		} else if (signal.getSource() instanceof UploadViewModel){
			if (bedit) {
				viewModel.saveWithAddressBook(mContact);
			}else{
				viewModel.saveContact(mContact);
			}
		}else {
			doEnd();
		}
	}

	private void doEnd() {
		closeActivity();
	}
	
	/**
	 * Removes the observer before finishing so no further view model signals reach this activity;
	 * the null check covers calls before onCreate has created the view model.
	 */
	private void closeActivity() {
		if (viewModel != null) {
			viewModel.removeObserver(this);
		}
		finish();
	}

	private void saveContact() {
		Map<String, Object> contact = getContact();
		// A missing owner gets a map built from the current account id and name.
		if (Utils.getValue(contact, "owner") == null) {
			Map<String, String> owner = new LinkedHashMap<String, String>();
			owner.put("id", Application.getAccountPreferences().getUserId());
			owner.put("name", Application.getAccountPreferences().getUserName());
			contact.put("owner", owner);
		}
		// A new contact uses its reserved local id as both id and localId, with syncState 1.
		contact.put("id", contact_id);
		contact.put("localId", contact_id);
		contact.put("syncState", 1);
		contact.put("owner", Application.getAccountPreferences().getUserId());
		mContact = Utils.mapToContact(contact);
		// Stores short and full pinyin spellings of the name alongside it.
		mContact.simpleSpell = PinyinHelper.getShortPinyin(mContact.name, true);
		mContact.fullSpell = PinyinHelper.getFullPinyin(mContact.name, true);

		if (customer==null){
			// Without a customer a fixed message is alerted and the screen finishes.
			alert("您没有访问该客户的权限");
			finish();
		}else{
			mContact.customer = customer.id;
		}
		
		// The picked picture path replaces the logo only when one was picked and it differs.
		if(!logo.equals(mContact.logo) && !TextUtils.isEmpty(logo)){
			mContact.logo = logo;
		}
		// Raises the "addContact" sync flag in account preferences before handing the contact to
		// the view model.
		Application.getAccountPreferences().setSyncFlag("addContact", true,
	                true);
		viewModel.saveContact(mContact);
	}

	private void updateContact() {
		Map<String, Object> contact = getContact();
		// Identity fields come from the stored contact, not the form, so edits can't change id,
		// localId, syncState, owner or customer.
		contact.put("id", oldContact.id);
		contact.put("localId", oldContact.localId);
		contact.put("syncState", oldContact.syncState);
		contact.put("owner", oldContact.owner);
		contact.put("id",oldContact.id);
		contact.put("customer", oldContact.customer);
		mContact = Utils.mapToContact(contact);
		mContact.simpleSpell = PinyinHelper.getShortPinyin(mContact.name, true);
		mContact.fullSpell = PinyinHelper.getFullPinyin(mContact.name, true);
		
		// The current customer, possibly changed by a customer pick, overrides the stored customer
		// id.
		if (customer!=null){
			mContact.customer=customer.id; 
		}
		if(!TextUtils.isEmpty(logo)){
			mContact.logo = logo;
		}

		viewModel.saveWithAddressBook(mContact);
	}

	/**
	 * Collects non-blank strings and non-null other values, then ignores owner and customer
	 * because initData always fills them. Example in add mode: {owner: 5, customer: "X", name: "
	 * "} drops the blank name, removes both keys and returns true. In edit mode the result is true
	 * when viewModel.hasChanges finds no difference from the stored contact, compared without the
	 * same two keys, or when no stored map exists.
	 */
	private boolean isAllEmpty() {
		Map<String, Object> contact = dynamicLayout.getValue();
		Map<String, Object> updates = new HashMap<String, Object>();
		String key = "";
		if (null != contact && contact.size() > 0) {
			for (Map.Entry<String, Object> entry : contact.entrySet()) {
				key = entry.getKey();
				if (entry.getValue() instanceof String) {
					if (!Utils.isBlank(((String) entry.getValue()))) {
						updates.put(key, entry.getValue());
					}
				} else {
					if (entry.getValue() != null) {
						updates.put(key, entry.getValue());
					}
				}
			}
		}
		updates.remove("owner");
		updates.remove("customer");
		boolean allempty = false;
		if (!bedit) {
			allempty = updates.size() == 0;
		} else {
			Map<String, Object> oldValue=Utils.toMap(oldContact);
			if (oldValue != null){
				oldValue.remove("owner");
				oldValue.remove("customer");
				allempty = !viewModel.hasChanges(updates, oldValue);
			}else
				allempty = true;

		}

		return allempty;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO:
				// A camera picture goes straight to cropping, using the path saved under
				// "tempPictureNameKey".
				Utils.cropImage(this,
						Application.getAccountPreferences().getString("tempPictureNameKey"), CROP_FROM_CAMERA);
				break;
			case TAKE_LOCAL_GALLERY:
				String picPath = Utils.getPicturePath(this, data);
				// A gallery picture is compressed into a copy named by the current time in
				// milliseconds plus the original suffix. That path is saved under the same key so
				// the crop result can find it.
				String fullFileName = Constants.imageDir + System.currentTimeMillis() + Utils.getFileSuffix(picPath);
				Application.getAccountPreferences().putString("tempPictureNameKey", fullFileName);
				boolean success = Utils.compressImage(picPath, fullFileName);
				if (success)
					Utils.cropImage(this, fullFileName, CROP_FROM_CAMERA);
				else
					alert(this.getString(R.string.compress_picture_error));
				break;
			case CROP_FROM_CAMERA:
				// Both photo routes end here: the cropped file path becomes the pending logo and
				// is shown at once.
				logo = Application.getAccountPreferences().getString("tempPictureNameKey");
				setLocalHead(logo);
				break;
			case SelectCustomerActivity.SELECT_CUSTOMER:
				Bundle tmpBundle = data.getExtras();
				if (tmpBundle != null) {
					long customerId = tmpBundle.getLong("customer");
					// Reloads the picked customer by id; when it can't be found the customer field
					// is cleared.
					customer = Utils.getDataHelper().findCustomerById(customerId);
					if (customer!=null) {
						setCompany(customer);
					}else{
						dynamicLayout.setValue("customer", "");
						dynamicLayout.setValueObject("customer",null);
					}
				}
				break;
			case EnumList.ENUM_REQUEST_CODE:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					EnumValue enumValue=Utils.fromJson(bundle.getString("object"), EnumValue.class);
					if(null != enumValue){
						String name =enumValue.name;
						String label =enumValue.label;
						Map<String, Object> values=new HashMap<String, Object>();
						values.put("value", name);
						values.put("label", label);
						// The special name "NULL", in any case, clears the field to an empty value
						// object; otherwise the label is shown and {value, label} is stored on
						// lastField.
						if(!name.equalsIgnoreCase("NULL")){
							dynamicLayout.setValue(lastField, label);
							dynamicLayout.setValueObject(lastField,values);
						}else{
							dynamicLayout.setValue(lastField,"");
							Map<String, String> value=new HashMap<String, String>();
							value.put("value","");
							dynamicLayout.setValueObject(lastField,value);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void setLocalHead(String img) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head_picture_loading)
				.showImageOnFail(R.drawable.public_default_head).showImageForEmptyUri(R.drawable.public_default_head)
				.cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(120)).build();
		ImageLoader.getInstance().displayImage("file://" + img, contact_icon, options);
	}

	private void setCompany(CustomerV3 customer) {
		if (customer!=null) {
			// LinkedHashMap keeps id before name; the name also goes in as the display value.
			Map<String,Object> obj=new LinkedHashMap<String,Object>();
			obj.put("id", customer.id);
			obj.put("name", customer.name);
			dynamicLayout.setValue("customer",customer.name);
			dynamicLayout.setValueObject("customer", obj);
		}
	}

	/**
	 * Path or stored value of the contact picture; an empty string means none is pending.
	 */
	private String logo="";

	private void showSelectPhoto() {
		final Dialog mychoosePhotoDialog = new Dialog(this);
		mychoosePhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mychoosePhotoDialog.setContentView(R.layout.workrecord_selectphoto_dialog);

		Window dialogWindow = mychoosePhotoDialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL);
		TextView selectPhotoBtn = (TextView) mychoosePhotoDialog.findViewById(R.id.photo_picture_btn);
		// Each button launches its picker with the matching request code, then dismisses the
		// dialog.
		selectPhotoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.pickFromGallery(ContactAddActivity.this, TAKE_LOCAL_GALLERY);
				mychoosePhotoDialog.dismiss();
			}
		});

		TextView takePhotoBtn = (TextView) mychoosePhotoDialog.findViewById(R.id.photo_camera_btn);
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.takePhoto(ContactAddActivity.this, TAKE_PHOTO);
				mychoosePhotoDialog.dismiss();
			}
		});
		mychoosePhotoDialog.show();
	}

	/**
	 * Output path chosen by openLocationPictures for its cropped picture.
	 */
	private String tempFileName;

	private void openLocationPictures() {
		// Asks the picker for a 1:1 crop scaled to 300x300, written to a time-stamped PNG in
		// imageDir; the result returns under TAKE_LOCAL_GALLERY, and a missing picker app only
		// shows a toast.
		tempFileName = Constants.imageDir + System.currentTimeMillis() + ".png";
		try {
			Intent intent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("crop", "true");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFileName)));
			startActivityForResult(intent, TAKE_LOCAL_GALLERY);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "activity not found" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}


}
