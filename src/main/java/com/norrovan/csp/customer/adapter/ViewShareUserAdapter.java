/*
 * Shows the users something is shared with as rows, followed by two action tiles. setUsers copies
 * the users and appends two sentinel User entries, one for adding and one for toggling delete
 * mode. getView draws the sentinels as image buttons and real users as a name plus a head picture
 * or an initial. Adding is reported through Listener.onAdd and deleting a user through onDel;
 * removeUser drops a user by id and redraws.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.view.CustomerEmptyHeadRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewShareUserAdapter extends BaseAdapter {

	private List<User> users;

	private LayoutInflater inflater;
	private Context context;
	/**
	 * When true, each row except position 0 shows a delete icon. The second action tile flips this
	 * flag.
	 */
	private boolean deleteMode;
	private Listener listener;

	private ContactHeadOperation headOperation;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public ViewShareUserAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		headOperation = new ContactHeadOperation(this.context);
	}

	/**
	 * A null list is ignored and nothing is redrawn. Otherwise the real users come first, then the
	 * add tile, then the delete tile, so three users give a count of five.
	 */
	public void setUsers(List<User> users) {
		if (users != null) {
			if (this.users == null) {
				this.users = new ArrayList<User>();
			}
			this.users.clear();
			this.users.addAll(users);

			// buttons
			User userAdd = new User();
			// These two ids mark the action tiles. getView and the click handler compare against
			// the same literals, so all three places must stay in step.
			userAdd.userId = -99999991;
			this.users.add(userAdd);

			User userDel = new User();
			userDel.userId = -99999992;
			this.users.add(userDel);

			notifyDataSetChanged();
		}
	}

	/**
	 * Only the first user with a matching id is removed, and the list is redrawn even when none
	 * matched.
	 */
	public void removeUser(long userId) {
		for (int i = 0; i <= users.size() - 1; i++) {
			if (userId == users.get(i).userId) {
				users.remove(i);
				break;
			}
		}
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

	static class ViewHolder {
		ImageView buttonView;

		TextView nameText;

		ImageView headImage;

		TextView firstNameText;

		CustomerEmptyHeadRelativeLayout emptyHeadView;

		RelativeLayout headView;

		RelativeLayout bodyView;
		
		ImageView deleteIcon;


		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_shared_user_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User user = users.get(position);
		if (user != null) {
			// Body and button visibility are both set in each branch, since a recycled row may
			// have shown the other kind.
			if (user.userId == -99999991 || user.userId == -99999992) {
				// button
				holder.bodyView.setVisibility(View.GONE);
				holder.buttonView.setVisibility(View.VISIBLE);

				if (user.userId == -99999991) {
					holder.buttonView.setImageResource(R.drawable.add_share_user);
				} else {
					holder.buttonView.setImageResource(R.drawable.sub_share_user);
				}
			} else {
				holder.bodyView.setVisibility(View.VISIBLE);
				holder.buttonView.setVisibility(View.GONE);

				String name = user.name;
				holder.nameText.setText(name);

				if (TextUtils.isEmpty(user.headPicture)) {
					holder.headImage.setVisibility(View.INVISIBLE);
					holder.emptyHeadView.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(name))
						holder.firstNameText.setText(name.substring(0, 1).toUpperCase());
				} else {
					headOperation.displayHead(holder.headImage, user.headPicture);
					holder.headImage.setVisibility(View.VISIBLE);
					holder.emptyHeadView.setVisibility(View.INVISIBLE);
				}
			}

			// The first row gets the themed title colour and the others a fixed grey, and the
			// first row never gets a delete icon.
			if (position == 0) {
				holder.nameText.setTextColor(context.getResources().getColor(R.color.list_item_title_text_color));
			} else {
				holder.nameText.setTextColor(Color.parseColor("#666666"));
			}
			if (deleteMode && position != 0) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
			}

			// The handler is bound on every row, though buttonView is visible only on tiles. The
			// add id calls onAdd, and any other id toggles deleteMode and redraws.
			holder.buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user.userId == -99999991) {
						if (listener != null) {
							listener.onAdd();
						}
					} else {
						deleteMode = !deleteMode;
						notifyDataSetChanged();
					}
				}
			});
			
			// The tap only reports the user to onDel. The row stays until removeUser or setUsers
			// changes the list.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onDel(user);
					}
				}
			});

		}

		return convertView;
	}

	public interface Listener {
		void onAdd();

		void onDel(User user);
	}
}
