/*
 * Settings screen with one toggle, the check-in prompt flag stored in the account preferences
 * under "check_in_prompt". ButterKnife.inject fills the view fields and wires the clicks before
 * initView reads them. Each tap on the switch flips the stored flag and the switch image together.
 */
package com.norrovan.csp.customer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;

public class SettingsActivity extends BaseActivity {
    TextView mCommonViewTitle;
    ImageView mCommonViewRightBtn;
    ImageView mCheckInSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);
        // Must come after setContentView, because the views are looked up in the inflated layout.
        // It must also come before initView, which dereferences the fields.
        ButterKnife.inject(this);

        initView();
    }

    private void initView() {

        mCommonViewTitle.setText(getString(R.string.more_settings_text));

        mCommonViewRightBtn.setVisibility(View.INVISIBLE);

        boolean isCheckInOpen = Application.getAccountPreferences().getBoolean("check_in_prompt");
        switchSetting(isCheckInOpen);
    }

    /**
     * Not private because the injector calls it. Clicks on any other id do nothing.
     */
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.common_view_left_btn:
                finish();
                break;
            case R.id.check_in_switch:
                // The stored value is the source of truth. Each tap reads it, inverts it, updates
                // the image to match and writes it back.
                boolean isCheckInOpen = Application.getAccountPreferences().getBoolean("check_in_prompt");
                isCheckInOpen = !isCheckInOpen;
                switchSetting(isCheckInOpen);
                Application.getAccountPreferences().putBoolean("check_in_prompt", isCheckInOpen);
                break;
            default:
                break;
        }
    }

    private void switchSetting(boolean isOpen) {
        if (isOpen) {
            mCheckInSwitch.setImageResource(R.drawable.switch_on);
        } else {
            mCheckInSwitch.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * These lifecycle overrides only call super.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onThemeChange() {
        super.onThemeChange();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
