/*
 * Lists people already invited. Each row shows a display name, a contact value and a status text,
 * or, for overdue invitations, a re-invite button and an error label in place of the status.
 * setItems copies the data in, and getView recycles rows through a findViewById holder and
 * recomputes every field on each bind. The button forwards its row's item to the onReInvite
 * listener.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.request.InvitedListRequest.InvitedItem;

import java.util.ArrayList;
import java.util.List;

public class InvitedListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<InvitedItem> items;
	
	private onReInvite reInviteListener;

	public void setReInviteListener(onReInvite reInviteListener) {
		this.reInviteListener = reInviteListener;
	}

	public InvitedListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setItems(List<InvitedItem> items) {
		if (this.items == null) {
			this.items = new ArrayList<InvitedItem>();
		}

		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.invited_list_item, null);
			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			holder.phoneView = (TextView)convertView.findViewById(R.id.phone);
			holder.statusView = (TextView)convertView.findViewById(R.id.status);
			holder.errorView = (TextView)convertView.findViewById(R.id.txt_error);
			holder.reInviteButton = (Button) convertView.findViewById(R.id.re_invite);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final InvitedItem item = items.get(position);
		
		// The name falls back in this order: name, inviteName, the part of email before "@", then
		// mobile. For example, an email whose "@" is at index 2 shows its first two characters.
		// The branch is chosen by email being non-empty, so an email without "@" leaves the name
		// empty and never reaches mobile.
		String name = "";
		if (!TextUtils.isEmpty(item.name)) {
			name = item.name;
		} else if (!TextUtils.isEmpty(item.inviteName)) {
			name = item.inviteName;
		} else if (!TextUtils.isEmpty(item.email)) {
			int index = item.email.indexOf("@");
			if (index >= 0) {
				name = item.email.substring(0, index);
			}
		} else if (!TextUtils.isEmpty(item.mobile)) {
			name = item.mobile;
		}
		holder.nameView.setText(name);
		// The second line prefers mobile, then email, then an empty string, so a recycled row
		// never keeps an old value.
		String phone = item.mobile;
		if (TextUtils.isEmpty(phone)) {
			phone = item.email;
		}
		
		phone = TextUtils.isEmpty(phone) ? "" : phone;
		holder.phoneView.setText(phone);
		
		// firstLoginStatus takes precedence. Otherwise ouReqStatus is read with equalsIgnoreCase,
		// so it must be non-null whenever firstLoginStatus is false.
		if (item.firstLoginStatus) {
			holder.statusView.setText("已登录");
		} else if (item.ouReqStatus.equalsIgnoreCase("1")) {
			holder.statusView.setText("已开通，待登录");
		} else {
			holder.statusView.setText("已邀请，待登录");
		}
					
		// The re-invite button and error label replace the status text only when overdue is "1"
		// and ouReqStatus is "0"; every other combination shows the status. All three visibilities
		// are set in both branches because recycled rows keep old ones.
		if (item.overdue.equalsIgnoreCase("1") && item.ouReqStatus.equalsIgnoreCase("0")) {
			holder.reInviteButton.setVisibility(View.VISIBLE);
			holder.errorView.setVisibility(View.VISIBLE);
			holder.statusView.setVisibility(View.GONE);
		} else {
			holder.reInviteButton.setVisibility(View.GONE);
			holder.errorView.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.VISIBLE);
		}
		
		// Rebound on every call, so the button always carries the item at the current position.
		holder.reInviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reInviteListener != null) {
					reInviteListener.reInvite(item);
				}
			}
		});

		return convertView;
	}

	public interface onReInvite {
		public void reInvite(InvitedItem item);
	}
	
	class ViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView statusView;
		TextView errorView;
		Button reInviteButton;
	}
}
