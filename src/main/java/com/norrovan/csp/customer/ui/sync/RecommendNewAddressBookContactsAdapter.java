/*
 * Shows one row per address-book contact, with its name, company, joined phone numbers and an add
 * button whose look depends on two id lists. The data list, the recommended raw ids and the
 * imported raw ids are separate copies that the caller fills through the setters. getView recycles
 * rows through a ViewHolder stored as the view's tag. It restyles the button on every bind. A
 * click reports the row's contact to the registered SelectButtonListner.
 */
package com.norrovan.csp.customer.ui.sync;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.synccontact.RawContactItem;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐新客户适配器
 *
 */
public class RecommendNewAddressBookContactsAdapter extends BaseAdapter {
	/**
	 * The inflater is created once from the constructor's context and reused for every new row.
	 */
	private final LayoutInflater mInflater;
	private final Context mContext;
	private List<RawContactItem> mDataList;
	public  RecommendNewAddressBookContactsAdapter(Context mContext){
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	//推荐的contactId
	private List<Long> mRecommendRawContactIds;
	/**
	 * A null argument is ignored and keeps the previous ids. Otherwise the given ids replace the
	 * old ones in a private copy. No refresh is triggered here, so the ids take effect on the next
	 * getView.
	 */
	public void setRecommendRawContactIds(List<Long> mIds) {
		if (mIds != null) {
			if(mRecommendRawContactIds==null){
				mRecommendRawContactIds = new ArrayList<Long>();
			}
			mRecommendRawContactIds.clear();
			mRecommendRawContactIds.addAll(mIds);
		}
	}
	
	//已经导入的contactId
	private List<Long> mImportRawContactIds;
	/**
	 * Works like setRecommendRawContactIds: null keeps the old ids, otherwise they are copied, and
	 * shown rows change only once the list is redrawn.
	 */
	public void setHasImportRawContactIds(List<Long> mIds) {
		if (mIds != null) {
			if(mImportRawContactIds==null){
				mImportRawContactIds = new ArrayList<Long>();
			}
			mImportRawContactIds.clear();
			mImportRawContactIds.addAll(mIds);
		}
	}
	
	
	
	
	
	/**
	 * Copies the given contacts into the adapter's own list and then redraws, so later changes to
	 * the caller's list do not show. Passing null leaves both the list and the display unchanged.
	 */
	public void setDataList(List<RawContactItem> mDataList) {
		if (mDataList != null) {
			if(this.mDataList==null){
				this.mDataList = new ArrayList<RawContactItem>();
			}
			this.mDataList.clear();
			this.mDataList.addAll(mDataList);
			this.notifyDataSetChanged();
		}
	}
	
	public interface SelectButtonListner{
		public void addButtonClick(RawContactItem item);
	}
	private SelectButtonListner mListener;
	public void setSelectButtonListner(SelectButtonListner mListener){
		this.mListener = mListener;
	}
	@Override
	public int getCount() {
		// Before any setDataList call the adapter reports zero rows, so getView is not reached
		// with a null list.
		return mDataList==null?0:mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A new row is inflated only when there is no view to reuse. Its holder is kept in the
		// tag, so later binds skip the view lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sync_addcontact_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else  {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final RawContactItem item = mDataList.get(position);
		if(item!=null){
			viewHolder.contactName.setText(item.name);
			final String company = item.company;
			if(TextUtils.isEmpty(company)){
				viewHolder.company.setVisibility(View.GONE);
			}else{
				viewHolder.company.setVisibility(View.VISIBLE);
				viewHolder.company.setText(company);
			}
			// Both branches set the text, so a reused row never keeps the previous contact's
			// numbers.
			final String phones = SyncToolUtils.joinPhones(item.phones,"\n",5);
			if(TextUtils.isEmpty(phones)){
				viewHolder.phoneNumbers.setText("");
			}else{
				viewHolder.phoneNumbers.setText(phones);
			}
			
			// Both branches reset the text and enable the button, because a reused row may still
			// show the disabled imported state. Recommended contacts get the filled blue style
			// with white text, and all others get the outlined style.
			if(mRecommendRawContactIds!=null && mRecommendRawContactIds.contains(item.rawId)){
				viewHolder.addButton.setText("添加");
				viewHolder.addButton.setTextColor(mContext.getResources().getColor(R.color.white));
				viewHolder.addButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.rounded_rect_blue_button));
				viewHolder.addButton.setEnabled(true);
			}else{
				viewHolder.addButton.setText("添加");
				viewHolder.addButton.setTextColor(mContext.getResources().getColorStateList(R.drawable.rounded_rect_stroke_blue_button_text_color));
				viewHolder.addButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.rounded_rect_stroke_blue_button));
				viewHolder.addButton.setEnabled(true);
			}
			
			// This check runs after the recommended styling, so an imported contact always ends up
			// disabled and showing 已添加, even when it is also recommended.
			boolean hadImport = mImportRawContactIds!=null?mImportRawContactIds.contains(item.rawId):false;
			if(hadImport){
				viewHolder.addButton.setText("已添加");
				viewHolder.addButton.setTextColor(mContext.getResources().getColor(R.color.view_bg_color));
				viewHolder.addButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.white));
				viewHolder.addButton.setEnabled(false);
			}
			
			// A new listener is attached on each bind and captures this row's item, so a reused
			// view reports the contact it shows now. mListener is read at click time, so a
			// listener set after binding still applies.
			viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener!=null) mListener.addButtonClick(item);
				}
			});
		}
		return convertView;
	}
	
	
	/**
	 * Holds a row's views, filled by ButterKnife.inject from the inflated row in the constructor.
	 */
	static class ViewHolder{
		TextView contactName;//姓名
		TextView company;//公司
		TextView phoneNumbers;//电话
		TextView addButton;
		ViewHolder(View view){
			ButterKnife.inject(this, view);
		}
	}

}
