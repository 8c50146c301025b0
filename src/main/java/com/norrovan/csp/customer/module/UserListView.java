/*
 * Builds a user picker, an expandable list inside a full-screen PopupWindow, and reports the
 * chosen entry to an OnItemClickListener as an id string and a label. init loads UserCache and
 * groups the users: each level-2 user other than the signed-in one heads a group of the users
 * whose UserLevel names them as parent, and the remaining users form one more group. With no such
 * leaders, a single all-users group is built instead. userMap records every user already placed,
 * so the second pass skips them.
 */
package com.norrovan.csp.customer.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.UserAdapter;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户树形选择器类
 *
 */
public class UserListView extends View {
	private Context mCtx;
	private View view;
	private PopupWindow popupwindow;
	private ExpandableListView listView;
	private UserAdapter adapter;
	public static final int ALL_ID = -9999;
	private OnItemClickListener listener;
	/**
	 * Users already placed in a leader's group, keyed by user id; init's second loop lists only
	 * users missing from it.
	 */
	private Map<Long,User> userMap = new HashMap<>();

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public View getView(){
		return view;
	}
	
	/**
	 * Shows the popup centered in the given view's window; a call while it is showing does
	 * nothing.
	 */
	public void showView(View view){
		if (!popupwindow.isShowing()) {
			popupwindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * 根据父节点获取子节点数据集合
	 */
	private List<User> getChildsByParentId(long parentId){
		// Queries the UserLevel rows whose parentId equals the argument and resolves each through
		// UserCache. Children other than the parent itself are inserted at the front, so they end
		// up in reverse query order, and a row for the parent goes last. Any exception is printed,
		// and the users gathered so far are returned.
		List<User> childs = new ArrayList<User>();
		try {
			QueryBuilder<UserLevel, Long> qb = Utils.getDataHelper().getUserLevelDao()
					.queryBuilder();
			Where<UserLevel, Long> where = qb.where();						
			where.eq("parentId",parentId);
			
			qb.setWhere(where);
			List<UserLevel> datas = qb.query();
			
			for(UserLevel item : datas){
				User user = UserCache.getUser(item.userId);
				if(parentId != item.userId)
					childs.add(0,user);
				else
					childs.add(user);
				
				// Every user found is recorded, so init's second pass will not list it again.
				if(!userMap.containsKey(item.userId))
					userMap.put(item.userId, user);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return childs;
	}

	/**
	 * Joins user ids with commas; users 5 and 8 give "5,8", and an empty list gives an empty
	 * string.
	 */
	private String getUserIds(List<User> childs){
		String ids = "";
		for(User item : childs){
			if(ids.length() > 0)
				ids += ",";
			ids += item.userId;
		}
		
		return ids;
	}

	public UserListView(Context context) {
		super(context);
		mCtx = context;
		init();
	}

	public UserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		init();
	}

	public UserListView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		mCtx = context;
		init();
	}
	
    /**
     * 设置添加屏幕的背景透明度
     */
    private void setBackgroundAlpha(float bgAlpha)
    {
        // Casts mCtx to Activity and sets the alpha of the whole host window, where 1 means fully
        // opaque.
        Window window = ((Activity) mCtx).getWindow(); 
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.setAttributes(lp);
    }
	
	private void init(){
		view = LayoutInflater.from(mCtx).inflate(R.layout.userlist_layout, null);

		popupwindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		popupwindow.setAnimationStyle(R.style.PopupAnimation_left);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		popupwindow.setBackgroundDrawable(new ColorDrawable(0));
		// Dims the window as soon as the picker is built; touching the content, or any dismissal,
		// restores full opacity.
		setBackgroundAlpha(0.7f);

		// Any touch on the content closes the popup; returning false leaves the touch unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				dismissPopMenu(popupwindow);
                setBackgroundAlpha(1f);
				return false;
			}
		});
		
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

		    public void onDismiss() {
                setBackgroundAlpha(1f);
		        dismissPopMenu(popupwindow);
		    }
		});
		
		listView = (ExpandableListView) view.findViewById(R.id.expandable_listview);
		adapter = new UserAdapter(mCtx);
		
		UserCache.load();
		List<UserFilterListItem> items = new ArrayList<>(); 
		List<User> childs = new ArrayList<>();
		List<User> users = UserCache.getUsers();
		
		// "全部" starts with empty ids and no children; it gets children only when there is no
		// leader group.
		UserFilterListItem allItem = new UserFilterListItem();
		allItem.title = "全部";
		allItem.ids = "";
		allItem.childs = null;				
		
		boolean hasTeam = false;
		for(User item : users) {
			UserLevel level = UserCache.getUserLevel(item.userId);
			// A user heads a group when their level is 2 and their id, as text, differs from the
			// signed-in account's id.
			if(level != null && level.userLevel == 2 && !Application.getAccountPreferences().getUserId().equals("" + item.userId)){
				UserFilterListItem parentItem = new UserFilterListItem();
				List<User> tmplist = getChildsByParentId(item.userId);
				// The leader is appended after their children, so the leader's id comes last in
				// the group's ids.
				tmplist.add(item);
				parentItem.childs = tmplist;
				parentItem.title = item.name + "(组)";
				parentItem.ids = getUserIds(tmplist);
				
				if(!userMap.containsKey(item.userId))
					userMap.put(level.userId, item);
				
				items.add(parentItem);
				hasTeam = true;
			}
		}
		
		for(User item : users) {
			UserLevel level = UserCache.getUserLevel(item.userId);
			if(level == null)
				continue;
			
			// Users that have a level and are not yet placed are inserted at the front, so they
			// end up in reverse order, except the signed-in user, who is appended at the end.
			// Users without a UserLevel are left out entirely.
			if(!userMap.containsKey(item.userId)){
				if(!Application.getAccountPreferences().getUserId().equals("" + item.userId))
					childs.add(0,item);
				else
					childs.add(item);
				
				userMap.put(item.userId, item);		
			}			
		}
				
		// With leaders, "全部" becomes the first group, and a final "其它(组)" group is added only if
		// any users remain. Without leaders, "全部" is the only group and holds every remaining
		// user.
		if(hasTeam){
			items.add(0,allItem);
			
			if(childs.size() > 0){
				UserFilterListItem parentItem = new UserFilterListItem();
				parentItem.childs = childs;
				parentItem.title = "其它(组)";
				parentItem.ids = getUserIds(childs);			
				items.add(parentItem);
			}
		}
		else{
			allItem.childs = childs;
			allItem.ids = getUserIds(childs);
			items.add(allItem);
		}
			
		adapter.setItems(items);
		listView.setAdapter(adapter);
		
		for(int i = 0; i < adapter.getGroupCount(); i++){
			listView.expandGroup(i);
		}
		
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Selecting a group reports its joined ids and its title, so "全部" reports an empty
				// id string when leader groups exist.
				UserFilterListItem item = (UserFilterListItem) adapter.getItems().get(groupPosition);
				if(listener != null)
					listener.onItemClick(item.ids,item.title);
								
				listView.expandGroup(groupPosition);
				dismissPopMenu(popupwindow);
				return false;
			}
		});
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() { 
		    public boolean onChildClick(ExpandableListView parent, View v,  
		    		int groupPosition,int childPosition,long id) { 
				UserFilterListItem parentitem = (UserFilterListItem) adapter.getItems().get(
						groupPosition);
				User user = parentitem.childs.get(childPosition);
				
				if(listener != null){
					// The signed-in user is labeled "我" and others by name; the reported value is
					// the user's id as text.
					String name = user.userId == Utils.toLong(Application.getAccountPreferences().getUserId()) ? "我" : user.name; 
					listener.onItemClick(user.userId + "",name);
				}
					
				dismissPopMenu(popupwindow);
		        return false; 
		    } 
		}); 
	}
	
	/**
	 * 隐藏弹出窗口
	 * 
	 * @param popupWindow
	 *            the PopupWindow
	 */
	private void dismissPopMenu(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
    public static class UserFilterListItem {
        public String title;
        public List<User> childs;
        public String ids;
    }
    
    public interface OnItemClickListener {
        /// <summary>
        /// Item点击事件方法
        /// </summary>
        /// <param name="itemValue">Item值（一般是id）</param>
        /// <param name="itemText">Item显示字符串</param>
        void onItemClick(String itemValue, String itemText);
    }
}
