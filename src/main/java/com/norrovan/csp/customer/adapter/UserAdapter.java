/*
 * Feeds an ExpandableListView with user filter groups, each a UserFilterListItem whose childs are
 * User rows. Group rows show a title and an icon, and the first group gets the "all" icon. Child
 * rows show the name, or 我 for the signed-in account, plus either the head picture loaded through
 * ContactHeadOperation or the name's first letter. Views are recycled through convertView, and
 * their widgets are looked up with findViewById each time.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.module.UserListView;
import com.norrovan.csp.customer.module.UserListView.UserFilterListItem;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseExpandableListAdapter {

	private List<UserFilterListItem> items = new ArrayList<UserListView.UserFilterListItem>();

	private Context context;

	private ContactHeadOperation headOperation;

	public List<UserFilterListItem> getItems() {
		return items;
	}

	public UserAdapter(Context context) {
		super();
		this.context = context;
		headOperation = new ContactHeadOperation(this.context);
	}

	/**
	 * A null or empty list keeps the current groups. This method does not call
	 * notifyDataSetChanged, so the list is redrawn only once something else notifies it.
	 */
	public void setItems(List<UserFilterListItem> items) {
		if (items != null && items.size() > 0) {
			this.items.clear();
			this.items.addAll(items);
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose childs list is null counts as having no children.
		return items.get(groupPosition).childs == null ? 0 : items.get(groupPosition).childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child id is 0 and hasStableIds is false, so the list cannot track rows
		// by id across changes.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_list_group_item, null);
		}
		TextView titleTextView = (TextView) convertView.findViewById(R.id.group_title);
		titleTextView.setText(items.get(groupPosition).title);

		ImageView imageView = (ImageView) convertView.findViewById(R.id.group_image);

		// Group 0 shows user_filter_all_icon, and groups 1 and later show user_filter_icon.
		if (groupPosition == 0) {
			imageView.setImageResource(R.drawable.user_filter_all_icon);
		} else {
			imageView.setImageResource(R.drawable.user_filter_icon);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_list_item, null);
		}

		User user = items.get(groupPosition).childs.get(childPosition);

		TextView nameTextView = (TextView) convertView.findViewById(R.id.user_name);
		// The account preference's user id is a string, so it is converted with Utils.toLong
		// before being compared to user.userId. On a match the label is 我 ("me").
		nameTextView.setText(user.userId == Utils.toLong(Application.getAccountPreferences().getUserId()) ? "我" : user.name);

		ImageView headImageView = (ImageView) convertView.findViewById(R.id.head_image);
		TextView headTextView = (TextView) convertView.findViewById(R.id.head_text);

		// With no head picture, a letter avatar replaces the image: the name "sales" shows "S".
		// With a picture, ContactHeadOperation loads it. Both views' visibility is set in each
		// branch because a recycled row may carry the other state.
		if (TextUtils.isEmpty(user.headPicture)) {
			headTextView.setVisibility(View.VISIBLE);
			headImageView.setVisibility(View.GONE);
			headTextView.setText(TextUtils.isEmpty(user.name) ? "" : user.name.substring(0, 1).toUpperCase());
		} else {
			headTextView.setVisibility(View.GONE);
			headImageView.setVisibility(View.VISIBLE);
			headOperation.displayHead(headImageView, user.headPicture);
		}
		return convertView;
	}

}
