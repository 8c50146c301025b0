/*
 * Shows a list of shareable users as rows, each with a name, a phone or email, and an avatar or an
 * initial letter, plus an add button. setUsers supplies the rows and getView binds them through a
 * recycled ViewHolder. Pressing add reports the user to the registered Listener. markSelected
 * records user ids that then show a status label in place of the button.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.SharedUser;
import com.norrovan.csp.customer.logical.ContactHeadOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddShareUserAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final Context context;
	private List<SharedUser> users;
	private final ContactHeadOperation headOperation;
	private Listener listener;

	/**
	 * Used as a set of selected user ids, with each id stored as both key and value; entries are
	 * only added, never removed.
	 */
	private final Map<Long, Long> selectedIds = new HashMap<Long, Long>();

	public AddShareUserAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		headOperation = new ContactHeadOperation(this.context);
	}

	/**
	 * Marking an id twice leaves the map unchanged, but every call still redraws the list.
	 */
	public void markSelected(long id) {
		selectedIds.put(id, id);
		notifyDataSetChanged();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * A null list is ignored and the current rows are kept. Otherwise the items are copied into
	 * the adapter's own list, which is created on first use, so later edits to the caller's list
	 * do not show until setUsers is called again.
	 */
	public void setUsers(List<SharedUser> users) {
		if (users != null) {
			if (this.users == null) {
				this.users = new ArrayList<SharedUser>();
			}
			this.users.clear();
			this.users.addAll(users);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Before the first non-null setUsers the list has no rows, so getView and getItem are not
		// reached while users is null.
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
		ViewHolder holder;
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered, and its holder rides in the
			// view's tag for reuse.
			convertView = inflater.inflate(R.layout.share_user_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SharedUser user = users.get(position);

		String name = user.name;
		holder.nameView.setText(name);
		String phone = user.phone;
		if (!TextUtils.isEmpty(phone)) { // 有联系电话，直接显示联系电话
			holder.phoneView.setText(phone);
		} else if (!TextUtils.isEmpty(user.email)) { // 有电子邮箱，显示电子邮箱
			holder.phoneView.setText(user.email);
		} else {
			holder.phoneView.setText("");
		}
		// Without a picture the avatar is hidden and the first character of the name, upper-cased,
		// stands in; for example "alice" shows "A".
		if (TextUtils.isEmpty(user.headPic)) {
			holder.headImage.setVisibility(View.INVISIBLE);
			holder.firstNameView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(name)) {
				holder.firstNameView
						.setText(name.substring(0, 1).toUpperCase());
			}
		} else {
			headOperation.displayHead(holder.headImage, user.headPic);
			holder.headImage.setVisibility(View.VISIBLE);
			holder.firstNameView.setVisibility(View.INVISIBLE);
		}

		// A user marked through markSelected shows the status label and loses the add button, so
		// it cannot be added again from this row.
		if (selectedIds.containsKey(user.id)) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.addButton.setVisibility(View.INVISIBLE);
		} else {
			holder.statusView.setVisibility(View.GONE);
			holder.addButton.setVisibility(View.VISIBLE);
		}

		// A fresh click listener is set on every bind, so a recycled button always reports the
		// user now in its row; listener is read at click time, so setListener after binding still
		// takes effect.
		holder.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdd(user);
				}
			}
		});
		return convertView;
	}

	/**
	 * Its fields are filled by ButterKnife.inject from the row's root view in the constructor.
	 */
	class ViewHolder {
		TextView nameView;
		TextView phoneView;
		Button addButton;
		ImageView headImage;
		TextView firstNameView;
		TextView statusView;

		ViewHolder(View rootView) {
			ButterKnife.inject(this, rootView);
		}
	}

	public interface Listener {
		/**
		 * 分享给该用户
		 */
		void onAdd(SharedUser user);
	}
}
