package com.norrovan.csp.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.themes.ThemeManager;

import java.util.List;

public class TodoPossibleAdapter extends BaseAdapter {
	private List<Todo> todos;
	private LayoutInflater inflater;
	private OnStatusClickListener listener;

	public void setOnStatusClickListener(OnStatusClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return todos == null ? 0 : todos.size();
	}

	@Override
	public Object getItem(int position) {
		return todos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView textContent;

		TextView customerName;

		ImageView statusIcon;

		TextView swipeBackFirstButton;

		TextView swipeBackSecondButton;

		ImageView syncStatusIcon;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.todo_possible_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Todo todo = todos.get(position);
		if (todo != null) {
			holder.textContent.setText(todo.workContent);
			holder.textContent.setTextColor((todo.status
					.equalsIgnoreCase("TODO")) ? ThemeManager
					.getInstance().getColor(
							"public_listview_titletextcolor")
					: ThemeManager
							.getInstance()
							.getColor(
									"public_listview_aidtextcolor"));

			// The second swipe button is shown only when a customer is attached. The first is
			// shown only when that customer also has a phone number.
			CustomerV3 customerV3 = todo.customerV3;
			if (customerV3 != null) {
				holder.customerName.setText(customerV3.name + "");
				holder.swipeBackSecondButton.setVisibility(View.VISIBLE);
			} else {
				holder.swipeBackSecondButton.setVisibility(View.GONE);
				holder.customerName.setText("");
			}
			if (customerV3 != null && customerV3.hasPhoneNumber()) {
				holder.swipeBackFirstButton.setVisibility(View.VISIBLE);
			} else {
				holder.swipeBackFirstButton.setVisibility(View.GONE);
			}
			holder.statusIcon.setImageResource("TODO".equalsIgnoreCase(todo.status)
					? R.drawable.nopress_status
					: R.drawable.press_status);

			if (todo.isOffline()) {
				if (todo.isSyncError()) {
					holder.syncStatusIcon
							.setImageResource(R.drawable.upload_error_ico);
					holder.syncStatusIcon.setVisibility(View.VISIBLE);
				} else {
					holder.syncStatusIcon
							.setImageResource(R.drawable.upload_ico);
					holder.syncStatusIcon.setVisibility(View.VISIBLE);
				}
			} else {
				holder.syncStatusIcon.setVisibility(View.GONE);
			}

			holder.statusIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (todo.status.equalsIgnoreCase("TODO")) {
						todo.status = "DONE";
						todo.finishTime = System.currentTimeMillis();
					} else if (todo.status.equalsIgnoreCase("DONE")) {
						todo.status = "TODO";
						todo.finishTime = 0L;
					}
					if (listener != null) {
						listener.onStatusChanged(todo);
					}
					notifyDataSetChanged();
				}
			});

		}
		return convertView;
	}

	public interface OnStatusClickListener {
		void onStatusChanged(Todo todo);
	}
}
