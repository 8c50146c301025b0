/*
 * Screen where the user enters a mobile number, requests a verification code, and then binds the
 * number using the code and a password. Clicks arrive at onViewClick. getCode and doReg validate
 * the input, show the loading dialog and call one of two view models. Each model's FINISHED or
 * FAILED signal comes back to doSignalFinished or doSignalFailed, which tell the models apart by
 * the signal's source. After a successful code request, a Timer ticks once per second on its own
 * thread and posts to MyHandler, which updates the send button on the main thread. On a successful
 * bind, the number is saved in account preferences and the screen closes.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.BindingMobileViewModel;
import com.norrovan.csp.customer.model.RequestBindingMobileVerificationCodeModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.InviteUserManager;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.themes.ThemeManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机号页签
 */
public class BindMobileActivity extends BaseActivity{
	
	/**
	 * These fields are package-private because BindMobileActivity$$ViewInjector assigns them and
	 * clears them directly.
	 */
	TextView mCommonEditTitle;
	TextView mCommonEditRightBtn;
	EditText mPhone;
	EditText mCode;
	Button mSendBtn;
	EditText mPassword;
	LinearLayout mPhoneView;
	TextView mErrorMessage;
	View mErrorView;
	View top_bar;
	private RequestBindingMobileVerificationCodeModel _requestBindingMobileVerificationCodeModel;
	private BindingMobileViewModel _bindingMobileViewModel;
    private Dialog dialog;
	
	/**
	 * A new Timer is created by each startTimer call. The field stays null until the first
	 * successful code request.
	 */
	private Timer mTimer;
	/**
	 * Seconds left in the countdown. MyHandler lowers it on each tick, and stopTimer resets it to
	 * 60.
	 */
	private int count = 60;
	/**
	 * The what-code for countdown ticks. It is the only message value that MyHandler acts on.
	 */
	private static final int COUNTDOWN_MSG = 10000;
	/**
	 * Read from the launching intent in getData. When true, a successful bind opens
	 * InviteUserManager before this screen finishes.
	 */
	private boolean showInviteUserManager = false;

	private final MyHandler handler = new MyHandler(this);
        
    /**
     * Static class holding only a weak reference, so queued tick messages do not keep a closed
     * activity alive. A tick that arrives after the activity has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BindMobileActivity> bindMobileActivityWeakReference;

        MyHandler(BindMobileActivity activity) {
            bindMobileActivityWeakReference =new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	BindMobileActivity activity = bindMobileActivityWeakReference.get();
            if (activity!= null) {
                switch (msg.what) {
                case COUNTDOWN_MSG:
                	// Shows the current count, then decrements it. Starting from 60, the first
                	// tick shows 60. The 61st tick shows 0 and drops count to -1, which calls
                	// stopTimer, and stopTimer replaces that text at once. The countdown therefore
                	// spans about 61 seconds.
                	activity.mSendBtn.setText(activity.count + "\u79d2\u540e\u53ef\u91cd\u65b0\u83b7\u53d6");
                	activity.count--;
                	if (activity.count<0) {
                	    activity.stopTimer();
                	}
                    break;
                }
            }
        }

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindmobile_activity);

		// initViews must come before refreshActivityTheme, because theming uses the view fields
		// that ButterKnife.inject fills inside initViews.
		initViews();
		getData();
		refreshActivityTheme();
	}
	
	private void getData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            // Bundle.getBoolean returns false when the key is missing, so the invite screen stays
            // off by default.
            showInviteUserManager = bundle.getBoolean("showInviteUserManager");
        }
	}

    private void refreshActivityTheme() {
        {
            ThemeManager.getInstance().applyEditTextStyle(mCode);
            ThemeManager.getInstance().applyEditTextStyle(mPassword);
        }

        // 文本框背景 边框
        ThemeManager.getInstance().setViewBorderDrawable(
            mPhoneView, "public_textview_bordercolor",
            "public_textview_bgcolor");
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		// Fills the view fields and attaches the three click listeners. Every later line in this
		// method depends on those fields.
		ButterKnife.inject(this);
		mCommonEditTitle.setText(getResources().getString(R.string.bind_mobile));
		mCommonEditRightBtn.setVisibility(View.INVISIBLE);
		// While the phone field has focus, its border uses the highlight colour and an analytics
		// event is logged. Losing focus restores the normal border.
		mPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    MobclickAgent.onEvent(BindMobileActivity.this, "mobile-binding-input");

                    ThemeManager.getInstance().setViewBorderDrawable(mPhoneView,
                            "public_textview_highlight_bordercolor",
                            "public_textview_bgcolor");
                } else {
                    ThemeManager.getInstance().setViewBorderDrawable(mPhoneView,
                            "public_textview_bordercolor",
                            "public_textview_bgcolor");
                }
            }
        });
		mCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    MobclickAgent.onEvent(BindMobileActivity.this, "mobile-binding-input-identifying-code");
                }
            }
        });
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    MobclickAgent.onEvent(BindMobileActivity.this, "mobile-binding-input-psw");
                }
            }
        });
		mCommonEditRightBtn.setVisibility(View.INVISIBLE);
		// INVISIBLE hides the error row but keeps its space in the layout.
		mErrorView.setVisibility(View.INVISIBLE);
        _requestBindingMobileVerificationCodeModel = new RequestBindingMobileVerificationCodeModel(this);
        // Registering as an observer of both models is what lets their signals reach the two
        // @AsUISignal handlers below.
        _requestBindingMobileVerificationCodeModel.addObserver(this);
        _bindingMobileViewModel = new BindingMobileViewModel(this);
        _bindingMobileViewModel.addObserver(this);
        // A single loading dialog is shared by both requests. It is shown before each call and
        // dismissed in either signal handler.
        dialog = Utils.createLoadingDialog(this, true);
	}


    /**
     * Dismisses the loading dialog first. For a code request, it shows showIsBindingDialog when
     * the model reports that the number exists; otherwise it confirms the request and starts the
     * countdown. For a bind request, it records the number as bound and closes the screen.
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
    	 if(dialog!=null){
    		 dialog.dismiss();
         }
        if (signal.getSource() instanceof RequestBindingMobileVerificationCodeModel) {
        	if (_requestBindingMobileVerificationCodeModel.isMobileExists()) {
        		showIsBindingDialog();
			}else {
				alert("\u83b7\u53d6\u9a8c\u8bc1\u7801\u6210\u529f");
				startTimer();
			}
        } else if (signal.getSource() instanceof BindingMobileViewModel) {
        	alert("\u7ed1\u5b9a\u624b\u673a\u53f7\u6210\u529f\uff01");
        	// The stored number is read from the phone field at completion time, not taken from
        	// the request that was sent.
        	String mobile = mPhone.getText().toString().trim();
        	AccountPreferences accountPreferences =Application.getAccountPreferences();
        	accountPreferences.setMobile(mobile);
        	accountPreferences.setMobileBound(true);
        	// finish still runs after startActivity, so the invite screen replaces this one
        	// instead of sitting above it.
        	if (showInviteUserManager) {
                startActivity(InviteUserManager.class);
			}
        	finish();
        }
    }
    
    /**
     * Dismisses the loading dialog and shows the failing model's own error message in the error
     * row. A signal from any other source only dismisses the dialog.
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
    	if(dialog!=null){
  		   dialog.dismiss();
         }
        if (signal.getSource() instanceof RequestBindingMobileVerificationCodeModel) {
        	Utils.showErrorMessage(mErrorView, mErrorMessage, 
        			_requestBindingMobileVerificationCodeModel.getErrorMessage());
        } else if (signal.getSource() instanceof BindingMobileViewModel) {
        	Utils.showErrorMessage(mErrorView, mErrorMessage, 
        			_bindingMobileViewModel.getErrorMessage());
        }
    }
    
    private void showIsBindingDialog(){
    	// This local dialog hides the loading-dialog field, so the OK callback closes only this
    	// alert. The send button stays enabled, so another number can be tried.
    	final CommAlertDialog dialog = new CommAlertDialog(this);
		dialog.setMessage("\u4eb2\uff0c\u60a8\u7684\u624b\u673a\u53f7\u5df2\u7ecf\u6ce8\u518c\uff0c\u4e0d\u80fd\u7ed1\u5b9a\uff0c\u8bf7\u66f4\u6362\u5176\u4ed6\u624b\u673a\u53f7\uff01");
		dialog.setOkText("\u77e5\u9053\u4e86");
		dialog.hideCancel();
		dialog.setOkClick(new CommAlertDialog.OkClick() {

			@Override
			public void OkClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The onResume call here and the onPause call below are a pair that bracket this page's
        // time in analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    /**
     * A back-key press finishes the activity directly and consumes the event. Other keys, and the
     * back key's up action, go to the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    /**
     * Shared click target for all three injected listeners; the view id picks the action.
     */
    protected void onViewClick(View view){
        switch (view.getId()) {
        case R.id.send_btn:
            getCode();
            break;
        case R.id.next_btn:
            doReg();
            break;
        case R.id.common_edit_left_btn:
			finish();
			break;
        }
    }
	

    /**
     * Checks three rules in order: phone format, a non-empty code, then a trimmed password of 6 to
     * 18 characters. The first rule that fails shows its message and returns. For example, a
     * 5-character password stops at the length check, while 18 characters passes. Only when all
     * three pass is the loading dialog shown and the bind request sent.
     */
    private void doReg() {
    	MobclickAgent.onEvent(this, "mobile-binding-check");
        String mobile = mPhone.getText().toString().trim();
        if (!Utils.isPhoneNumber(mobile)) {
            showError(getString(R.string.error_uid_phone_length));
            return;
        }


        String code = mCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showError(getString(R.string.security_code_empty));
            return;
        }

        String password = mPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showError(getString(R.string.error_pwd_empty));
            return;
        }else if(password.length() < 6 || password.length() > 18){
            showError(getString(R.string.reg_pwd_length_error));
            return;
        }
        dialog.show();
        _bindingMobileViewModel.bindMobile(mobile, code, password);
    }

    private void getCode() {
        String mobile = mPhone.getText().toString().trim();
        // Only the phone format is checked before a code is requested. The field is trimmed and
        // read again for the request itself.
        if (!Utils.isPhoneNumber(mobile)) {
        	showError(getString(R.string.error_uid_phone_length));
            return;
        }
        dialog.show();
        _requestBindingMobileVerificationCodeModel.requestCode(mPhone.getText().toString().trim());
    }
    
    private void showError(String error){
    	Utils.showErrorMessage(mErrorView, mErrorMessage, error);
    }
    
    // 停止计时器
 	public void stopTimer() {
 		// count is reset only if a timer exists, but the button is re-enabled and relabelled in
 		// either case. MyHandler calls this on the main thread, so changing mSendBtn here is
 		// allowed.
 		if (mTimer != null) {
 			mTimer.cancel();
 			count = 60;
 		}
 		mSendBtn.setEnabled(true);
 		mSendBtn.setText(getResources().getString(R.string.registcode_text));
 	}

 	// 开启计时器
 	public void startTimer() {
 		// Each call creates a new Timer. The first tick comes after one second and then every
 		// second. TimerTask runs on the Timer's own thread, so it only posts a message and leaves
 		// view changes to the handler.
 		mTimer = new Timer();
 		mTimer.schedule(new TimerTask() {
 			@Override
 			public void run() {
 				handler.sendEmptyMessage(COUNTDOWN_MSG);
 			}
 		}, 1000, 1000);
 		// Disabling the button blocks a new code request until stopTimer re-enables it.
 		mSendBtn.setEnabled(false);
 	}
 	
}
