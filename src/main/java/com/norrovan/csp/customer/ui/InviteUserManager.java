/*
 * Invite menu screen: it sets its header title, hides the right header button, and sends taps on
 * four rows to other screens, while the left button closes it. Its three icons are injected by
 * view binding and reloaded from the theme when the screen is created and on every theme change.
 */
package com.norrovan.csp.customer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.themes.ThemeManager;

/**
 * 描述：邀请列表<br>
 *
 */
public class InviteUserManager extends BaseActivity implements View.OnClickListener {

    /* (non-Javadoc)
     * @see com.norrovan.csp.customer.ui.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inviteuser_manager);
        // 初始化默认的View注入
        ButterKnife.inject(this);
        initView();
        // Runs after injection because it writes to the injected icon fields, which are null
        // before then.
        refreshActivityTheme();
    }

    /**
     * initView
     */
    private void initView() {
    	((TextView)findViewById(R.id.common_edit_title)).setText(getString(R.string.invite_label));
    	findViewById(R.id.common_edit_left_btn).setOnClickListener(this);
        // INVISIBLE hides the button but keeps its space in the header layout.
        findViewById(R.id.common_edit_right_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.invite_from_input_view).setOnClickListener(this);
        findViewById(R.id.invite_from_contact_view).setOnClickListener(this);
        findViewById(R.id.unbind_view).setOnClickListener(this);
        findViewById(R.id.invite_list_view).setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Only the left button finishes this screen; the row cases start another activity and
        // leave this one open, and ids not listed here are ignored.
        switch (v.getId()) {
        case R.id.common_edit_left_btn:
            this.finish();
            break;
        case R.id.invite_from_input_view:
            startActivity(InviteUserActivity.class);
            break;
        case R.id.invite_from_contact_view:
            startActivity(InviteFromContactActivity.class);
            break;
        case R.id.invite_list_view:
            startActivity(InvitedUserListActivity.class);
            break;
        case R.id.unbind_view:
            startActivity(UnBindActivity.class);
            break;
        }
    }

    /* (non-Javadoc)
     * @see com.norrovan.csp.customer.ui.BaseActivity#onThemeChange()
     */
    @Override
    public void onThemeChange() {
        super.onThemeChange();
        refreshActivityTheme();
    }

    private void refreshActivityTheme() {
    	// Icons are looked up by file name in the current theme, so each theme change swaps all
    	// three images.
    	from_input_icon.setImageDrawable(ThemeManager.getInstance().getDrawable("settings_from_input.png"));
    	from_contact_icon.setImageDrawable(ThemeManager.getInstance().getDrawable("settings_from_contact.png"));
    	invited_list_ico.setImageDrawable(ThemeManager.getInstance().getDrawable("settings_invited_list_ico.png"));
    }
    
    /**
     * Set by injection and read only by refreshActivityTheme.
     */
    ImageView from_input_icon;
    ImageView from_contact_icon;
    ImageView invited_list_ico;
}
