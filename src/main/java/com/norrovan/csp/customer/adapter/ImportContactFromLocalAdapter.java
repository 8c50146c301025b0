/*
 * Shows raw device contacts in a list, one row per contact, with the name, up to five phone
 * numbers joined by newlines, and either an add button or a status label. setItems copies the
 * caller's data and refreshes the list, and getView recycles rows through a ButterKnife-bound
 * holder. A row counts as added based on two public fields, importedIds and selectedRawId, which
 * getView reads on every bind. After changing either field, the caller must call
 * notifyDataSetChanged for visible rows to update. A tap on add hands the row's contact to the
 * registered Listener.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.synccontact.RawContactItem;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.view.CustomerMainTextView;
import com.norrovan.csp.customer.view.CustomerSecondaryTextView;
import com.norrovan.csp.customer.view.CustomerTipTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportContactFromLocalAdapter extends BaseAdapter {
	public long selectedRawId; // 与importedIds中的值比较，判断联系人是否已添加
	// 以联系人rawId为键的已导入记录
	public Map<Long, Long> importedIds = new HashMap<Long, Long>();
	private Context context;
	private LayoutInflater inflater;

	private List<RawContactItem> items;

	private Listener listener;

	public ImportContactFromLocalAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Copies into a list the adapter owns, so later edits to the caller's list only show after
	 * setItems is called again.
	 */
	public void setItems(List<RawContactItem> items) {
		if (this.items == null) {
			this.items = new ArrayList<RawContactItem>();
		}

		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns zero until the first setItems call, while items is still null; getItem and
		// getView are only reached for positions below this count.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.import_contact_from_local_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RawContactItem item = items.get(position);

		String name = item.name;
		holder.nameView.setText(name);
		String phone = SyncToolUtils.joinPhones(item.phones, "\n", 5); //自定义拼接号码的函数,传入号码与拼接符,则返回拼接后的字符串
		if (!TextUtils.isEmpty(phone)) {
			holder.phoneView.setText(phone);
		} else {
			holder.phoneView.setText("");
		}

		// add Button add -->> status view according rawId
		// 根据联系人的rawId判断是否已经添加这个联系人
		boolean isContains = importedIds.containsKey(item.rawId);
		// A row shows as added only when its rawId is a key and the stored value equals
		// selectedRawId. For example, with importedIds {42→7}, contact 42 shows as added when
		// selectedRawId is 7 but not when it is 8. containsKey is tested first because get returns
		// null for an absent key, and unboxing that null for == would throw. Both visibilities are
		// set in each branch because a recycled row keeps its old ones.
		if (isContains && importedIds.get(item.rawId) == selectedRawId) {
			holder.addButton.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.VISIBLE);
		} else {
			holder.addButton.setVisibility(View.VISIBLE);
			holder.statusView.setVisibility(View.GONE);
		}

		// A new listener is set on every bind, so a recycled row's button reports the contact
		// shown now rather than the one the row was inflated for.
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdd(item);
				}
			}
		});

		return convertView;
	}
	
	public interface Listener {
		public void onAdd(RawContactItem item);
	}
	
	class ViewHolder {
		CustomerMainTextView nameView;
		CustomerSecondaryTextView phoneView;
		CustomerTipTextView statusView;
		Button addButton;
		
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
