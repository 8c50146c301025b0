/*
 * Supplies the rows of the work list, one MyWorkingDataItem per row. It reuses recycled row views
 * through a ViewHolder kept in each view's tag. The user's level is read once in the constructor
 * and decides whether the arrow to the team view shows. Clicks on the arrow, the time label and
 * the three count layouts all go to one listener, which finds the row's item in the tapped view's
 * tag.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyWorkingAdapter extends BaseAdapter{

	private List<MyWorkingDataItem> mDataList;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private View.OnClickListener clickListener;
	/**
	 * True only when the user level is 1 or 2. A missing level, or any other level, leaves it
	 * false.
	 */
	private boolean adminOrManager;
	public MyWorkingAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		String userId = Application.getAccountPreferences().getUserId();
		UserLevel level = Utils.getLevelHelper().getUserLevel(userId);
		if(level==null){
			adminOrManager = false;
		}else{
			if (level.userLevel==1 || level.userLevel==2) {
				adminOrManager = true;
			}
		}
	}
	/**
	 * A null list is ignored, so the current rows stay. Otherwise the items are copied into the
	 * adapter's own list, so later changes to the caller's list do not reach the adapter.
	 */
	public void setDataList(List<MyWorkingDataItem> datas){
		if(datas != null){
			if(mDataList==null){
				mDataList = new ArrayList<MyWorkingDataItem>();
			}
			mDataList.clear();
			mDataList.addAll(datas);
			notifyDataSetChanged();
		}
	}
	public void setViewClickListener(View.OnClickListener listener){
		this.clickListener = listener;
	}
	@Override
	public int getCount() {
		// Reports zero rows until a list has been set.
		return mDataList==null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class ViewHolder{

		TextView timeLabel;
		TextView arrow;

		RelativeLayout topLayout;

		TextView customerCountLabel;
		LinearLayout newCustomerLayout;

		TextView recordCountLabel;
		LinearLayout newWorkrecordLayout;

		TextView checkinCountLabel;
		LinearLayout newCheckinLayout;
		ViewHolder(View root){
			ButterKnife.inject(this, root);
		}
	}

	/**
	 * Listeners are attached only when a new row view is created, so setViewClickListener must be
	 * called before the first rows are built. Tags, however, are reset on every bind, so a
	 * recycled row always carries its current item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.my_working_list_item, null); 
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
			if(clickListener!=null){
				mHolder.arrow.setOnClickListener(clickListener);
				mHolder.timeLabel.setOnClickListener(clickListener);

				mHolder.newCustomerLayout.setOnClickListener(clickListener);
				mHolder.newWorkrecordLayout.setOnClickListener(clickListener);
				mHolder.newCheckinLayout.setOnClickListener(clickListener);
			}
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}

		// A null entry leaves the recycled row showing whatever it was last bound to.
		MyWorkingDataItem item = mDataList.get(position);
		if(item!=null){
			mHolder.timeLabel.setText(item.getTitle());
			// The empty-string concatenation passes the number as text. setText with an int would
			// instead be read as a string resource id.
			mHolder.customerCountLabel.setText(""+item.newCustomerNumber);
			mHolder.recordCountLabel.setText(""+item.newWorkRecordNumber);
			mHolder.checkinCountLabel.setText(""+item.newCheckinNumber);

			mHolder.arrow.setTag(item);
			mHolder.timeLabel.setTag(item);
			mHolder.newCustomerLayout.setTag(item);
			mHolder.newWorkrecordLayout.setTag(item);
			mHolder.newCheckinLayout.setTag(item);
			// INVISIBLE keeps the arrow's space, so rows line up the same for every user level.
			if(adminOrManager){
				mHolder.arrow.setVisibility(View.VISIBLE);
			}else{
				mHolder.arrow.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

}
