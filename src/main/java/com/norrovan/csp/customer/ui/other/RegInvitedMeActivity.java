/*
 * Lets a newly registering user either join one of the organizations that invited them or register
 * a new one of their own, then logs them in. The invitation list and the pending registration data
 * arrive as serializable extras. Joining copies the chosen org id into that registration data and
 * asks RegAcceptInviteViewModel to accept, while the create button asks RegViewModel to register.
 * Both models answer through FINISHED and FAILED UI signals, which close the loading dialog and
 * then either log in or show that model's error message.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.norrovan.app.services.InvitationInfo;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.InvitedMeAdapter;
import com.norrovan.csp.customer.model.RegAcceptInviteViewModel;
import com.norrovan.csp.customer.model.RegViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.XListView;

import java.util.List;

/**
 * 注册之后注册者被邀请到组织中
 */

public class RegInvitedMeActivity extends BaseActivity {

    /**
     * Package-visible so the view injector can set them.
     */
    CustomerTitleTextView mCommonViewTitle;
    CustomerTitleBackButton mCommonViewLeftBtn;
    CustomerTitleAddButton mCommonViewRightBtn;
    XListView mInvitedMeList;
    Button mCreateMe;

    private List<InvitationInfo> invitationInfoList;
    /**
     * Registration data from the previous screen. Accepting an invite overwrites its orgid, and
     * login reads phone, password and orgid from it.
     */
    private RegViewModel.RegInfo regInfo;

    private Dialog dialog;

    private RegViewModel regViewModel;
    private RegAcceptInviteViewModel regAcceptInviteViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_invitedme_activity);
        ButterKnife.inject(this);
        // initViews must run first, because getData fills the adapter that initViews creates.
        initViews();
        getData();
    }

    private InvitedMeAdapter adapter;
    @SuppressWarnings("unchecked")
    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final Object _invitationInfoList = bundle.getSerializable("InvitationInfo");
            final Object _regInfo = bundle.getSerializable("RegInfo");
            // Unchecked casts: an extra of another type throws ClassCastException here, while a
            // missing one stays null.
            invitationInfoList = (List<InvitationInfo>) _invitationInfoList;
            regInfo = (RegViewModel.RegInfo) _regInfo;

             // Without an invitation list the adapter is left unfilled.
             if(invitationInfoList != null ){
                 bindData();
             }
        }
    }

    private void bindData() {

        adapter.setItems(invitationInfoList);
    }

    private void initViews() {
        regViewModel = new RegViewModel(this);
        regViewModel.addObserver(this);
        regAcceptInviteViewModel = new RegAcceptInviteViewModel(this);
        regAcceptInviteViewModel.addObserver(this);
        mCommonViewTitle.setText("客户管家授权邀请");
        mCommonViewRightBtn.setVisibility(View.INVISIBLE);
        // Paging and pull-to-refresh are turned off; the list is filled only from the extras.
        mInvitedMeList.setPullLoadEnable(false);
        mInvitedMeList.setPullRefreshEnable(false);
        mCommonViewLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new InvitedMeAdapter(this);
        mInvitedMeList.setAdapter(adapter);
        adapter.setListener(new InvitedMeAdapter.ApplyInvitedListener() {
            @Override
            public void onApplyInvited(InvitationInfo invitationInfo) {
                showDialog();
                // Rewrites the shared regInfo's orgid before accepting, so the later login uses
                // the chosen organization.
                regInfo.orgid = invitationInfo.orgId;
                regAcceptInviteViewModel.acceptInvite(regInfo);
            }

            @Override
            public void onEntrance(InvitationInfo invitationInfo) {

            }
        });

        mCreateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
                // Registers with the same regInfo instead of accepting any invitation.
                regViewModel.register(regInfo, true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(final UISignal signal) {
        // The signal's source tells which model answered, and success from either one logs in. A
        // signal from any other source only hides the dialog.
        hideDialog();
        if (signal.getSource() instanceof RegAcceptInviteViewModel) {
            gotoLogin();
        } else if (signal.getSource() instanceof RegViewModel) {
            gotoLogin();
        }
    }

    @SuppressWarnings("unused")
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(final UISignal signal) {
        hideDialog();
        if (signal.getSource() instanceof RegAcceptInviteViewModel) {
            // Each failure shows the error text held by the model that sent it.
            Utils.showMessage(this, regAcceptInviteViewModel.getErrorMessage());
        } else if (signal.getSource() instanceof RegViewModel) {
            Utils.showMessage(this, regViewModel.getErrorMessage());
        }
    }

    private void showDialog() {
        // Created on first use and reused afterwards.
        if (dialog == null) {
            dialog = Utils.createLoadingDialog(this, true);
        }
        dialog.show();
    }

    private void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Logs in with the phone and password being registered and regInfo's current orgid, which is
     * the accepted organization after onApplyInvited.
     */
    private void gotoLogin() {
        //手机号，密码，orgId
        Utils.login(this, regInfo.phoneNum, regInfo.password, regInfo.orgid);
    }

}
