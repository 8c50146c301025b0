/*
 * Shows phone contacts as a checkable list for inviting and keeps the current picks in
 * selectedPhones. setContacts copies the list in, and getView builds or recycles a row through a
 * holder filled with findViewById. A tap on a row body toggles both the checkbox and the map,
 * passes the whole map to the onSelectChanged listener, then hides the soft keyboard. Check state
 * is read back from selectedPhones on every bind, so recycled rows stay in step with the map.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.PhoneContact;
import com.norrovan.csp.themes.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteContactAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<PhoneContact> contacts;

	private onSelectChanged selectChangedListener;

	/**
	 * Maps phone number to contact name for every checked row, and callers can read it directly.
	 * Contacts that share a number share one entry, so checking one of them checks every row with
	 * that number.
	 */
	public HashMap<String, String> selectedPhones = new HashMap<String, String>();

	public InviteContactAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setSelectChangedListener(onSelectChanged selectChangedListener) {
		this.selectChangedListener = selectChangedListener;
	}

	public void setContacts(List<PhoneContact> contacts) {
		if (this.contacts == null) {
			this.contacts = new ArrayList<PhoneContact>();
		}

		this.contacts.clear();
		this.contacts.addAll(contacts);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.import_contact_item, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.is_checked_checkbox);
			//动态设置CheckBox的图片
			ThemeManager.getInstance().setCheckBoxDrawables(holder.checkBox, "contactslist_listviewcell_highlight_checkbox.png", "contactslist_listviewcell_checkbox.png");
			// The themed checkbox drawables set above are applied only once per inflated row, and
			// recycled rows keep them.
			holder.phoneView = (TextView)convertView.findViewById(R.id.import_contact_phone);
			holder.bodyView = convertView.findViewById(R.id.import_contact_body);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PhoneContact contact = contacts.get(position);
		
		String name = contact.name;
		final String phone = contact.phone;
		applyCheckBoxPadding(holder.checkBox);
		holder.checkBox.setText(name);
		if (!TextUtils.isEmpty(phone)) {
			holder.phoneView.setText(phone);			
		} else {
			holder.phoneView.setText("");
		}
		
		// The check state must be set on every bind, because a recycled checkbox keeps the state
		// of whichever contact it showed before.
		if (selectedPhones.containsKey(phone)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		final ViewHolder finalHolder = holder;
		// The tap is taken on the row body, and the checkbox is updated by hand to match the map.
		// The listener receives the live map rather than a copy.
		holder.bodyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedPhones.containsKey(phone)) {
					finalHolder.checkBox.setChecked(false);
					selectedPhones.remove(phone);
				} else {
					finalHolder.checkBox.setChecked(true);
					selectedPhones.put(phone, contact.name);
				}
				
				if (selectChangedListener != null) {
					selectChangedListener.onChanged(selectedPhones);
				}
				
				// Uses the tapped row's window token, which closes any soft keyboard shown for
				// that window after each toggle.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(finalHolder.bodyView.getWindowToken(), 0);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Padding is in raw pixels and applies only when SDK_INT is 17 or higher. It sets the left
	 * side to 16 and the other three sides to 0. On older levels the existing padding is left
	 * untouched.
	 */
	private void applyCheckBoxPadding(CheckBox view) {
		if (Build.VERSION.SDK_INT > 16) {
			view.setPadding(16, 0, 0, 0);
		}
	}

	public interface onSelectChanged {
		public void onChanged(Map<String, String> selectedPhones);
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView phoneView;
		View bodyView;
	}
}
