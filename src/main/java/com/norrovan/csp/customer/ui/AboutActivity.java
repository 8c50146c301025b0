/*
 * About screen showing the app title, the installed version name and two contact numbers. It has
 * buttons to go back, open online help, check for an upgrade and pick a number to call. An upgrade
 * check clears the cached upgrade info, shows a cancellable loading dialog and asks the upgrade
 * view model to check. The view model's finished or failed signal then closes the dialog. Unless
 * the user cancelled, it offers the new version, or, for a check the user started, reports that
 * the version is current. bCancel and isOnce carry state from the click to those signals.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.PhoneListAdapter;
import com.norrovan.csp.customer.logical.UpgradeOperation;
import com.norrovan.csp.customer.model.UpgradeViewModel;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity {
	
	@InjectView(R.id.common_edit_right_btn) TextView right;  
	@InjectView(R.id.version_label) TextView version;					//版本号
	@InjectView(R.id.common_edit_title) TextView title;
	@InjectView(R.id.contactPhoneTextView) TextView contactPhoneTextView;
	
	/**
	 * Set once the loading dialog is cancelled and reset when a new check starts, so the result of
	 * the cancelled check is ignored.
	 */
	boolean bCancel = false;								//用户是否点了取消
	/**
	 * Answers come back through the FINISHED and FAILED signal handlers, because the activity
	 * registers itself as the view model's observer.
	 */
	private UpgradeViewModel upgradeViewModel;				//监测版本号
	/**
	 * True only between a user-started check and the signal that answers it, so the "newest
	 * version" alert shows once per tap.
	 */
	private boolean isOnce =false;				//用户安点击触发版本检查 
	/**
	 * One loading dialog is built in initView and reused by every check.
	 */
	private Dialog dialog;
	
	private final String contactPhoneNumber1 = "13000000001";
	private final String contactPhoneNumber2 = "13000000002";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// Injection follows setContentView because the views are looked up in the inflated layout,
		// and it comes before initView, which uses them.
		ButterKnife.inject(this);
		initView();
	}
	
	
	private void initView(){
		
		// INVISIBLE hides the button but keeps its space in the layout.
		right.setVisibility(View.INVISIBLE); 				//隐藏右侧按钮    
		title.setText("关于客户管家");
        contactPhoneTextView.setText(String.format("联系电话：%s，%s", contactPhoneNumber1, contactPhoneNumber2));
        
		//获取版本号
		try {
			// Flag 0 asks only for the basic package info. If the name is not found, the version
			// label stays unchanged.
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText("客户管家 " + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//添加页面监听 
		upgradeViewModel = new UpgradeViewModel(this);
		upgradeViewModel.addObserver(this);
		dialog = Utils.createLoadingDialog(this, true);
		
	}
	
    /**
     * Called by the injected click listeners; any id not listed falls to default and is ignored.
     */
    protected void onViewClick(View v){  

        switch(v.getId()){  
	    case R.id.common_edit_left_btn:        // 左侧返回键  
	        finish();  
	        break;  
	    case R.id.app_help: // 在线帮助
	    	startActivity(OnlineHelpActivity.class);
	    	break;
        case R.id.check_version:
	    	isOnce = true;
	    	checkVersion();
	        break;  
        case R.id.phone_view:
        	showPhoneDialog();
        	break;
        default:  
	        break;  
        }  
    }


	
	/**
	 * Builds a new dialog on each call, listing the two numbers. Tapping a row calls that row's
	 * label through Utils.callPhone and dismisses the dialog. A touch outside the dialog also
	 * closes it.
	 */
	private void showPhoneDialog() {
        final Dialog d = new Dialog(AboutActivity.this);
        d.setContentView(R.layout.phonecall_dialog);
        Window dialogWindow = d.getWindow();
        d.setCanceledOnTouchOutside(true);
        // The transparent window background means only the layout's own background is visible.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		
		ListView phone_list = (ListView) d.findViewById(R.id.phoneList);
		final PhoneListAdapter adapter = new PhoneListAdapter(AboutActivity.this);
        adapter.setEnumValues(gatherPhoneList());
        phone_list.setAdapter(adapter);

        phone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final EnumValue enumValue = (EnumValue) adapter.getItem(position);
                Utils.callPhone(AboutActivity.this, enumValue.label);
                d.dismiss();
            }
        });

        d.show();
	}
	 
	
	/**
	 * Each number is wrapped in an EnumValue with only label set, which is the field the row click
	 * reads back.
	 */
	private List<EnumValue> gatherPhoneList() {
		final List<EnumValue> list = new ArrayList<EnumValue>();
		
		EnumValue labelNumber = new EnumValue();
		labelNumber.label = contactPhoneNumber1;
		list.add(labelNumber);
		
		labelNumber = new EnumValue();
		labelNumber.label = contactPhoneNumber2;
		list.add(labelNumber);
		
		return list;
	}

	private void checkVersion() {
		//没网络的情况下
		NetworkConnectivity connectivity = NetworkConnectivity.sharedNetworkConnectivity();
		// With no connection an alert is shown and no check starts, so no signal follows.
		if(!connectivity.isConnected()){
			alert(getString(R.string.no_net_error));
		}else{
			
			//置空上次缓存的升级数据
			final AccountPreferences accountPreferences = Application.getAccountPreferences();
			// Clears the stored upgrade info first, so data from an earlier check is not reused.
			accountPreferences.setUpgradeInfo("");
			
			// Reset before the dialog shows, so a cancel from an earlier check does not hide this
			// result.
			bCancel = false;
			dialog.show();
			upgradeViewModel.checkUpgrade(true);
			// Cancelling only sets the flag. The check itself keeps going, and its result is
			// ignored in doSignalFinished.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            
				@Override
				public void onCancel(DialogInterface dialog) {
					bCancel = true;
				}
			});
		}
	}
	
	
	/**
	 * Always dismisses the dialog, then does nothing more if the user cancelled. Example: a
	 * user-started check with no new version shows the "newest version" alert and resets isOnce.
	 * The same outcome from a non-user check shows nothing.
	 */
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		dialog.dismiss();
		if (bCancel == false) {
		    if(UpgradeOperation.hasNewVersion(this)){
		        UpgradeOperation.checkNewVersion(this,true);
		    }else{
				if (isOnce ==true) {
					alert(getString(R.string.newest_virsion));
					isOnce = false;
				}
		    }
		}
	}

	/**
	 * A failure is reported with the "newest version" alert, and only for a user-started check.
	 * bCancel is not read here.
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		dialog.dismiss();
		if (isOnce ==true) {
			alert(getString(R.string.newest_virsion));
			isOnce = false;
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
