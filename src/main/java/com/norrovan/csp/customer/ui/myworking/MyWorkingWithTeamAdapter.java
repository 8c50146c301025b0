/*
 * Turns a TreeManger's nodes into list rows of two kinds: a group header for a node with children,
 * and a member row with avatar, name and four counts for a leaf. The activity supplies the tree
 * through setTreeManger and a shared click listener through setViewClickListener. getView attaches
 * that listener to each member row's four count layouts and tags them with the row's
 * MyWorkingWithTeamTreeUserItem, so the listener can tell which member was tapped. Until a tree is
 * set the list has no rows.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.ui.myworking.tree.TreeManger;
import com.norrovan.csp.customer.utils.Utils;

public class MyWorkingWithTeamAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * These values are the view types; because getViewTypeCount returns 2, they have to stay 0 and
	 * 1.
	 */
	private static final int item_type_group = 0; // 分组项
    private static final int item_type_user = 1; // 成员项
    
    private View.OnClickListener clickListener;
    private ContactHeadOperation headOperation;
    
    /**
     * Cached child views of one row, stored as the row's tag so that reused rows skip
     * findViewById; group rows fill only groupNameTextView.
     */
    private static class ViewHolder {
    	TextView groupNameTextView;
    	
    	//图片和首字母
    	ImageView userHeadPicture;
    	TextView firstNameLabel;
    	ViewGroup firstNameView;
    	//成员名称
    	TextView userNameTextView;
    	
    	//新增客户
    	ViewGroup newCustomerLayout;
    	TextView newCustomerTextView;
    	//跟进客户
    	ViewGroup newWorkRecordLayout;
    	TextView newWorkRecordTextView;
    	//签到客户
    	ViewGroup newCheckinLayout;
    	TextView newCheckinTextView;
    	//待办
    	ViewGroup todoLayout;
    	TextView todoCountTextView;
    }
	
	public MyWorkingWithTeamAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		headOperation = new ContactHeadOperation(mContext);
	}
	
	private TreeManger treeManger;
	/**
	 * A null tree is ignored, so this method cannot take the list back to empty once a tree has
	 * been set.
	 */
	public void setTreeManger(TreeManger treeManger) {
		if (treeManger != null) {
			this.treeManger = treeManger;
			notifyDataSetChanged();
		}
	}
	/**
	 * Only rows inflated after this call get the listener, because getView attaches it at
	 * inflation and not when a row is reused.
	 */
	public void setViewClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public int getCount() {
		return treeManger == null ? 0 : treeManger.count();
	}

	@Override
	public Object getItem(int position) {
		return treeManger.nodeForIndex(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return treeManger.nodeForIndex(position).children.size() > 0 ? item_type_group : item_type_user;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		// Both row kinds read their data as a MyWorkingWithTeamTreeUserItem, and a group row uses
		// only its name.
		MyWorkingWithTeamTreeUserItem dataItem = (MyWorkingWithTeamTreeUserItem)treeManger.objectAtIndex(position);
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == item_type_group) {
				convertView = mInflater.inflate(R.layout.my_working_with_team_group_item, null);
				holder.groupNameTextView = (TextView)convertView.findViewById(R.id.group_title);
			} else if (type == item_type_user) {
				convertView = mInflater.inflate(R.layout.my_working_with_team_user_item, null);
		        
				holder.userNameTextView = (TextView)convertView.findViewById(R.id.userName);
				//初始化头像
				holder.userHeadPicture = (ImageView)convertView.findViewById(R.id.headPicture);
				holder.firstNameLabel = (TextView)convertView.findViewById(R.id.first_name);
				holder.firstNameView = (ViewGroup)convertView.findViewById(R.id.first_name_view);
				
				holder.newCustomerLayout = (ViewGroup)convertView.findViewById(R.id.new_customer_layout);
				holder.newCustomerTextView = (TextView)convertView.findViewById(R.id.customerCountLabel);
				
		        holder.newWorkRecordLayout = (ViewGroup)convertView.findViewById(R.id.new_workrecord_layout);
		        holder.newWorkRecordTextView = (TextView)convertView.findViewById(R.id.recordCountLabel);
		        
		        holder.newCheckinLayout = (ViewGroup)convertView.findViewById(R.id.new_checkin_layout);
		        holder.newCheckinTextView = (TextView)convertView.findViewById(R.id.checkinCountLabel);
		        
		        holder.todoLayout = (ViewGroup)convertView.findViewById(R.id.todo_layout);
		        holder.todoCountTextView = (TextView)convertView.findViewById(R.id.todoCountLabel);
		        if (clickListener != null) {
		        	holder.newCustomerLayout.setOnClickListener(clickListener);
		        	holder.newWorkRecordLayout.setOnClickListener(clickListener);
		        	holder.newCheckinLayout.setOnClickListener(clickListener);
		        	holder.todoLayout.setOnClickListener(clickListener);
		        }
			}
			if (convertView != null) {
				convertView.setTag(holder);
			}
		} else {
			// The list reuses views by getItemViewType, so a reused holder matches this row's
			// kind.
			holder = (ViewHolder)convertView.getTag();
		}
		if (type == item_type_group) {
			holder.groupNameTextView.setText(dataItem.name);
		} else if (type == item_type_user) {
			// Without a picture, the avatar is hidden and the name's first character is shown in
			// its place; INVISIBLE keeps both views' space in the row.
			if (Utils.isEmpty(dataItem.headPicture)) {
				holder.userHeadPicture.setVisibility(View.INVISIBLE);
				holder.firstNameView.setVisibility(View.VISIBLE);
				holder.firstNameLabel.setText(dataItem.name.substring(0, 1));
			} else {
				holder.userHeadPicture.setVisibility(View.VISIBLE);
				holder.firstNameView.setVisibility(View.INVISIBLE);
				headOperation.displayHead(holder.userHeadPicture, dataItem.headPicture);
			}
			holder.userNameTextView.setText(dataItem.name);
			
			// Each count is capped at 9999 for display, so 12345 shows as 9999 and 42 shows as 42.
			int newCustomerCount = dataItem.amountFromCustomer;
			if (newCustomerCount > 9999) {
				newCustomerCount = 9999;
			}
			holder.newCustomerTextView.setText(String.valueOf(newCustomerCount));
			int newWorkRecordCount = dataItem.amountFromWorkRecord;
			if (newWorkRecordCount > 9999) {
				newWorkRecordCount = 9999;
			}
			holder.newWorkRecordTextView.setText(String.valueOf(newWorkRecordCount));
			
			int newCheckinCount = dataItem.amountFromCheckin;
			if (newCheckinCount > 9999) {
				newCheckinCount = 9999;
			}
			holder.newCheckinTextView.setText(String.valueOf(newCheckinCount));
			
			int todoCount = dataItem.amountFromTodo;
			if (todoCount > 9999) {
				todoCount = 9999;
			}
			holder.todoCountTextView.setText(String.valueOf(todoCount));
			
			// Tags are set on every bind, not only at inflation, so a reused row reports the
			// member it now shows when clicked.
			holder.newCustomerLayout.setTag(dataItem);
			holder.newWorkRecordLayout.setTag(dataItem);
			holder.newCheckinLayout.setTag(dataItem);
			holder.todoLayout.setTag(dataItem);
		}
		
		return convertView;
	}
}
