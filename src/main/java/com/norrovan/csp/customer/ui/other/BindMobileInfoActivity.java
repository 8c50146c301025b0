/*
 * Screen that shows a mobile number passed in the launching intent and themes its list-style rows.
 * It offers an unbind button only when Constants.debugMode is set. onCreate sets the layout and
 * fills the view fields, then calls initView and refreshActivityTheme. Both of those depend on the
 * fields already being bound.
 */
package com.norrovan.csp.customer.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.UnBindActivity;
import com.norrovan.csp.customer.utils.Constants;
import com.norrovan.csp.customer.view.CustomerAidTextView;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.themes.ThemeManager;

/**
 * 绑定手机号页签
 */
public class BindMobileInfoActivity extends BaseActivity{
    
    CustomerTitleTextView mCommonViewTitle;
    CustomerTitleAddButton mCommonViewRightBtn;
    CustomerAidTextView mMobile;
    LinearLayout bindingInfoLayout;
    CustomerAidTextView bindingInfoView;
    CustomerAidTextView bindingMobileTitleView;
    View line1;
    Button unbindingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindmobile_info_activity);
        // Must come before initView and refreshActivityTheme, because both use the injected
        // fields.
        ButterKnife.inject(this);
        initView();
        refreshActivityTheme();
    }

    private void refreshActivityTheme() {
        //背景色
        bindingInfoLayout.setBackgroundColor(ThemeManager.getInstance().getColor("public_listviewcell_bgcolor"));
        //名称字体的颜色
        bindingMobileTitleView.setTextColor(ThemeManager.getInstance().getColor("public_listview_titletextcolor"));
        mMobile.setTextColor(ThemeManager.getInstance().getColor("public_listview_titletextcolor"));
        //备注字体的颜色
        bindingInfoView.setTextColor(ThemeManager.getInstance().getColor("public_listview_aidtextcolor"));
        //分割线
        line1.setBackgroundColor(ThemeManager.getInstance().getColor("public_listview_separationlinecolor"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView(){
        mCommonViewTitle.setText(getString(R.string.bind_mobile));
        mCommonViewRightBtn.setVisibility(View.INVISIBLE);
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            // getString returns null when the "mobile" key is missing. When there are no extras at
            // all, the text keeps its value from the layout.
            String mobile= bundle.getString("mobile");
            mMobile.setText(mobile);
        }
        // Uses GONE rather than INVISIBLE, so outside debug mode the button takes no space in the
        // layout.
        if (Constants.debugMode) {
            unbindingButton.setVisibility(View.VISIBLE);
        }else {
            unbindingButton.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden. A GONE view receives no clicks,
        // so it fires only in debug mode.
        unbindingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UnBindActivity.class);
            }
        });
    }

    /**
     * Called by the injected left-button listener; any other id is ignored.
     */
    protected void onViewClick(View view){
        switch (view.getId()) {
        case R.id.common_view_left_btn:
            finish();
            break;
        }
    }
    
}
