/*
 * Shows contact reminders in a ListView. setItems copies the given items into a list owned by the
 * adapter. getView reuses rows through a tagged ViewHolder and passes the work to bindItem.
 * bindItem maps the item's fields onto row texts and formats an overdue or due-today label from
 * position. updateItem changes the matching stored item in place and refreshes the list.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactReminderItem;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContactReminderAdapter extends BaseAdapter{
    
    private List<ContactReminderItem> items;
    private final LayoutInflater inflater;
    private final Context context;
    
    public ContactReminderAdapter(Context ctx){
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
    }
    
    /**
     * Creates the internal list on the first call and copies into it, so later changes to the
     * caller's list do not reach the adapter. A null argument keeps the current items but still
     * notifies.
     */
    public void setItems(List<ContactReminderItem> items){
        if(this.items == null){
            this.items = new ArrayList<ContactReminderItem>();
        }
        if(items != null){
            this.items.clear();
            this.items.addAll(items);
        }
        this.notifyDataSetChanged();
    }
    
    /**
     * Returns the internal list itself; changing it bypasses notifyDataSetChanged.
     */
    public List<ContactReminderItem> getItems(){
        return this.items;
    }
    
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_reminder_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ContactReminderItem item = items.get(position);

        bindItem(item, holder);

        return convertView;
    }
    
    /**
     * Copies six fields onto the first stored item with the same id and refreshes; if none
     * matches, nothing changes. setItems must have run first, because items is not null-checked
     * here.
     */
    public void updateItem(ContactReminderItem item) {
    	
    	
    	if (item != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).id == item.id) {
					items.get(i).reminderValue = item.reminderValue;
					items.get(i).enumGroupKey = item.enumGroupKey;
					items.get(i).enumKey = item.enumKey;
					items.get(i).enumGroupLabel = item.enumGroupLabel;
					items.get(i).enumLabel = item.enumLabel;
					items.get(i).position = item.position;
					this.notifyDataSetChanged();
					break;
				}
			}
		}
    }
    
    /**
     * Each text defaults to "" when its source field is empty, so a recycled row never shows the
     * previous item's value.
     */
    private void bindItem(ContactReminderItem item,ViewHolder holder){
    	String customerName = "";
    	String status = "";
    	String lastRecordDate = "";
    	String lastRecordContent = "";
    	String contactName = "";
    	
    	if(!TextUtils.isEmpty(item.enumGroupKey)){
    		customerName = item.enumGroupKey;
    	}
    	
    	if(!TextUtils.isEmpty(item.enumLabel)){
    		status = item.enumLabel;
    	}
    	
    	if (!TextUtils.isEmpty(item.enumGroupLabel)) {
    		lastRecordDate = item.enumGroupLabel;
		}
    	
    	if(!TextUtils.isEmpty(item.enumKey)){
    		lastRecordContent = item.enumKey;
    	}
    	
    	// The check-in label is used only when reminderValue is empty, and title is then read
    	// without a null check.
    	if(!TextUtils.isEmpty(item.reminderValue)){
    		contactName = item.reminderValue;
    	}else if (item.title.equals("checkin")){
    		contactName = "签到拜访";
    	}
    	
    	holder.customerNameText.setText(customerName);
    	holder.statusText.setText(status);
    	SpannableString ss = Utils.getSpannableString(context, lastRecordContent,"");
    	holder.lastRecordContentText.setText(ss);
    	holder.lastRecordDateText.setText(lastRecordDate);
    	holder.contactNameText.setText(contactName);
    	
    	if(TextUtils.isEmpty(contactName)){
    		holder.contactNameText.setVisibility(View.GONE);
    	}else{
    		holder.contactNameText.setVisibility(View.VISIBLE);
    	}
    	
    	// A position of 1 or more gives the days overdue. With position 3, the first "3" in the
    	// formatted resource string is found, and the span from there to one character later is
    	// shown at 1.5 times the size.
    	if(item.position >= 1){
    		holder.timeOutDayText.setVisibility(View.VISIBLE);
    		String day = context.getString(R.string.timeout_day_info, item.position);
    		//需要变大号字体的起始位置
			int start = day.indexOf(item.position+"");
			//需要变大号字体的结束位置
			int end = start+ (item.position+"").length();
			SpannableString msp = new SpannableString(day);
			msp.setSpan(new RelativeSizeSpan(1.5f), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		holder.timeOutDayText.setText(msp);
    		holder.timeOutDayText.setTextColor(context.getResources().getColor(R.color.todo_expired_color));
    	}else if(item.position == 0){
    		
    		holder.timeOutDayText.setVisibility(View.VISIBLE);
    		String day = "今天需联系";
    		SpannableString msp = new SpannableString(day);
  		int start = 0;
  		int end = start+day.length();
    		msp.setSpan(new RelativeSizeSpan(1.0f), start, end,
    				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		holder.timeOutDayText.setTextColor(Color.rgb(41, 181, 235));
    		holder.timeOutDayText.setText(msp);
    		
    	}else{
    		holder.timeOutDayText.setVisibility(View.GONE);
    	}
    	if (!TextUtils.isEmpty(contactName)) {
			holder.contactNameText.setVisibility(View.VISIBLE);
		} else {
			holder.contactNameText.setVisibility(View.GONE);
		}
    	
    	// Selected items get a highlight background; others are set back to white, so recycled
    	// rows do not keep the highlight.
    	if(item.selected){
    		holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.contact_remind_new));
    	}else{
    		holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.white));
    	}
    	
    }
    
    /**
     * Static and package-visible, so the injector can assign its fields through ButterKnife.inject
     * in the constructor.
     */
    static class ViewHolder{
    	
    	TextView customerNameText;
		TextView statusText;
		TextView lastRecordDateText;
		TextView lastRecordContentText;
		TextView contactNameText;
		TextView timeOutDayText;
		
		View rootView;
    	
    	ViewHolder(View view){
    		ButterKnife.inject(this, view);
    	}
    	
    }


}
