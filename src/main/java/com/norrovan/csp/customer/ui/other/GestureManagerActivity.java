/*
 * Settings screen for the gesture password. onResume reads the "getsturPassword" account
 * preference and shows the switch as on or off, revealing the modify and forget rows only when a
 * password is stored. The switch and the modify row open CreateGestureActivity in a chosen mode,
 * while the forget row clears the gesture and logs out.
 */
package com.norrovan.csp.customer.ui.other;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class GestureManagerActivity extends BaseActivity {
    CustomerTitleTextView commonEditTitle;
    CustomerTitleBackButton commonEditLeftBtn;
    CustomerTitleSaveTextView commonEditRightBtn;
    RelativeLayout modifyView;
    RelativeLayout forgetView;
    ImageView openStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_manager_layout);
        ButterKnife.inject(this);

        initView();
    }

    private void initView() {
        // The right title button is hidden; only the back button is used here.
        commonEditRightBtn.setVisibility(View.INVISIBLE);

        commonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonEditTitle.setText("管理手势密码");

        // 开关,用来判断 是否加密
        openStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored value means no gesture is set, so a tap opens create mode;
                // otherwise it opens clear mode. The switch image is not changed here, and
                // onResume redraws it when the user returns.
                if (TextUtils.isEmpty(Application.getAccountPreferences().getString("getsturPassword"))) {
                    gotoCreateGesture(CreateGestureActivity.CREATE_PASSWORD_STYLE);
                } else {
                    gotoCreateGesture(CreateGestureActivity.CLEAR_PASSWORD_STYLE);
                }

            }
        });
        // 修改
        modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCreateGesture(CreateGestureActivity.MODIFY_PASSWORD_STYLE);
            }
        });
        // 忘记
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to CspApplication to clear the gesture and log the user out.
                CspApplication.clearGestureAndLogout((Context) GestureManagerActivity.this);
            }
        });
    }

    /**
     * The mode value is passed to CreateGestureActivity under the "style" key.
     */
    private void gotoCreateGesture(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("style", mode);
        startActivity(CreateGestureActivity.class, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * When isOpen is true the switch shows on and both rows are shown; when false the switch shows
     * off and both rows are removed from the layout.
     */
    private void switchSetting(boolean isOpen) {
        if (isOpen) {
            openStatus.setImageResource(R.drawable.switch_on);

            modifyView.setVisibility(View.VISIBLE);
            forgetView.setVisibility(View.VISIBLE);
        } else {
            openStatus.setImageResource(R.drawable.switch_off);
            modifyView.setVisibility(View.GONE);
            forgetView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so any change made in CreateGestureActivity shows up
        // here.
        if (TextUtils.isEmpty(Application.getAccountPreferences().getString("getsturPassword"))) {
            switchSetting(false);
        } else {
            switchSetting(true);
        }

        super.onResume();
    };
}
