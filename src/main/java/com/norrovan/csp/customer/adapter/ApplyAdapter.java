/*
 * Lists applications, each a map of string keys, and lets the user approve or deny a pending one
 * through a menu that slides open on one row at a time. setItems resets paging and limits the
 * visible count, and setExpandedPosition toggles which row's menu is open. Each row's agree and
 * deny buttons call back into ApplyListActivity when that is the hosting context. Approved rows
 * swap the menu icon for an approval badge and never show the menu.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.ApplyListActivity;
import com.norrovan.csp.customer.utils.Utils;

import java.util.List;
import java.util.Map;

public class ApplyAdapter extends BaseAdapter {

	private final Context context;
	private List<Map<String, Object>> items;

	/**
	 * Reset to 1 by every setItems call; nothing shown moves it to a later page.
	 */
	private int page = 1;

	/**
	 * Upper bound on the rows shown, regardless of how many items are held.
	 */
	private final int pageSize = 10;

	/**
	 * The number reported to the list: the item count capped at pageSize, so 25 items show 10 rows
	 * and 7 items show 7.
	 */
	private int itemCount = 0;

	/**
	 * Position of the row whose menu is open, or -1 when none is.
	 */
	private int expandedPosition = -1;

	/**
	 * Overwritten for each row during getView and read only later in that same call.
	 */
	private boolean approved = false;

	/**
	 * Width in pixels of the menu button on pending rows, converted from 40 dp.
	 */
	private int menuWidth = 0;

	public ApplyAdapter(Context context) {
		this.context = context;
		menuWidth = Utils.dipToPx(this.context, 40);
	}

	/**
	 * Keeps a reference to the given list rather than a copy, so removeItem edits the caller's
	 * list.
	 */
	public void setItems(List<Map<String, Object>> items) {

		page = 1;
		this.items = items;

		if (this.items == null) {
			itemCount = 0;
		} else {
			if (this.items.size() < pageSize) {
				itemCount = this.items.size();
			} else {
				itemCount = pageSize;
			}
		}
		notifyDataSetChanged();
	}

	public void setExpandedPosition(int position) {
		// Choosing the open row closes it, and choosing any other row moves the open menu there:
		// with row 3 open, passing 3 gives -1 and passing 5 gives 5.
		expandedPosition = (expandedPosition == position) ? -1 : position;
		notifyDataSetChanged();
	}

	/**
	 * After the removal, setItems recomputes the capped count and rewinds to the first page; for
	 * example 12 items become 11, which still shows 10 rows.
	 */
	public void removeItem(int position) {
		this.items.remove(position);
		setItems(items);
	}

	@Override
	public int getCount() {
		return itemCount;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up once when a row is inflated, then reused through the holder in the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.done_apply_list_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.mobileView = (TextView) convertView
					.findViewById(R.id.mobile);
			holder.rightMenu = convertView.findViewById(R.id.right_menu);
			holder.rightView = convertView.findViewById(R.id.right_view);
			holder.moreButton = (ImageView) convertView
					.findViewById(R.id.more_btn);
			holder.agreeButton = convertView.findViewById(R.id.agree);
			holder.denyButton = convertView.findViewById(R.id.denide);

			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		Map<String, Object> item = items.get(position);
		holder.nameView.setText(Utils.getString(item, "name"));
		String email = Utils.getString(item, "email");
		if (Utils.isNotEmpty(email)) {
			holder.mobileView.setText(email);
		} else {
			holder.mobileView.setText(Utils.getString(item, "mobile"));
		}
		String applyTime = Utils.getString(item, "applyTime");
		holder.timeView.setText(applyTime);

		approved = false;
		// Only the exact string "true" counts as approved; any other value is treated as pending.
		if (Utils.getString(item, "isApproval").equals("true")) {
			approved = true;

			holder.moreButton.setImageResource(R.drawable.approval);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			holder.moreButton.setLayoutParams(lp);
		} else {
			// Pending rows get a fixed-width, full-height, vertically centred menu button, which
			// also undoes the top-aligned layout a recycled approved row may carry.
			@SuppressWarnings("deprecation")
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					menuWidth, ViewGroup.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.moreButton.setLayoutParams(lp);
			holder.moreButton.setImageResource(R.drawable.menu);
		}

		// Only the expanded, pending row can show the menu; a second tap on the same position
		// clears the expanded position, which hides it.
		if (expandedPosition != position || approved) {
			holder.rightMenu.setVisibility(View.GONE);
		} else {
			holder.rightMenu.setVisibility(View.VISIBLE);
		}

		// Captured so that the click handlers below hide this row's own menu.
		final View rightMenu = holder.rightMenu;
		final String userId = Utils.getString(item, "userId");
		// Agree sends "1" and deny sends "0" with the row's userId. Both then hide the menu and
		// clear expandedPosition directly, without notifyDataSetChanged, so other rows update only
		// on the next redraw.
		holder.agreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof ApplyListActivity) {
					((ApplyListActivity) context).orgAuditExistsUserApply(userId, "1");
				}
				rightMenu.setVisibility(View.GONE);
				expandedPosition = -1;
			}
		});

		holder.denyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof ApplyListActivity) {
					((ApplyListActivity) context).orgAuditExistsUserApply(
							userId, "0");
				}
				rightMenu.setVisibility(View.GONE);
				expandedPosition = -1;
			}
		});

		return convertView;
	}

	/**
	 * Plain holder filled by findViewById in getView; rightView is looked up but not read in the
	 * code here.
	 */
	class ViewHolder {
		TextView nameView;
		TextView timeView;
		TextView mobileView;
		ImageView moreButton;
		View rightView, rightMenu;
		View agreeButton;
		View denyButton;
	}
}
