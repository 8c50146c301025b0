/*
 * Renders CheckContactItem rows for a ListView. setDataList copies the caller's items into the
 * adapter's own list and refreshes, and getView shows each row either as a lone placeholder or as
 * a label with its value.
 */
package com.norrovan.csp.customer.ui.sync;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovan.csp.customer.R;

import java.util.ArrayList;
import java.util.List;

public class CheckContactInfoAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private List<CheckContactItem> mDataList;

	public CheckContactInfoAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Must run before the list asks for rows, since mDataList is first created here. Later changes
	 * to the passed list appear only after another call.
	 */
	public void setDataList(List<CheckContactItem> list) {
		if (mDataList == null) {
			mDataList = new ArrayList<CheckContactItem>();
		}
		mDataList.clear();
		mDataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder holder;
		// A new row gets a fresh ViewHolder stored as its tag, and a recycled row reuses the
		// holder from its tag.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = mInflater.inflate(R.layout.check_contact_info_item,
					null);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		holder.placeHolderView = (TextView) contentView
				.findViewById(R.id.placeholder);
		holder.hasValueLayout = (LinearLayout) contentView
				.findViewById(R.id.hasValueLayout);
		holder.titleView = (TextView) contentView.findViewById(R.id.title);
		holder.displayView = (TextView) contentView.findViewById(R.id.value);
		holder.rootLayout = (ViewGroup) contentView
				.findViewById(R.id.rootLayout);

		CheckContactItem item = mDataList.get(position);
		if (item != null) {
			// With an empty value only the placeholder label shows; otherwise the label becomes
			// the title beside the value. Rows from CheckContactInfoActivity always have a value,
			// so they take the second branch.
			if (TextUtils.isEmpty(item.displayValue)) {
				holder.hasValueLayout.setVisibility(View.GONE);
				holder.placeHolderView.setVisibility(View.VISIBLE);
				holder.placeHolderView.setText(item.placeHolder);
			} else {
				holder.hasValueLayout.setVisibility(View.VISIBLE);
				holder.placeHolderView.setVisibility(View.GONE);
				holder.titleView.setText(item.placeHolder);
				holder.displayView.setText(item.displayValue);
			}

		}
		return contentView;
	}

	private static final int field_name = 0;
	private static final int field_mobile = 1;
	private static final int field_phone = 2;
	private static final int field_email = 3;
	private static final int field_position = 4;
	private static final int field_company = 5;
	private static final int field_fax = 6;
	private static final int field_qq = 7;
	private static final int field_weibo = 8;
	private static final int field_address = 9;

	/**
	 * Holds one row's child views, reached through the row's tag.
	 */
	private static class ViewHolder {
		TextView titleView;
		TextView displayView;
		TextView placeHolderView;
		ViewGroup rootLayout;
		LinearLayout hasValueLayout;
	}

}
