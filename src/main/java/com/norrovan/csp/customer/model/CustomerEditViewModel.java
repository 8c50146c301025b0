/*
 * Validates a customer form, passed as a field-name map, and saves it as a new customer or as an
 * update of the customer set through setCustomer. validateAndSave is the entry point. It runs a
 * fixed chain of checks and stops at the first error message. On success it either builds a new
 * customer plus an optional first contact, or merges the form into the held customer. It then
 * hands the result to the customer and contact save view models. The customerId field records the
 * id that was written, and the new contact is linked through it.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EntityMetadata;
import com.norrovan.app.services.metadata.LayoutField;
import com.norrovan.app.services.metadata.LayoutMetadata;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.utils.Log;
import com.norrovan.core.utils.PinyinHelper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomerEditViewModel {

	/**
	 * Customer being edited. Null means the form creates a new customer, and this choice is made
	 * inside validateAndSave, so setCustomer must be called before it when editing.
	 */
	private CustomerV3 customer;

	/**
	 * Id written by the last successful save or update, and 0 before any. saveNewContact reads it
	 * to link the contact to its customer.
	 */
	private long customerId;

	private Context context;

	private CustomerSaveViewModel customerSaveViewModel;

	private ContactSaveViewModel contactSaveViewModel;

	public CustomerEditViewModel(Context context) {
		this.context = context;
		customerSaveViewModel = new CustomerSaveViewModel(context);
		contactSaveViewModel = new ContactSaveViewModel(context);
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomer(CustomerV3 customer) {
		this.customer = customer;
	}

	public CustomerV3 getCustomer() {
		return customer;
	}

	public boolean hasCustomer() {
		return customer != null;
	}

	/**
	 * Validation for a new customer. The id passed to the duplicate check is the negated clock, so
	 * the id exclusion in that query cannot match a stored row with a positive id. Example: a
	 * clock value of 5000 gives -5000.
	 */
	private String checkNameOrEmpty(Map<String, Object> customerMap) {
		long customerId = -System.currentTimeMillis();
		return validateCustomerMap(customerMap, customerId);
	}

	/**
	 * Checks run in fixed order: content, name, duplicate name, then required fields. Only the
	 * first non-empty message is returned, and "" means all passed. checkContentPresent fails on a
	 * null map, so the later checks only ever see a non-null map.
	 */
	private String validateCustomerMap(Map<String, Object> customerMap, long customerId) {
		String errorMsg = checkContentPresent(customerMap);
		if (TextUtils.isEmpty(errorMsg)) {
			errorMsg = checkCustomerName(customerMap);
			if (TextUtils.isEmpty(errorMsg)) {
				errorMsg = checkNameDuplicate(customerMap, customerId);
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = checkRequiredFields(customerMap);
					if (!TextUtils.isEmpty(errorMsg)) {

					}
				}
			}
		}
		return errorMsg;
	}

	/**
	 * Finds any customer with the same trimmed name whose id differs from the given one, so an
	 * edited customer does not clash with its own row. Returns "" for a null map, a blank name, no
	 * match, or a SQLException, which is only printed.
	 */
	private String checkNameDuplicate(Map<String, Object> data, long id) {
		String msg = "";
		if (data == null) {
			return msg;
		}
		String name = Utils.getString(data, "name").trim();
		if (Utils.isNotBlank(name)) {
			final DataHelper helper = Utils.getDataHelper();
			try {
				QueryBuilder<CustomerV3, Long> qb = helper.getCustomerDao().queryBuilder();
				Where<CustomerV3, Long> where = qb.where();
				where.eq("name", name);
				where.and().ne("id", id);
				qb.setWhere(where);
				// Only existence matters, so two columns are enough for queryForFirst.
				qb.selectColumns("id", "name");
				CustomerV3 nameCustomer = qb.queryForFirst();
				if (nameCustomer != null) {
					msg = context.getString(R.string.same_customer_name_msg);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * Matches the exact literal returned by checkRequiredFields. Both strings must stay identical
	 * for callers to tell this error apart.
	 */
	public boolean isRequiredFieldMessage(String msg) {
		return "抱歉,管理员设置了必填项,补录信息后才能保存呦!".equalsIgnoreCase(msg);
	}

	private String checkCustomerName(Map<String, Object> map) {
		String msg = "";
		if (map == null) {
			msg = context.getString(R.string.save_empty_customername_msg);
		} else {
			String name = Utils.getString(map, "name").trim();
			if (TextUtils.isEmpty(name)) {
				msg = context.getString(R.string.save_empty_customername_msg);
			}
		}
		return msg;
	}

	/**
	 * Returns "" at the first value that is non-null and not the empty string. Otherwise,
	 * including for a null or empty map, it returns the fixed message. Example: {name:"",
	 * phone:null} fails, while {name:"", phone:"1"} passes.
	 */
	public String checkContentPresent(Map<String, Object> map) {
		String msg = "写点内容才能保存!";
		if (map != null) {
			Iterator<Object> iterator = map.values().iterator();
			while (iterator.hasNext()) {
				Object value = iterator.next();
				if (value != null && !"".equals(value)) {
					return "";
				}
			}
		}
		return msg;
	}

	/**
	 * Passes when the metadata service, the cached Customer entity metadata or the customerEdit
	 * layout is unavailable. Otherwise it fails at the first layout field flagged no-blank whose
	 * value is missing or whose toString is empty.
	 */
	private String checkRequiredFields(Map<String, Object> map) {
		String msg = "";
		MetaDataService metaService = Application.getService(MetaDataService.class);
		if (metaService == null) {
			Log.e("CustomerCheckViewModel", "metadata service null");
			return msg;
		}
		EntityMetadata entityMeta = metaService.getCachedMetaData("Customer");
		LayoutMetadata layoutMeta = metaService.getCachedLayoutMetaData("customerEdit");
		if ((entityMeta == null) || (layoutMeta == null)) {
			return msg;
		}
		for (LayoutField layoutField : layoutMeta.layouts) {
			if (!layoutField.isNoBlank()) {
				continue;
			}
			Object value = map.get(layoutField.name);
			if (value == null) {
				return "抱歉,管理员设置了必填项,补录信息后才能保存呦!";
			}
			if (TextUtils.isEmpty(value.toString())) {
				return "抱歉,管理员设置了必填项,补录信息后才能保存呦!";
			}
		}
		return msg;
	}

	/**
	 * Fills the customer from the map, then overrides its identity fields. A fresh local id is
	 * also used as localId, syncState is set to 1, and the owner is the current user id parsed as
	 * a long. The spellings are computed from the trimmed name.
	 */
	private CustomerV3 buildNewCustomer(Map<String, Object> data) {
		CustomerV3 customer = new CustomerV3();
		customer.fromServerResult(data);

		customer.id = Utils.getDataHelper().newCustomerId();
		customer.localId = customer.id;
		customer.syncState = 1;
		customer.owner = Long.parseLong(Application.getAccountPreferences().getUserId());
		customer.name = customer.name.trim();
		customer.simpleSpell = PinyinHelper.getShortPinyin(customer.name, true);
		customer.fullSpell = PinyinHelper.getFullPinyin(customer.name, true);
		customer.createdDate = System.currentTimeMillis();
		return customer;
	}

	/**
	 * Builds a fresh object from the map and copies owner, ids, sync state and grantids from
	 * source. A source at syncState 0 is set to 2 first, so the held customer itself changes and
	 * the copy carries 2.
	 */
	private CustomerV3 mergeIntoCustomer(Map<String, Object> customerMap, CustomerV3 source) {
		CustomerV3 updateCustomer = new CustomerV3();
		updateCustomer.fromServerResult(customerMap);

		if (source.syncState == 0) {
			source.syncState = 2;
		}

		updateCustomer.owner = source.owner;
		updateCustomer.syncState = source.syncState;
		updateCustomer.id = source.id;
		updateCustomer.localId = source.localId;
		updateCustomer.name = updateCustomer.name.trim();
		updateCustomer.simpleSpell = PinyinHelper.getShortPinyin(updateCustomer.name, true);
		updateCustomer.fullSpell = PinyinHelper.getFullPinyin(updateCustomer.name, true);
		updateCustomer.grantids = source.grantids;
		return updateCustomer;
	}

	/**
	 * Writes id, localId, syncState and owner into the caller's map before conversion, so the map
	 * passed in is modified by this call.
	 */
	private ContactV3 buildNewContact(Map<String, Object> data) {
		if (Utils.getValue(data, "owner") == null) {
			Map reference = new LinkedHashMap();
			reference.put("id", Application.getAccountPreferences().getUserId());
			reference.put("name", Application.getAccountPreferences().getUserName());
			data.put("owner", reference);
		}

		long localId = Utils.getDataHelper().newContactId();
		data.put("id", localId);
		data.put("localId", localId);
		data.put("syncState", 1);
		data.put("owner", Application.getAccountPreferences().getUserId());

		ContactV3 contact = Utils.toContact(data);
		contact.simpleSpell = PinyinHelper.getShortPinyin(contact.name, true);
		contact.fullSpell = PinyinHelper.getFullPinyin(contact.name, true);
		contact.createdDate = System.currentTimeMillis();
		return contact;
	}

	/**
	 * Edits validate against the held customer's id, and new customers use a negative id. On any
	 * error nothing is saved and that message is returned. On success "" is returned.
	 */
	public String validateAndSave(Map<String, Object> customerMap, Map<String, Object> contactMap) {
		String errorMsg = null;
		if (customer != null) {
			errorMsg = validateCustomerMap(customerMap, customer.id);
		} else {
			errorMsg = checkNameOrEmpty(customerMap);
		}

		if (TextUtils.isEmpty(errorMsg)) {
			if (!hasCustomer()) {
				saveNewCustomer(customerMap);
				// saveNewCustomer leaves the customer field unset, so this holds and a contact is
				// attempted with every new customer. The edit path never saves a contact.
				if (!hasCustomer()) {
					saveNewContact(contactMap);
				}
			} else {
				updateExistingCustomer(customerMap);
			}
			errorMsg = "";
		}
		return errorMsg;
	}

	private void saveNewCustomer(Map<String, Object> customerMap) {
		CustomerV3 newCustomer = buildNewCustomer(customerMap);
		// Recorded before saving, because saveNewContact links the contact through this value.
		customerId = newCustomer.id;
		customerSaveViewModel.saveLocalAndSync(newCustomer);
	}

	private void updateExistingCustomer(Map<String, Object> customerMap) {
		CustomerV3 updateCustomer = mergeIntoCustomer(customerMap, customer);
		customerId = updateCustomer.id;
		// Replaces the local record keyed by the held customer's id, which mergeIntoCustomer
		// copied into updateCustomer.
		customerSaveViewModel.saveReplacingLocal(customer.id, updateCustomer);
	}

	/**
	 * A null contact map, or one with no non-empty value, adds no contact. The method must run
	 * after saveNewCustomer, since the contact takes its customer link from customerId.
	 */
	private void saveNewContact(Map<String, Object> contactMap) {
		if (contactMap == null) {
			return;
		}
		String errorMessage = checkContentPresent(contactMap);
		if (TextUtils.isEmpty(errorMessage)) {
			ContactV3 contact = buildNewContact(contactMap);
			contact.customer = customerId;
			Application.getAccountPreferences().putBoolean("addContact", true, true);
			contactSaveViewModel.saveContact(contact);
		}
	}
}
