/*
 * Collects the account for password recovery: the user enters a mobile number or email, and the
 * next button validates it before passing it to the second step under the key mobileOrEmail. That
 * step then replaces this screen. ButterKnife binds the views in onCreate, initViews sets the
 * title and click handlers, and refreshActivityTheme colours the button and field, both at startup
 * and on each theme change.
 */
package com.norrovan.csp.customer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.RegexUtils;
import com.norrovan.csp.themes.ThemeManager;

/**
 * Description: 忘记密码，输入一个账号，跳转到忘记密码界面2<br>
 */
public class ForgetPwdStep1Activity extends BaseActivity implements View.OnClickListener{
	TextView mCommonViewTitle; 
	RelativeLayout mCommonViewHeaderLayout;
	EditText mMobileEt;
	Button mNextBtn;
	private ImageView _backButton;
	@Override
	protected void onCreate(Bundle ba) {
		super.onCreate(ba);
		setContentView(R.layout.forget_pwd_step1_activity);
		// Must come before initViews and refreshActivityTheme, which both use the injected fields.
		ButterKnife.inject(this);
		initViews();
		refreshActivityTheme();
		
	}
	
	private void initViews(){
		mCommonViewTitle.setText(getResources().getString(R.string.ui_button_title_forget_pwd));
		
		// 4 is View.INVISIBLE, so the header's right button keeps its space but is hidden.
		findViewById(R.id.common_view_right_btn).setVisibility(4);
		mNextBtn.setOnClickListener(this);
		
		_backButton = (ImageView) findViewById(R.id.common_view_left_btn);
		_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPwdStep1Activity.this.finish();
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.next_btn:
			String mobileOrEmailStr = mMobileEt.getText().toString();
		
			if(TextUtils.isEmpty(mobileOrEmailStr)){
				alert(getResources().getString(R.string.error_uid_empty));
			}else if (!(mobileOrEmailStr.length() >= 11 || RegexUtils.isEmail(mobileOrEmailStr))) {
					alert(getResources().getString(R.string.error_uid_format));
			}else {
				Bundle bundle = new Bundle();
				bundle.putString("mobileOrEmail", mobileOrEmailStr);
				startActivity(ForgetPwdStep2Activity.class,bundle);
				// Finishing removes this step from the back stack, so pressing back in step two
				// does not return here.
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onThemeChange(){
		super.onThemeChange();
		this.refreshActivityTheme();
	}
	
	private void refreshActivityTheme(){
		mNextBtn.setBackgroundColor(ThemeManager.getInstance().getColor("public_button1_bgcolor"));
		mNextBtn.setTextColor(ThemeManager.getInstance().getColor("public_button_textcolor"));
		ThemeManager.getInstance().applyEditTextStyle(mMobileEt);
	}
}
