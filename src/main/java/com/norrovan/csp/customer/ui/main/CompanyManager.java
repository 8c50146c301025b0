/*
 * Company settings screen that shows a company name, row shortcuts and the enterprise license
 * counts. On creation it binds views and click listeners, builds one loading dialog, and registers
 * itself with an InviteModel and a BindFacilitatorViewModel before asking InviteModel for the
 * license figures. Both models answer through the annotated finished and failed handlers. Those
 * handlers fill the count text or, after a facilitator check, open the facilitator info or search
 * screen. The invite row sends third-party logins without a usable mobile number to mobile binding
 * first.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.LoginService;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.BindFacilitatorViewModel;
import com.norrovan.csp.customer.model.InviteModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.InviteUserManager;
import com.norrovan.csp.customer.ui.PrivilegeControlActivity;
import com.norrovan.csp.customer.ui.RegistStep1Activity;
import com.norrovan.csp.customer.ui.SetWorkTimeActivity;
import com.norrovan.csp.customer.ui.other.BindMobileActivity;
import com.norrovan.csp.customer.ui.other.FacilitatorInfoActivity;
import com.norrovan.csp.customer.ui.other.FindFacilitatorActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class CompanyManager extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "CompanyManager";

    private View rootView;

    private ImageView leftBtn;

    private TextView count_tv;

    private Dialog dialog;

    private InviteModel viewModel;

    private BindFacilitatorViewModel bindModel;
    private RelativeLayout _company_top_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.company_manager);
        // initView must run first because it creates viewModel; calling the request before it
        // would dereference a null field.
        initView();
        getAppAuthroizeForEntUser();
    }

    private void initView() {
        rootView = findViewById(R.id.root_view);
        _company_top_bar = (RelativeLayout) findViewById(R.id.company_top_bar);
        leftBtn = (ImageView) findViewById(R.id.common_edit_left_btn);
        // INVISIBLE rather than GONE keeps the hidden button's space, so the title layout stays
        // where it is.
        findViewById(R.id.common_edit_right_btn).setVisibility(View.INVISIBLE);
        TextView titleTV = (TextView) findViewById(R.id.common_edit_title);
        titleTV.setText(getResources().getString(R.string.company_config));

        leftBtn.setOnClickListener(this);

        count_tv = (TextView) findViewById(R.id.count);

        findViewById(R.id.invite_view).setOnClickListener(this);
        findViewById(R.id.stop_privilege_view).setOnClickListener(this);
        findViewById(R.id.set_owner_view).setOnClickListener(this);
        findViewById(R.id.facilitator_view).setOnClickListener(this);

        // 等待框
        dialog = Utils.createLoadingDialog(this, true);

        viewModel = new InviteModel(this);
        // Registering the activity lets the model's signals reach the @AsUISignal handlers below;
        // bindModel is registered the same way.
        viewModel.addObserver(this);

        bindModel = new BindFacilitatorViewModel(this);
        bindModel.addObserver(this);
        
        TextView companyNameTextView = (TextView) findViewById(R.id.companyNameTextView);
        if (companyNameTextView != null) {
        	String companyName = Application.getAccountPreferences().getCompanyName();
        	// A null or empty stored name falls back to the placeholder label instead of leaving
        	// the field blank.
        	companyNameTextView.setText(TextUtils.isEmpty(companyName)? "【未命名企业】" : companyName);
        }
        
        RelativeLayout setWorkTimeLayout = (RelativeLayout)findViewById(R.id.setWorkTimeLayout);
        setWorkTimeLayout.setOnClickListener(this);
    }

    private void getAppAuthroizeForEntUser() {
        // The result is handled in doSignalFinished under the InviteModel branch.
        viewModel.requestAppAuthorize();
    }
    
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        // The dialog is shared by both models, so it is dismissed for every finished signal
        // whatever its source.
        if (dialog != null) {
            dialog.dismiss();
        }
        /** 企业用户授权许可数 */
        if (signal.getSource() instanceof InviteModel) {
            // The payload is expected to be a map of strings holding the two license keys read
            // below.
            Map<String,String> map = (Map<String, String>) signal
                    .getObject();
            try {
                // A missing key gives null, and Integer.parseInt(null) throws
                // NumberFormatException, which is caught below and leaves the count text
                // unchanged.
                int sublicese = Integer.parseInt(map.get("entSubLincese"));
                int avalibleLicense = Integer.parseInt(map.get("entAvalibleLincese"));
                // The granted figure is total minus available: with entSubLincese 10 and
                // entAvalibleLincese 3 the text shows 10 licenses and 7 granted.
                count_tv.setText(Utils.buildColoredText(
                        "授权许可数: ", sublicese + " ", "人", "已授权: ",  "" + (sublicese - avalibleLicense), " 人",
                        "#F0933D"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        
        if (signal.getSource() instanceof BindFacilitatorViewModel) {
            
            if (bindModel.isBinded()) {
                Bundle bundle = new Bundle();
                // The facilitator travels under the key "facilicator", so the receiving screen
                // must read that exact key.
                bundle.putSerializable("facilicator", bindModel.getFacilitator());
                this.startActivity(FacilitatorInfoActivity.class, bundle);
            }
            else {
                this.startActivity(FindFacilitatorActivity.class);
            }
        }
    }

    
    /** ============ ViewModel Failed callback =============== */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Failures from InviteModel only close the dialog; a toast appears only for the
        // facilitator check.
        if (signal.getSource() instanceof BindFacilitatorViewModel) {
            Utils.showToast(this, bindModel.getErrorMessage());
            
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.common_edit_left_btn:
            finish();
            break;
        case R.id.invite_view:
            this.checkOrgOrBindMobile();
            break;
        case R.id.stop_privilege_view:
            this.startActivity(PrivilegeControlActivity.class);
            break;
        case R.id.setWorkTimeLayout:
            // Work-time settings are opened only when a network is available; offline the user
            // gets a toast and stays here.
            if (Utils.isNetworkAvailable(this)) {
                this.startActivity(SetWorkTimeActivity.class);
            } else {
                Toast.makeText(CompanyManager.this, "设置上下班签到时间只能在联网环境下处理哦！",
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.facilitator_view:
            // The answer arrives later through the signal handlers, which choose the screen to
            // open.
            checkIsBinded();
            break;
        }
    }

    private void checkOrgOrBindMobile() {
        AccountPreferences account = Application.getAccountPreferences();
        // The binding flow runs for a qq or weixin login unless the account is marked mobile-bound
        // and also has a non-empty mobile number; lacking either one counts as unbound.
        if ((account.getLoginType().equals("qq") || account.getLoginType().equals("weixin"))
                && !(account.isMobileBound() && !TextUtils.isEmpty(account.getMobile()))) {// 如果是第三方登录，则进行绑定手机流程
            Bundle bundle = new Bundle();
            bundle.putBoolean("showInviteUserManager", true);
            this.startActivity(BindMobileActivity.class, bundle); // 去绑定手机
        } else {
            this.startActivity(InviteUserManager.class);
        }
    }
    
    private void checkIsBinded() {
        // Shown here and closed by whichever signal handler receives the check's result.
        dialog.show();
        bindModel.checkBinded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); // 统计时长
    }

    private void registNow() {
        // The logout runs only if a LoginService is registered; the registration screen opens
        // either way.
        LoginService service = Application.getService(LoginService.class);
        if (service != null) {
            service.logout();
        }
        final Intent intent = new Intent(this, RegistStep1Activity.class);
        // CLEAR_TASK combined with NEW_TASK removes the current task's activities, so Back cannot
        // return to this screen from registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
