/*
 * Supplies the customer rows for the working-report list. setDataList copies the caller's list and
 * asks the list to redraw. getView reuses row views through a ViewHolder stored in each view's
 * tag, and bindData fills the name, record status, contacts and latest work record. Contact names
 * are looked up afresh on each bind rather than stored in the item.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyWorkingCustomerAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Stays null until the first setDataList. getCount treats null as zero, so getItem and getView
	 * are not reached before then.
	 */
	private List<MyWorkingCustomerDataItem> dataList;
	private final Context context;

	public MyWorkingCustomerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Replaces the shown items with a copy of the given list.
	 */
	public void setDataList(List<MyWorkingCustomerDataItem> list) {
		if (this.dataList == null) {
			dataList = new ArrayList<MyWorkingCustomerDataItem>();
		} else {
			dataList.clear();
		}
		if (list != null) {
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, not the customer id; the activity parses customerId itself when it
		// needs one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A newly inflated row gets its holder in the tag, so recycled rows skip the view
			// lookups in the else branch.
			convertView = inflater.inflate(R.layout.customer_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyWorkingCustomerDataItem dataItem = dataList.get(position);

		bindData(dataItem, holder);

		return convertView;
	}

	private void bindData(MyWorkingCustomerDataItem dataItem, ViewHolder holder) {

		// Every view is given a value or visibility in each branch because rows are recycled and
		// would otherwise show another customer's data. The snapshot name is used only when the
		// current name is empty and the snapshot is not.
		if (dataItem != null) {
			// show customer name first, if it is empty, then show
			// snapshot_customer_name
			if (TextUtils.isEmpty(dataItem.customerName)
					&& !TextUtils.isEmpty(dataItem.snapshotCustomerName)) {
				holder.customerName.setText(dataItem.snapshotCustomerName);
			} else {
				holder.customerName.setText(dataItem.customerName);
			}

			if (!TextUtils.isEmpty(dataItem.lastRecordStatus)) {
				String status = Utils
						.getRecordStatusText(dataItem.lastRecordStatus);
				holder.customerRecordStatus.setText(status);
				holder.customerRecordStatus.setVisibility(View.VISIBLE);
			} else {
				holder.customerRecordStatus.setVisibility(View.GONE);
			}

			// Names are joined with single spaces, for example ["A", "B"] becomes "A B"; a null or
			// empty result shows the no-contact text.
			List<String> contacts = Utils.getInstance().getContactNames(
					dataItem.customerId);
			if (contacts != null && contacts.size() > 0) {
				holder.customerContact.setText(Utils.join(contacts, " "));
			} else {
				holder.customerContact.setText("无联系人");
			}

			if (!TextUtils.isEmpty(dataItem.lastRecordContent)) {
				holder.customerRecordContent.setVisibility(View.VISIBLE);
				SpannableString spanText = Utils.toSpannable(context,
						dataItem.lastRecordContent, "");
				holder.customerRecordContent.setText(spanText);
				holder.customerRecordTime
						.setText(Utils.formatTime(dataItem.lastRecordContactTime));
				holder.customerRecordTime.setVisibility(View.VISIBLE);
			} else {
				// Without record content, the time is hidden and the content line shows the
				// no-record text in place of old content.
				holder.customerRecordTime.setVisibility(View.GONE);
				holder.customerRecordContent.setText("无工作记录");
			}

			holder.offlineIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches one row's views; the constructor fills the fields through the injector keyed to this
	 * class.
	 */
	static class ViewHolder {
		ImageView offlineIcon;
		TextView customerRecordStatus;
		TextView customerName;
		TextView customerRecordTime;
		TextView customerRecordContent;
		TextView customerContact;
		LinearLayout itemContentView;
		RelativeLayout root;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

}
