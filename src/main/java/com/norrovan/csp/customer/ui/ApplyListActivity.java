/*
 * Screen listing pending applications, with pull-to-refresh, tap-to-expand rows, and a line
 * showing how many users the enterprise may authorize and how many it has authorized. Every
 * request goes through one InviteModel. A request method shows the loading dialog, starts the
 * model call and stores a string key with setInviteUserId. The FINISHED and FAILED handlers read
 * that key back to tell which request answered. Loading the list, whether it succeeds or fails, is
 * followed by loading the authorization counts. An audit with accept "1" is followed by a
 * subscribe for the same user. The row at curIndex is removed when either path finishes.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.ApplyAdapter;
import com.norrovan.csp.customer.model.InviteModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.XListView;

import java.util.List;
import java.util.Map;

public class ApplyListActivity extends BaseActivity implements View.OnClickListener {
	private View error_view;//错误条幅
	private TextView error_tv;
	private TextView count_tv;//授权人数
	private ImageView _backButton;//返回按钮
	
	/**
	 * Holds a single key, so if two requests are running, the handlers see whichever key was
	 * stored last.
	 */
	private InviteModel tool;
	private XListView doingListView;
	private ApplyAdapter doingAdapter;
	private Dialog dialog;
	
	/**
	 * Adapter index of the last tapped row, or -1 before any tap. List positions are shifted down
	 * by one; for example, position 3 becomes index 2.
	 */
	private int curIndex = -1;
	/**
	 * Saved by orgAuditExistsUserApply so that the finished handler can decide whether to
	 * subscribe the same user.
	 */
	private String userId;
	private String accept;
	
	/**
	 * Keys stored in the model to mark which request is in progress; the signal handlers compare
	 * against them.
	 */
	private static final String APP_SUBSCRIBE = "app_subscribe";
	private static final String GET_INVITATION_LIST = "get_invtation_list";
	public static final String GET_APP_AUTHROIZE_FOR_ENTUSER = "get_app_authroize_for_entuser";
	private static final String ORG_AUDIT_EXISTS_USER_APPLY = "orgAuditExistsUserApply";
	
	private final boolean joinToApp = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_activity);
		tool = new InviteModel(this);
		tool.addObserver(this);
		dialog = Utils.createLoadingDialog(this, true);
		initView();
		refreshActivityTheme();
	}
	
	private void refreshActivityTheme() {
	}
	
	private void initView(){
		((TextView)findViewById(R.id.common_edit_title)).setText(getResources().getString(R.string.todo_label));
		_backButton = (ImageView) findViewById(R.id.common_edit_left_btn);
		_backButton.setOnClickListener(this);
		//去掉保存按钮
		findViewById(R.id.common_edit_right_btn).setVisibility(View.INVISIBLE);
		doingListView = (XListView) findViewById(R.id.user_list);
		count_tv = (TextView) findViewById(R.id.count);
		doingAdapter = new ApplyAdapter(this);
		doingListView.setAdapter(doingAdapter);
		
		// Load-more starts disabled, and the finished handler turns it on only for lists longer
		// than 10 items.
		doingListView.setPullLoadEnable(false);//没有加载更多
		doingListView.setPullRefreshEnable(true);
		
		doingListView.setDivider(null);
		
		doingListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getInvitationList();
			}
			
			@Override
			public void onLoadMore() {
				//没有加载更多
			}
		});
		
		doingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Expands the tapped row and remembers its index for later removal.
				doingAdapter.setExpandedPosition(position-1);
				curIndex = position -1;
			}
		});
		getInvitationList();
	}
	
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		dialog.dismiss();
		// The value read is the request key last stored with setInviteUserId.
		String id = tool.getInviteUserId();
		String msg = tool.getErrorMessage();
	
		if(APP_SUBSCRIBE.equals(id)){
			alert(msg);
		}else if(GET_INVITATION_LIST.equals(id)){
			// A failed list load still stops the refresh spinner and goes on to fetch the
			// authorization counts.
			doingListView.stopRefresh();
			getAppAuthroizeForEntUser();
			alert(msg);
		}else if(GET_APP_AUTHROIZE_FOR_ENTUSER.equals(id)){
			alert(msg);
		}else if(ORG_AUDIT_EXISTS_USER_APPLY.equals(id)){
			alert(msg);
		}
	}
	
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		dialog.dismiss();
		String id = tool.getInviteUserId();
		String msg = tool.getErrorMessage();
		
		if(APP_SUBSCRIBE.equals(id)){
			alert(getResources().getString(R.string.subscribe_success));
			doingAdapter.removeItem(curIndex);
		}else if(GET_INVITATION_LIST.equals(id)){
			doingListView.stopRefresh();
			// The signal object is cast to a list of maps. A null list leaves the current rows.
			// For example, 11 items turn load-more on, 10 turn it off, and 0 also shows the
			// empty-list alert.
			List<Map<String,Object>> valueList = (List<Map<String,Object>>) signal.getObject();
			if(valueList != null){
				doingAdapter.setItems((List<Map<String, Object>>) valueList);
				if(valueList.size() > 10){
					doingListView.setPullLoadEnable(true);//加载更多
				}else{
					doingListView.setPullLoadEnable(false);
				}
				if(valueList.size()==0){
					alert(getResources().getString(R.string.empty_list));
				}
			}
			getAppAuthroizeForEntUser();
		}else if(GET_APP_AUTHROIZE_FOR_ENTUSER.equals(id)){
			Map<String,String> tempMap = (Map<String,String>)signal.getObject();
			// Both counts arrive as strings and are parsed to ints. The authorized number is the
			// total minus the available one: entSubLincese "20" and entAvalibleLincese "5" show 20
			// allowed and 15 authorized, with the numbers colored #DC143C.
			int authroizeLicense = Integer.parseInt(tempMap.get("entSubLincese"));
			int unauthroizeLincense = Integer.parseInt(tempMap.get("entAvalibleLincese"));
			count_tv.setText(Utils.buildColoredText("您的企业可授权","" + (authroizeLicense),"人使用","现已授权","" + (authroizeLicense-unauthroizeLincense),"人", "#DC143C"));
		}else if(ORG_AUDIT_EXISTS_USER_APPLY.equals(id)){
			alert(msg);
			// With accept "1", the flow goes on to a subscribe, and that subscribe's finished
			// signal removes the row. Any other value removes the row right away.
			if("1".equals(accept)){
				appSubScribe(userId);
			}else{
				doingAdapter.removeItem(curIndex);
			}
		}
	}
	
	//获取授权信息
	private void getAppAuthroizeForEntUser(){
		// Each request method starts the model call first and then stores its key for the
		// handlers.
		dialog.show();
		tool.loadEntAuthorizeInfo();
		tool.setInviteUserId(GET_APP_AUTHROIZE_FOR_ENTUSER);
	}
	
	public void appSubScribe(String userId){
		dialog.show();
		tool.subscribeForUser(userId);
		tool.setInviteUserId(APP_SUBSCRIBE);
	}
	
	private void getInvitationList(){
		dialog.show();
		// Always asks for page "1", so a refresh reloads from the first page.
		tool.loadInvitationList("1");
		tool.setInviteUserId(GET_INVITATION_LIST);
	}
	
	/**
	 * Public entry point for auditing a user. It stores userId and accept before the call because
	 * the finished handler needs them.
	 */
	public void orgAuditExistsUserApply(String userId,String accept){
		this.userId = userId;
		this.accept = accept;
		dialog.show();
		tool.auditExistsUser(userId,accept);
		tool.setInviteUserId(ORG_AUDIT_EXISTS_USER_APPLY);
	}
	
	
	/**
	 * Shows the error banner, then fades it from fully opaque to fully transparent over 3000 ms.
	 * Because fillAfter is false, the view returns to full opacity when the fade ends.
	 */
	private void showError(String errorMessage){
		error_tv.setText(errorMessage);
		error_view.setVisibility(View.VISIBLE);
		AlphaAnimation i = new AlphaAnimation(1, 0);
		i.setDuration(3000);
		i.setFillAfter(false);
		i.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		error_view.startAnimation(i);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and it closes the screen.
		switch (v.getId()) {
		case R.id.common_edit_left_btn:
			finish();
			break;
		}
	}
	
}
