/*
 * Lists users with a name, a contact line and an avatar. setUsers copies the list in, and getView
 * recycles rows through a ButterKnife-bound holder. On each bind the avatar is either a picture
 * loaded by ContactHeadOperation or a letter tile built from the name, depending on whether
 * headPicture is empty.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.view.CustomerMainTextView;
import com.norrovan.csp.customer.view.CustomerSecondaryTextView;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<User> users;
	private ContactHeadOperation headOperation;

	public MemberAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);

		// One ContactHeadOperation is created per adapter and reused for every row's picture.
		headOperation = new ContactHeadOperation(context);
	}

	/**
	 * Copies into an adapter-owned list and refreshes the view.
	 */
	public void setUsers(List<User> users) {
		if (this.users == null) {
			this.users = new ArrayList<User>();
		}

		this.users.clear();
		this.users.addAll(users);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.member_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = users.get(position);

		String name = user.name;
		holder.nameView.setText(name);

		// The contact line prefers mobile, then email, then empty text, so a recycled row never
		// shows a previous user's value.
		if (!TextUtils.isEmpty(user.mobile)) {
			holder.phoneView.setText(user.mobile);
		} else if (!TextUtils.isEmpty(user.email)) {
			holder.phoneView.setText(user.email);
		} else {
			holder.phoneView.setText("");
		}

		// The picture and letter views are toggled together so only one is shown. Each branch sets
		// both visibilities because recycled rows keep their old ones.
		if (TextUtils.isEmpty(user.headPicture)) {
			holder.headNameView.setVisibility(View.VISIBLE);
			holder.headView.setVisibility(View.GONE);

			// Shows the first letter of the trimmed name when there is no picture. A null name, or
			// one that is blank after trimming, shows nothing.
			String trimmedName = user.name == null ? "" : user.name.trim();
			holder.headNameView.setText(TextUtils.isEmpty(trimmedName) ? "" : trimmedName.substring(0, 1).toUpperCase());
		} else {
			holder.headView.setVisibility(View.VISIBLE);
			holder.headNameView.setVisibility(View.GONE);

			// Reached only with a non-empty headPicture; loading the picture into the view is left
			// to ContactHeadOperation.
			headOperation.displayHead(holder.headView, user.headPicture);
		}

		return convertView;
	}

	class ViewHolder {
		CustomerMainTextView nameView;
		CustomerSecondaryTextView phoneView;
		ImageView headView;
		TextView headNameView;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
