/*
 * Renders a mixed list of customer and contact conflict-check results, with one row layout for
 * each kind, and passes row actions to a ConflictCheckItemListener. setDataList fills an internal
 * list, and getCount, getItem and getView read from it. getItemViewType picks the layout from the
 * element's class, and the ViewHolder stored in each row's tag lets recycled rows skip view
 * lookups. Customer rows show an add button gated by the item's privilege. Contact rows list phone
 * numbers and, on tap, make sure a local ContactV3 exists before asking the listener to merge.
 */
package com.norrovan.csp.customer.ui.sync;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.model.ContactCacheViewModel;
import com.norrovan.csp.customer.synccontact.AppContactDataHelper;
import com.norrovan.csp.customer.synccontact.ContactHelper;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomerContactConflictCheckAdapter extends BaseAdapter {
	/**
	 * View type codes returned by getItemViewType; they stay inside 0..getViewTypeCount()-1 so the
	 * list keeps a separate recycling pool for each layout.
	 */
	private static final int item_type_customer = 0;
	private static final int item_type_contact = 1;
	
	/**
	 * Stays null until setDataList first runs, so setDataList has to be called before the adapter
	 * is asked for its count or items.
	 */
	private List<Object> mDataList;

	private final LayoutInflater mLayoutInflater;
	private final Context mContext;
	private ConflictCheckItemListener mListener;
	/**
	 * Read once in the constructor; setOwner parses it as a long on every bind.
	 */
	private String loginUserId;

	public CustomerContactConflictCheckAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		
		loginUserId = Application.getAccountPreferences().getUserId();
	}
	
	public void setDataList(List<Object> dataList) {
		// Copies the given elements into the adapter's own list, so later adds or removals in the
		// caller's list do not change the rows until setDataList is called again.
		if(mDataList == null) {
			mDataList = new ArrayList<Object>();
		}
		mDataList.clear();
		mDataList.addAll(dataList);
		
		notifyDataSetChanged();
	}

	public void setConflictCheckItemListener(ConflictCheckItemListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Chooses by runtime class: a CustomerCheckResultItem gives 0, a ContactCheckResultItem
		// gives 1, and anything else falls through to -1.
		Object obj = mDataList.get(position);
		if(obj instanceof CustomerCheckResultItem) {
			return item_type_customer;
		} else if(obj instanceof ContactCheckResultItem) {
			return item_type_contact;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemType = getItemViewType(position);
		Object dataObj = mDataList.get(position);
		ViewHolder holder;
		// A new row gets a holder filled only with its own type's views; a reused row gets its
		// holder back from the tag, relying on the list handing back a view of the same type.
		if(convertView == null) {
			holder = new ViewHolder();
			if(itemType == item_type_customer) {
				convertView = mLayoutInflater.inflate(R.layout.conflict_check_customer_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.customerNameView);
				holder.ownerView = (TextView) convertView.findViewById(R.id.ownerView);
				holder.rightButton = (Button) convertView.findViewById(R.id.addButton);
				convertView.setTag(holder);
			} else if(itemType == item_type_contact) {
				convertView = mLayoutInflater.inflate(R.layout.conflict_check_contact_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.contactNameView);
				holder.companyView = (TextView) convertView.findViewById(R.id.companyView);
				holder.ownerView = (TextView) convertView.findViewById(R.id.ownerView);
				holder.phoneNumberView = (TextView) convertView.findViewById(R.id.phoneNumbersView);
				holder.mergeView = (TextView) convertView.findViewById(R.id.mergeView);
				holder.rootLayout = (ViewGroup) convertView.findViewById(R.id.rootLayout);
				convertView.setTag(holder);
			} 
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (itemType == item_type_customer) {
			final CustomerCheckResultItem customerItem = (CustomerCheckResultItem) dataObj;
			holder.nameView.setText(customerItem.name);
			
			setOwner(holder, customerItem.owner);
			setCustomerAddButton(holder, customerItem.privilege);
			
			// The listener is set again on every bind so a click uses the item this recycled row
			// shows now, not the one it was first built for.
			holder.rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null) {
						mListener.addContactToCustomer(customerItem.id, customerItem.owner);
					}
				}
			});
		} else if(itemType == item_type_contact) {
			final ContactCheckResultItem contactItem = (ContactCheckResultItem) dataObj;
			holder.nameView.setText(contactItem.name);
			holder.companyView.setText(contactItem.customerName);
			
			// 电话号码
			List<String> phones = new ArrayList<String>();
			// Mobile numbers come before landline numbers; each non-empty field is split by
			// ContactHelper.splitPhoneNumbers and the parts are joined with line breaks.
			if(!TextUtils.isEmpty(contactItem.mobile)) {
				phones.addAll(ContactHelper.splitPhoneNumbers(contactItem.mobile));
			}
			if(!TextUtils.isEmpty(contactItem.phone)) {
				phones.addAll(ContactHelper.splitPhoneNumbers(contactItem.phone));
			}
			
			holder.phoneNumberView.setText(SyncToolUtils.join(phones, "\n", 5));
			
			// Contact rows label the owner of the contact's customer, not the contact's own owner
			// field.
			setOwner(holder, contactItem.customerOwnerId);
			setContactAddButton(holder, contactItem.privilege, contactItem.customerPrivilege);
			
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null) {
						// When no local copy of the contact is found, one is built from the row's
						// fields and saved through ContactCacheViewModel, so a local record exists
						// by the time mergeContact is called.
						ContactV3 contactV3 = AppContactDataHelper.getContactById(contactItem.id);
						if(contactV3 == null) {
							contactV3 = new ContactV3();
							contactV3.id = contactItem.id;
							// For example, an id of 1024 gives a localId of -1024.
							contactV3.localId = -contactV3.id; // 本地ID则取负值
							contactV3.customer = contactItem.customerId;
							contactV3.name = contactItem.name;
							contactV3.owner = contactItem.owner;
							contactV3.mobile = contactItem.mobile;
							contactV3.phone = contactItem.phone;
							contactV3.address = contactItem.address;
							contactV3.email = contactItem.email;
							contactV3.qq = contactItem.qq;
							contactV3.remark = contactItem.remark;
							contactV3.position = contactItem.position;

							ContactCacheViewModel contactCacheViewModel = new ContactCacheViewModel(mContext);
							contactCacheViewModel.saveContact(contactV3, false, false);
						}
						
						mListener.mergeContact(contactItem.id);
					}
				}
			});
		}
		
		return convertView;
	}

	private void setOwner(ViewHolder holder, long ownerId) {
		// parseLong throws NumberFormatException if the stored user id is null or not numeric. A
		// matching id shows the label for the current user; other ids are looked up through the
		// data manager, and "--" is shown when no user is found.
		if(Long.parseLong(loginUserId) == ownerId) {
			holder.ownerView.setText("负责人：" + "我");
		} else {
			User user = Utils.getDataManager().getUserById(ownerId);
			if(user != null) {
				holder.ownerView.setText("负责人：" + user.name);
			} else {
				holder.ownerView.setText("负责人：--");
			}
		}
	}

	private void setCustomerAddButton(ViewHolder holder, int privilege) {
		boolean hasPrivilege = false;
		// Any nonzero privilege enables the button. Privilege 0 gives a disabled, transparent,
		// right-aligned grey label, while 1 or -1 gives centred white text on the blue rounded
		// background.
		if(privilege != 0) {
			hasPrivilege = true;
		}
		
		if(hasPrivilege) {
			holder.rightButton.setEnabled(true);
			holder.rightButton.setText("添加至此");
			holder.rightButton.setGravity(Gravity.CENTER);
			holder.rightButton.setTextColor(Color.WHITE);
			holder.rightButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.rounded_rect_blue_button));
		} else {
			holder.rightButton.setText("无权限添加");
			holder.rightButton.setEnabled(false);
			holder.rightButton.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			holder.rightButton.setBackgroundColor(0);
			holder.rightButton.setTextColor(mContext.getResources().getColor(R.color.third_txt));
		}
	}
	
	private void setContactAddButton(ViewHolder holder, int privilege, int customerPrivilege) {
		boolean hasPrivilege = false;
		// Only privilege 4 or 7 together with a positive customerPrivilege picks the first label;
		// for example, privilege 7 with customerPrivilege 0 falls to the second. Both branches
		// clear the drawables, use the grey colour and disable the row root.
		if((privilege == 4 || privilege == 7) && customerPrivilege > 0) {
			hasPrivilege = true;
		}
		
		if(hasPrivilege) {
			holder.mergeView.setText("联系人已存在");
			holder.mergeView.setTextColor(mContext.getResources().getColor(R.color.third_txt));
			holder.mergeView.setCompoundDrawablePadding(0);
			holder.mergeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			holder.rootLayout.setEnabled(false);
		} else {
			holder.mergeView.setText("无权限添加");
			holder.mergeView.setTextColor(mContext.getResources().getColor(R.color.third_txt));
			holder.mergeView.setCompoundDrawablePadding(0);
			holder.mergeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			holder.rootLayout.setEnabled(false);
		}
	}
	
	/**
	 * Shared by both row types; fields that a type's layout does not fill stay null, so each bind
	 * touches only its own type's fields.
	 */
	private static class ViewHolder {
    	public TextView nameView;
    	public TextView companyView;
    	public TextView ownerView;
    	public TextView phoneNumberView;
    	public TextView mergeView;
    	public ViewGroup rootLayout;
    	public Button rightButton;
    }
	
	/**
	 * Row-action callbacks: addContactToCustomer receives the customer id and its owner id, and
	 * mergeContact receives the contact id.
	 */
	public interface ConflictCheckItemListener {
		void addContactToCustomer(long customerId, long customerOwnerId);
		void mergeContact(long contactId);
	}
}
