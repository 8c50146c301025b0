/*
 * Shows contact cards in a ListView from a list of ContactListItem that the caller supplies and
 * the adapter then changes in place. getView reuses rows through a ViewHolder kept in the view
 * tag. It fills the texts, attaches SMS, call and email handlers, and shows or hides parts of the
 * row according to what the item contains. Tapping call builds phone entries through
 * buildPhoneValues and toEnumValues, then opens a dialog list whose items dial the chosen number.
 * setContactItems must be given a modifiable list before addItem, moveItemToTop or removeItem
 * runs.
 */
package com.norrovan.csp.customer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactListItem;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.utils.SystemIntent;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContactCardAdapter extends BaseAdapter {
	
	private final LayoutInflater inflater;
    private final Context context;
    /**
     * Stays null until setContactItems is called; getCount treats null as empty.
     */
    private List<ContactListItem> contactItems;
    /**
     * Loads a contact's head image into the row's ImageView.
     */
    final ContactHeadOperation headOperation;
    
    public ContactCardAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        headOperation = new ContactHeadOperation(context);
    }
    
    /**
     * Keeps the caller's list by reference, so changes made here and by the caller affect the same
     * list.
     */
    public void setContactItems(List<ContactListItem> items) {
        this.contactItems = items;
        this.notifyDataSetChanged();
    }
    
    
    @Override
    public int getCount() {
        return contactItems == null ? 0 : contactItems.size();
    }

    @Override
    public Object getItem(int position) {
        return contactItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an item's id changes whenever items are added, moved or
        // removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final ViewHolder holder;
        // Inflates a new row only when no recycled view is given, and stores the holder in the tag
        // so later binds skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_card_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final ContactListItem item = contactItems.get(position);
		if (item != null) {
			// These values are captured by the click listeners below. Because new listeners are
			// set on every bind, a recycled row acts on the number and email of its current item.
			final String name = item.name;
			final String phone = item.phone;
			final String email = item.email;
			final String dept = item.dept;
			holder.nameText.setText(name);
			holder.phoneText.setText(phone);
			holder.deptText.setText(dept);
			holder.emailText.setText(email);
			
			//短信
			holder.smsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty phone sends no SMS.
					if(!TextUtils.isEmpty(phone)){
						SystemIntent.getInstance().sendSms(context, phone);
					}
				}
			});
			//电话
			holder.callButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(phone)){
						showPhoneDialog(phone);
					}
				}
			});
			//邮件
			holder.emailLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// No empty check is needed: emailLayout is hidden below whenever email is
						// empty, so it can only be tapped when an address exists.
						SystemIntent.getInstance().sendEmail(context, email);
				}
			});
			
		    headOperation.displayHead(holder.headImage, Utils.buildHeadUrl(item.headUrl));
		    
			
		    // Any nonzero offlineState shows the offline marker.
		    if(item.offlineState!= 0){
		    	holder.offlineImage.setVisibility(View.VISIBLE);
		    }else{
		    	holder.offlineImage.setVisibility(View.GONE);
		    }
		    
		    //没有电话
		    if(TextUtils.isEmpty(phone)){
		    	holder.phoneLayout.setVisibility(View.GONE);
		    }else{
		    	holder.phoneLayout.setVisibility(View.VISIBLE);
		    }
		    //没有邮箱
		    if(TextUtils.isEmpty(email)){
		    	holder.emailLayout.setVisibility(View.GONE);
		    }else{
		    	holder.emailLayout.setVisibility(View.VISIBLE);
		    }
		    //no head
		    if(TextUtils.isEmpty(item.headUrl)){
		    	holder.firstNameLayout.setVisibility(View.VISIBLE);
		    	holder.headImage.setVisibility(View.INVISIBLE);
				if(!TextUtils.isEmpty(item.name)){
					holder.firstNameText.setText(item.name.substring(0,1).toUpperCase());
				}
		    }else{
		    	holder.firstNameLayout.setVisibility(View.INVISIBLE);
		    	holder.headImage.setVisibility(View.VISIBLE);
		    }
		    
		    //sync state
		    if(item.syncState){
		    	holder.syncStateIcon.setVisibility(View.VISIBLE);
		    }else{
		    	holder.syncStateIcon.setVisibility(View.GONE);
		    }
		    
		}
        return convertView;
    }
    
    public void addItem(ContactListItem item){
        this.contactItems.add(0, item);
        this.notifyDataSetChanged();
    }
    
    /**
     * Finds the first item whose id or localId matches the given item, removes it, and puts the
     * passed item (not the stored one) at position 0. Returns the old index, or -1 with the list
     * unchanged. With [A, B, C] and B matching, it returns 1 and the list becomes [B, A, C].
     */
    public int moveItemToTop(ContactListItem item){
        //查找位置
        int index = -1;
        for(int i = 0;i<contactItems.size();i++){
            ContactListItem temp = contactItems.get(i);
            if(temp.id == item.id || temp.localId == item.localId){
                index = i;
                contactItems.remove(i);
                break;
            }
        }
        
        if(index != -1){
            contactItems.add(0, item);
            ContactCardAdapter.this.notifyDataSetChanged();
        }
        
        return index;
    }
    
    /**
     * Compares the given id with both id and localId and removes the first match. Returns its
     * index, or -1 if nothing matched.
     */
    public int removeItem(long id){
    	int index = -1;
    	for(int i = 0; i< contactItems.size(); i++){
    		ContactListItem item = contactItems.get(i);
    		if(item.id == id||item.localId==id){
    			index = i;
    			break;
    		}
    	}
    	
    	if(index != -1){
    		contactItems.remove(index);
    		ContactCardAdapter.this.notifyDataSetInvalidated();
    	}
    	
    	return index;
    }
    
    
/**
 * An inner, package-visible class, so the injector in the same package can assign its fields
 * during ButterKnife.inject.
 */
class ViewHolder {
    	
    	ImageView offlineImage;
		ImageView headImage;
		TextView firstNameText;
		RelativeLayout firstNameLayout;
		//职位
		TextView deptText;
		TextView nameText;
		RelativeLayout infoLayout;
		
		ImageView callButton;
		TextView phoneText;
		ImageView smsButton;
		RelativeLayout phoneLayout;
		
		ImageView emailButton;
		TextView emailText;
		RelativeLayout emailLayout;
		
		ImageView syncStateIcon;
    
    	ViewHolder(View view){
    		ButterKnife.inject(this, view);
    	}
    }

/**
 * An empty number list shows a toast instead of a dialog. Otherwise the dialog has a transparent
 * background and closes when touched outside. Picking a row dials that row's label and then closes
 * the dialog.
 */
private void showPhoneDialog(final String phone){
    final List<EnumValue> pvList = buildPhoneValues(phone);
    if(pvList != null && pvList.size() !=0){
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.phonecall_dialog);
		Window dialogWindow = dialog.getWindow();

		dialog.setCanceledOnTouchOutside(true);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		
		ListView listView = (ListView)dialog.findViewById(R.id.phoneList);
		final PhoneListAdapter adapter = new PhoneListAdapter(context);
		adapter.setEnumValues(pvList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EnumValue pv = (EnumValue)adapter.getItem(position);
				Utils.callPhone(context, pv.label);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}else{
		//提示没有电话
		Utils.showToast(context, "没有电话哦!");
	}
    }
	/**
	 * Returns an empty list when Utils.isValidPhone rejects the string, so the caller shows the
	 * no-phone toast.
	 */
	private List<EnumValue> buildPhoneValues(String phone){
		List<EnumValue> pvList = new ArrayList<EnumValue>();
		if(Utils.isValidPhone(phone)){
			List<String> list = SyncToolUtils.splitPhones(phone);
			List<EnumValue> pvList1 = toEnumValues(list,"联系人");
			pvList.addAll(pvList1);
		}
		return pvList;
	}
	
	/**
	 * Makes one EnumValue for each string, with the given name and the number as label. The label
	 * is the value that gets dialed.
	 */
	private List<EnumValue> toEnumValues(List<String> list,String name){
		List<EnumValue> enumValues = new ArrayList<EnumValue>();
		for(String number : list){
			EnumValue pv = new EnumValue();
			pv.name = name;
			pv.label = number;
			enumValues.add(pv);
		}
		return enumValues;
	}
}
