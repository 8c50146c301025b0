/*
 * Shows a mixed list of customers, contacts, work records, to-dos and check-ins that carry a sync
 * state, as rows with a time, an operation label, the item's text and any sync error. setItems
 * fills the list, and getView chooses the fields and the delete button's revert text from the
 * item's runtime type and its syncState (1 add, 2 modify, 3 delete). The row's two buttons hand
 * the bound item back through Listener. A ViewHolder is built once per inflated row and kept in
 * the view's tag, so recycled rows skip the lookups.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DraftAdapter extends BaseAdapter {

    private Context 		context;
    private LayoutInflater 	inflater;
    /**
     * Null until the first setItems call; getCount treats null as empty, and setItems reuses the
     * same list afterwards.
     */
    private List<Object> 	items;
    /**
     * Read when a button is clicked, so a listener set after rows are bound still receives clicks;
     * while it is null, both buttons do nothing.
     */
    private Listener listener;
    
    public void setListener(Listener listener) {
		this.listener = listener;
	}

	public DraftAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    
    /**
     * 更新数据
     */
    public void setItems(List<Object> list) {
    	 // The caller's list is copied into the adapter's own list, so later changes to the
    	 // argument reach the rows only on the next setItems; null or empty input clears the list.
    	 if (items == null) {
             items = new ArrayList<Object>();
         }
         items.clear();
    	 if (list != null && list.size() > 0) {
    		 items.addAll(list);
         }
         this.notifyDataSetChanged();
	}
	
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Assumes setItems has run; before that items is null, but getCount then reports 0.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	ViewHolder viewHolder = null;
    	// A row is inflated only when no recycled view is offered; otherwise the holder in the tag
    	// is reused, so every view state set below must be set on each call or the previous row's
    	// value stays.
    	if (convertView == null){
    		convertView = inflater.inflate(R.layout.draft_item , null);
    		viewHolder = new ViewHolder(convertView);
    		convertView.setTag(viewHolder);
    	}else{
    		viewHolder = (ViewHolder)convertView.getTag();
    	}
    	
    	String time = "";
    	// This local shadows the context field, which is why resource lookups below go through
    	// this.context; it holds the row's main text.
    	String context = "";
    	String message = "";
    	String operateName = "";
    	final Object item = items.get(position);
        // A recycled row may have had modify hidden by a delete-state or check-in item, so it is
        // made visible again before the type checks decide.
        viewHolder.modifyButton.setVisibility(View.VISIBLE);
    	// Each supported type follows one pattern: syncState 1, 2 or 3 sets the label and the
    	// delete button's revert text, state 3 also hides modify, and a non-empty syncErrorMsg
    	// becomes the message line. Items of any other type keep the empty strings set above.
    	if(item instanceof CustomerV3){
    		CustomerV3 temp = (CustomerV3) item;
    		time = Utils.formatDate(temp.lastModifiedDate);
    		context = temp.name;
    		if(temp.syncState == 1){
    			operateName = "新增客户";
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_add));
    		}else if(temp.syncState == 2){
    			operateName = "修改客户";
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_modify));
    		}else if(temp.syncState == 3 ){
    			operateName = "删除客户";
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_del));
                viewHolder.modifyButton.setVisibility(View.GONE);
    		}
    		if(!TextUtils.isEmpty(temp.syncErrorMsg)){
    			message = temp.syncErrorMsg;
    		}
    	}
    	
    	if(item instanceof ContactV3){
    		ContactV3 temp = (ContactV3) item;
    		time = Utils.formatDate(temp.lastModifiedDate);
    		context = temp.name;
    		if(temp.syncState == 1){
    			operateName = "新增联系人";
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_add));
    		}else if(temp.syncState == 2){
    			operateName = "修改联系人";
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_modify));
    		}else if(temp.syncState == 3){
    			operateName = "删除联系人";
                viewHolder.modifyButton.setVisibility(View.GONE);
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_del));
    		}
    		if(!TextUtils.isEmpty(temp.syncErrorMsg)){
    			message = temp.syncErrorMsg;
    		}
    	}
    	
    	if(item instanceof WorkRecordV3){
    		WorkRecordV3 temp = (WorkRecordV3) item;
    		time = Utils.formatDate(temp.lastModifiedDate);
    		// Work records show their content field rather than a name.
    		context = temp.content;
    		if(temp.syncState == 1){
    			operateName = "新增工作记录";
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_add));
    		}else if(temp.syncState == 2){
    			operateName = "修改工作记录";
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_modify));
    		}else if(temp.syncState == 3 ){
    			operateName = "删除工作记录";
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_del));
                viewHolder.modifyButton.setVisibility(View.GONE);
    		}
    		
    		if(!TextUtils.isEmpty(temp.syncErrorMsg)){
    			message = temp.syncErrorMsg;
    		}
    	}
    	
    	if(item instanceof Todo){
    		Todo temp = (Todo) item;
    		time = Utils.formatDate(temp.lastModifiedDate);
    		context = temp.workContent;
    		if(temp.syncState == 1){
    			operateName = "新增待办";
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_add));
    		}else if(temp.syncState == 2){
    			operateName = "修改待办";
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_modify));
    		}else if(temp.syncState == 3 ){
    			operateName = "删除待办";
    			viewHolder.deleteButton.setText(this.context.getString(R.string.revert_del));
                viewHolder.modifyButton.setVisibility(View.GONE);
    		}
    		if(!TextUtils.isEmpty(temp.syncErrorMsg)){
    			message = temp.syncErrorMsg;
    		}
    	}

        if(item instanceof CheckIn){
            CheckIn temp = (CheckIn) item;
            // Check-ins use their creation date and remark instead of lastModifiedDate and a name.
            time = Utils.formatDate(temp.createdDate);
            context = temp.remark;
            if(temp.syncState == 1){
                operateName = "新增签到";
                viewHolder.deleteButton.setText(this.context.getString(R.string.revert_add));
            }else if(temp.syncState == 2){
                // State 2 gets the same label and revert-add text as state 1.
                operateName = "新增签到";
                viewHolder.deleteButton.setText(this.context.getString(R.string.revert_add));
            }else if(temp.syncState == 3 ){
                operateName = "删除签到";
                viewHolder.deleteButton.setText(this.context.getString(R.string.revert_del));
                viewHolder.modifyButton.setVisibility(View.GONE);
            }
            // Check-ins never offer modify, whatever their state.
            viewHolder.modifyButton.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(temp.syncErrorMsg)){
                message = temp.syncErrorMsg;
            }
        }
    	
    	// For a customer in state 2 this shows the formatted date, two spaces, then the modify
    	// label; when no branch matched, both parts are empty.
    	viewHolder.draftTime.setText(time +"  "+operateName);
    	SpannableString splString = Utils.buildSpannable(this.context, context, "");
    	viewHolder.draftName.setText(splString);
    	viewHolder.messageView.setText(message);
    	// Listeners are replaced on every bind and capture the final item, so a recycled row
    	// reports the item it shows now rather than the one it was created for.
    	viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onReset(item);
				}
			}
		});
    	viewHolder.modifyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onModify(item);
				}
			}
		});
    	return convertView;
    }
    
    /**
     * Holds one row's views; the constructor fills them through ButterKnife, which applies
     * DraftAdapter$ViewHolder$$ViewInjector to this class.
     */
    static class ViewHolder {
    	View rootView;
    	
    	TextView draftTime;
    	
    	TextView draftName;
    	
    	Button modifyButton;
    	
    	Button deleteButton;
    	
    	TextView messageView;
    	
    	ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
    
    /**
     * onReset fires from the delete (revert) button and onModify from the modify button, each with
     * the bound data object, which the receiver must tell apart with instanceof.
     */
    public static interface Listener{
    	public void onReset(Object item);
    	public void onModify(Object item);
    }
}
