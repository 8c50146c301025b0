/*
 * Lists the organisation invitations passed in through the intent and lets the user accept one or
 * enter the app. onCreate binds views, and initViews builds the view model and the adapter.
 * getData then reads the invitation list, the org list, the auth flag and the entrance-button flag
 * from the extras. Accepting an invitation shows a loading dialog, remembers the invitation in
 * currOrgInfo and asks LoginAcceptInviteViewModel to accept it. The FINISHED handler sets that
 * invitation's ouReqStatus to 1, reloads orgInfoList and rebinds the list, while FAILED shows a
 * toast.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.InvitationInfo;
import com.norrovan.app.services.OrgInfo;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.InvitedMeAdapter;
import com.norrovan.csp.customer.model.LoginAcceptInviteViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.XListView;

import java.util.ArrayList;

/**
 * 用户收到管家邀请列表
 * 
 */
public class InvitedMeActivity extends BaseActivity {
    
    CustomerTitleTextView mCommonViewTitle;
    
    CustomerTitleBackButton mCommonViewLeftBtn;
    
    CustomerTitleAddButton mCommonViewRightBtn;
    
    XListView mInvitedMeList; // 通用列表
    
    Button mOpenApp;
    private InvitedMeAdapter adapter;
    private ArrayList<InvitationInfo> invitationList;
    private ArrayList<OrgInfo> orgInfoList;
    private boolean hasAuth;
    
    private LoginAcceptInviteViewModel loginAcceptInviteViewModel;
    
    private Dialog dialog;
    private InvitationInfo currOrgInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitedme_activity); 
        ButterKnife.inject(this);
        // initViews must precede getData, because bindData uses the adapter that initViews
        // creates.
        initViews();
        getData();
    }
    
    /**
     * 获取intent数据
     */
    private void getData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            invitationList = (ArrayList<InvitationInfo>)bundle.getSerializable("invitationList");
            orgInfoList = (ArrayList<OrgInfo>)bundle.getSerializable("orgInfoList");
            hasAuth = bundle.getBoolean("hasAuth");
            // A missing key reads as false and hides the button. With no extras at all, the button
            // keeps its layout visibility.
            if(bundle.getBoolean("showEntranceButton")){
                mOpenApp.setVisibility(View.VISIBLE);
            }else{
                mOpenApp.setVisibility(View.GONE);
            }
            // A null list binds nothing, leaving the list empty.
            if (invitationList != null) {
                bindData();
            }
        }
    }
    
    private void bindData() {
        adapter.setItems(invitationList);
    }
    
    private void initViews()
    {
        loginAcceptInviteViewModel = new LoginAcceptInviteViewModel(this);
        // Registers this activity with the view model before any accept request can be made.
        loginAcceptInviteViewModel.addObserver(this);
        
        mCommonViewTitle.setText("客户管家授权邀请");
        mCommonViewRightBtn.setVisibility(View.INVISIBLE);
        mInvitedMeList.setPullLoadEnable(false);
        mInvitedMeList.setPullRefreshEnable(false);
        mCommonViewLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvitedMeActivity.this.finish();
            }
        });
        adapter = new InvitedMeAdapter(InvitedMeActivity.this);
        mInvitedMeList.setAdapter(adapter);
        
        mOpenApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When authorised, enters the app with the user id and empty extra values.
                // Otherwise it opens the org list with orgInfoList, which may be null, and closes
                // this screen.
                if(hasAuth){
                    Utils.enterApp(InvitedMeActivity.this, 
                            Application.getAccountPreferences().getUserId(), "", "");
                }else{
                    Bundle bundle  = new Bundle();
                    bundle.putSerializable("orgInfoList", orgInfoList);
                    startActivity(MyOrgListActivity.class, bundle);
                    InvitedMeActivity.this.finish();
                }
            }
        });
        
        adapter.setListener(new InvitedMeAdapter.ApplyInvitedListener() {
			
			@Override
			public void onApplyInvited(InvitationInfo info) {
				showDialog();
				// Stored before the request so the FINISHED handler knows which invitation to
				// update.
				currOrgInfo = info;
				loginAcceptInviteViewModel.acceptInvite(info);
			}

            @Override
            public void onEntrance(InvitationInfo info) {
                Utils.enterApp(InvitedMeActivity.this,
                        Application.getAccountPreferences().getUserId(),
                        "",
                        info.orgId);
            }

        });
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal view) {//申请成功入口
        hideDialog();
        // Changes the invitation object the adapter holds. bindData then passes the same
        // invitationList again so its row redraws with the new status.
        currOrgInfo.ouReqStatus = 1;
        orgInfoList = loginAcceptInviteViewModel.getOrgList();
        bindData();
    }
    
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal view) {//申请失败入口
        hideDialog();
        // The toast shows whatever getSelectedOrgId returns.
        Utils.showToast(this, loginAcceptInviteViewModel.getSelectedOrgId());
    }
    
    private void showDialog(){
        // Created lazily on the first show. hideDialog checks for null because a FAILED signal
        // could arrive before any dialog exists.
        if(dialog == null){
            dialog = Utils.createLoadingDialog(this,true);
        }
        dialog.show();
    }
    
    private void hideDialog(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

}
