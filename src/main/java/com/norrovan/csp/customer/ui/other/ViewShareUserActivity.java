/*
 * Shows one customer's owner and share recipients in a grid and lets the user add or remove a
 * recipient. onCreate reads the customer id from the extras, binds and wires the views, and loads
 * the user list. onResume reloads it, so the grid is refreshed after returning from
 * AddShareUserActivity. A removal shows a loading dialog, stores the user id and calls
 * unshareCustomer. The FINISHED or FAILED signal then reaches complete or fail, which hides the
 * dialog and either drops that user from the adapter or shows the view model's error message.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.ViewShareUserAdapter;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.model.ShareManageViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.CustomerShareIntroductionActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 查看分享用户列表 (分享用户列表容器)
*/
public class ViewShareUserActivity extends BaseActivity {
	
	private ShareManageViewModel shareManageViewModel;
	private ViewShareUserAdapter mAdapter;
	
	private Dialog dialog;
	/**
	 * Only one pending removal is tracked; a second delete before the first result arrives
	 * overwrites this id.
	 */
	private long removeId;  // 要删除的分享用户的id
	private CustomerV3 customer;
	private long customerId; // 客户的ID
	/**
	 * Rebuilt on every loadData call, with the owner first and then the granted users.
	 */
	private List<User> allList=new ArrayList<User>();
	
	CustomerTitleTextView commonViewTitle;
	CustomerTitleBackButton commonViewLeftBtn;
	ImageView commonViewRightBtn;
	GridView gridList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_share_user_activity);
		// inject must run before initViews, because it fills the four view fields that initViews
		// uses.
		ButterKnife.inject(this);
		getData(); 
		initViews();
		loadData();
	}
	
	/** 获取数据  */
	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// Bundle.getLong returns 0 when the "customer" key is absent, so customerId stays 0
			// then.
			customerId=bundle.getLong("customer"); 
		}
	}

	/** 初始化视图 */
	private void initViews() {
		shareManageViewModel = new ShareManageViewModel(this);
		// The activity is registered as an observer of the view model, which also supplies the
		// error text that fail shows.
		shareManageViewModel.addObserver(this);
		mAdapter = new ViewShareUserAdapter(this);
		
		gridList.setAdapter(mAdapter);
		gridList.setSelector(new ColorDrawable(0)); 	// 去掉点击选中效果
		commonViewRightBtn.setImageResource(R.drawable.help_icon);
		commonViewRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(CustomerShareIntroductionActivity.class);
			}
		});  // 使用说明
		
		commonViewTitle.setText(getResources().getString(R.string.view_share_user_title));
		commonViewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mAdapter.setListener(new ViewShareUserAdapter.Listener() {
			@Override
			public void onAdd() {  // 增加分享用户
				gotoAddShareUser(customerId);
			}

			@Override
			public void onDel(User user) { // 减少分享用户
				showDialog();
				// removeId is set before unshareCustomer is called, so complete can read it once
				// the result arrives.
				removeId = user.userId;
				shareManageViewModel.unshareCustomer(customerId, user.userId);
				MobclickAgent.onEvent(ViewShareUserActivity.this, "Sharepeople_reduce");
			}
		});
	}

	/** 显示正在加载  */
	private void showDialog(){
		// The loading dialog is created on first use and reused afterwards.
		if(dialog == null){
			dialog = Utils.createLoadingDialog(this,true);
		}
		dialog.show();
	}
	
	/** 隐藏正在加载  */
	private void hideDialog(){
		if(dialog != null){
			dialog.dismiss();
		}
	}

	/** 异步返回处理   */
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void complete(final UISignal uiSignal) {
		hideDialog();
		// This removes the user whose id onDel last stored.
		mAdapter.removeUser(removeId);
	}

	/** 异步返回处理   */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void fail(final UISignal uiSignal) {
		hideDialog();
		Utils.showToast(this,shareManageViewModel.getErrorMessage());
	}

	/** 跳转到增加分享用户页面 */
	private void gotoAddShareUser(long customerId) {
		Bundle customerBundle = new Bundle();
		customerBundle.putLong("customer", customerId);
		startActivity(AddShareUserActivity.class,customerBundle);	
	}
	
	private void loadData(){
		// If the customer cannot be found, a toast is shown and the screen closes instead of
		// showing an empty grid.
		customer = Utils.getCustomerService().getCustomer(customerId);
		if(customer != null){
			String ids = customer.grantids;	
			allList.clear();
			User customerUser = UserCache.getUser(customer.owner);
			if(customerUser != null){
				allList.add(customerUser);
			}
			if(!TextUtils.isEmpty(ids)){
				// grantids is parsed into Long ids. For example, owner 7 with grantids naming 12
				// and 15 gives a grid of users 7, 12 and 15, limited to those UserCache returns.
				List<Long> mListIds = Utils.splitToList(ids,Long.class);
				if(mListIds != null){
					List<User> mList = UserCache.getUsers(mListIds);
					if(mList != null){
						allList.addAll(mList);
					}
				}
			}
			mAdapter.setUsers(allList);
		}else{
			Utils.showToast(this, "客户已经不存在！");
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so the list is loaded twice at start; this call also picks up
		// recipients added on the add screen.
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
