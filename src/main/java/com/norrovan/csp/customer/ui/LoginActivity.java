/*
 * Runs the customer login screen: it reads the typed or passed-in account, validates it, and sends
 * one shared LoginViewModel.LoginPara through LoginViewModel.login, showing a loading dialog while
 * the request runs. On success the app pulls cloud data. On failure the listener branches on the
 * error code: it asks for a name, lists organisations or invitations, or shows the message and,
 * from the third failure on, a picture security code. Results from RegViewModel and
 * PerfectUserViewModel arrive as UI signals, and EventBus events show the VM waiting views. Every
 * onOk from those views starts a new login with needInviteList set.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.app.services.LoginService;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.UpgradeOperation;
import com.norrovan.csp.customer.model.LoginViewModel;
import com.norrovan.csp.customer.model.PerfectUserViewModel;
import com.norrovan.csp.customer.model.RegViewModel;
import com.norrovan.csp.customer.ui.other.InvitedMeActivity;
import com.norrovan.csp.customer.ui.other.MyOrgListActivity;
import com.norrovan.csp.customer.utils.RegexUtils;
import com.norrovan.csp.customer.utils.SecurityCodeUtil;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.WaitingVmUpgradeView;
import com.norrovan.csp.customer.view.WaitingVmView;
import com.norrovan.csp.themes.ThemeManager;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity implements
                                         View.OnClickListener
{
    
    /** 主页面布局 */
    private View mainView;
    
    /** 登录卡布局头 */
    private RelativeLayout _header_layout;
    
    /** 畅捷用户账号 */
    private EditText name_et;
    /** 登录密码 */
    private EditText password_et;
    
    /** 登录按钮 */
    private Button login_btn;
    
    /** 验证码图片布局 */
    private View codeView;
    
    /** 登录错误提示View */
    RelativeLayout errorMessageArea;
    /** 登录错误提示View */
    TextView errorMessageTextView;
    
    /** 验证码图片view */
    private ImageView picCode;
    /** 验证码编辑框 */
    private EditText code_et;

    private Button _registerButton;

    private Button _forgetPasswordButton;


    private ImageView _backBtn;

    private Dialog dialog;
    /**
     * 是否需要自动登录 进入APP   还是重登录
     */
    private boolean isNeedAutoLogin = false;

    /**
     * One parameter object shared across the screen. initViews and getData fill it from stored
     * preferences or intent extras, doCommonCheck overwrites name and password from the fields,
     * onClick clears code, orgId and token, and doLogin sets needInviteList before passing it on.
     */
    private LoginViewModel.LoginPara loginPara = new LoginViewModel.LoginPara();

    private RegViewModel regViewModel;

    private PerfectUserViewModel perfectUserViewModel;
    
    /**
     * Both waiting views are shown either by doSignalFinished or by onEvent, and their onOk
     * callbacks in onClickListener call doLogin(true).
     */
    private WaitingVmView waitingVmView;
    private WaitingVmUpgradeView waitingVmUpgradeView;

    final View.OnClickListener nameDeleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            name_et.setText("");
        }
    };

    final View.OnClickListener pwdDeleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            password_et.setText("");
        }
    };

    /**
     * The order matters: initViews must run before getData, because getData can call doLogin,
     * which shows the dialog created in initViews and reads name_et. The login listener is
     * attached before any login can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cus_login_activity);
        CspApplication.ensureAppInitialized();
        login = new LoginViewModel(this);
        regViewModel = new RegViewModel(this);
        regViewModel.addObserver(this);
        perfectUserViewModel = new PerfectUserViewModel(this);
        perfectUserViewModel.addObserver(this);
        waitingVmView = new WaitingVmView(this);
        waitingVmUpgradeView = new WaitingVmUpgradeView(this);
        EventBus.getDefault().register(this);
        setLoginListener();
        // A forced upgrade sends the user back to the entrance instead of only checking for
        // upgrades, but the rest of onCreate still runs afterwards.
        if (UpgradeOperation.isForceUpgrade(this))
        {
        	CspApplication.instance.restartToEntrance();
        }
        else
        {
        	UpgradeOperation.checkUpgrade(this);
		}

        codeTool = SecurityCodeUtil.getInstance();
        this.initViews();
        this.onClickListener();
        this.refreshActivityTheme();
        this.getData();
    }

    private void refreshActivityTheme()
    {
        ThemeManager.getInstance().applyEditTextStyle(name_et);
        ThemeManager.getInstance().applyEditTextStyle(password_et);
        ThemeManager.getInstance().applyButtonStyle(login_btn);
        _registerButton.setTextColor(ThemeManager.getInstance().getColor("login_listview_textcolor"));
        _forgetPasswordButton.setTextColor(ThemeManager.getInstance().getColor("login_listview_textcolor"));
    }

    private SecurityCodeUtil codeTool;// 验证码工具类

    /**
     * Fills loginPara from intent extras when the screen is opened with data. If there are no
     * extras, the fields keep what initViews put in from preferences.
     */
    private void getData()
    {
        Bundle data = this.getIntent().getExtras();
        if (data != null)
        {
            String userNmae = data.getString("userName");
            String password = data.getString("userPassword");
            password_et.setText(password);
            loginPara.userName = userNmae;
            loginPara.password = password;
            loginPara.orgId = data.getString("orgId");
            loginPara.code = data.getString("code");
           // The token always comes from the stored account preferences, never from the extras.
           loginPara.token = Application.getAccountPreferences().getToken();
            isNeedAutoLogin = data.getBoolean("needAutoLogin");
            loginPara.thirdType = data.getString("account_type");
            // Example: an empty "userName" extra leaves loginPara.userName empty, but the text
            // field falls back to the stored account name.
            if (!TextUtils.isEmpty(userNmae))
            {
                name_et.setText(userNmae);
            }
            else
            {
                name_et.setText(Application.getAccountPreferences().getUserName());
            }
            // Auto login skips the button and doCommonCheck. An empty code extra sends
            // needInviteList=false; any code sends true.
            if (isNeedAutoLogin)
            {
            	if (TextUtils.isEmpty(loginPara.code))
            	{
            		doLogin(false);
            	}
            	else
            	{
            		doLogin(true);
            	}
            }
        }
    }

    private LoginViewModel login;

    /**
     * 设置登录结果的回调监听
     */
    private void setLoginListener()
    {
        // Both callbacks first close the loading dialog. Any exception from dismiss is swallowed
        // so that the result handling still runs.
        login.setListener(new LoginViewModel.LoginListener()
        {
            @Override
            public void onSuccess()
            {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                }
                CspApplication.instance.pullDataFromCloud(LoginActivity.this);
            }
            @Override
            public void onFail(int failCount, int errCode, String errMsg)
            {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                }
                // Three special error codes lead to a follow-up step instead of an error message:
                // a name dialog, the organisation list, or the invitation list.
                if (errCode == -900010)
                {
                    showPrefectNameDialog();
                }
                else if (errCode == -900020)
                {
                    showOrgList();
                } 
                else if (errCode == -900030)
                {
                    showInviteList();
                }
                else
                {
                    Utils.showErrorMessage(errorMessageArea, errorMessageTextView, errMsg);
                    // failCount is passed in by LoginViewModel. Once it reaches 3, every later
                    // failure shows the code area and a new picture. doCommonCheck then requires a
                    // matching code before the next attempt.
                    if (failCount >= 3)
                    {
                        codeView.setVisibility(View.VISIBLE);
                        // The bitmap is set through post, so it is applied from the view's message
                        // queue after the visibility change.
                        picCode.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                picCode.setImageBitmap(codeTool.createCodeBitmap());
                            }
                        });
                    }
                }
            }
        });
        
    }
    
    /**
     * Passes the organisation list from the last login response to MyOrgListActivity. It expects
     * getLoginData().orgList to be present when this error code is returned.
     */
    private void showOrgList()
    {
    	Bundle data = new Bundle();
    	data.putSerializable("orgInfoList", login.getLoginData().orgList.orgList);
    	this.startActivity(MyOrgListActivity.class, data);
    }
    /**
     * 显示邀请列表
     */
    public void showInviteList()
    {
        // Sends the invitations, the organisation list and the auth flag from the last login
        // response. showEntranceButton is always true from here.
        Bundle data = new Bundle();
        data.putSerializable("invitationList", login.getLoginData().invitationList);
        data.putSerializable("orgInfoList", login.getLoginData().orgList.orgList);
        data.putBoolean("hasAuth", login.getLoginData().hasAuth);
        data.putBoolean("showEntranceButton", true);
        this.startActivity(InvitedMeActivity.class, data);
    }

    /**
     * This local dialog hides the field with the same name, which is why the click handler uses
     * LoginActivity.this.dialog to get the loading dialog. It cannot be cancelled, so the only way
     * out is a non-empty name.
     */
    private void showPrefectNameDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.perfect_name_dialog);
        Window dialogWindow = dialog.getWindow();
        dialog.setCancelable(false);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(24);
        Button button = (Button)dialog.findViewById(R.id.ok_button);
        final EditText TxtName = (EditText)dialog.findViewById(R.id.name);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String name = TxtName.getText().toString().trim();
                if (TextUtils.isEmpty(name))
                {
                    Utils.showToast(LoginActivity.this, "请输入姓名");
                }
                else
                {
                    // The name is submitted, the name dialog closes and the loading dialog opens.
                    // When PerfectUserViewModel signals FINISHED, doSignalFinished logs in again,
                    // and on FAILED it shows the error.
                    perfectUserViewModel.perfectName(name);
                    dialog.dismiss();
                    LoginActivity.this.dialog.show();
                }
            }
        });

        dialog.show();
    }

    /**
     * The picture click makes a new code on demand. Both waiting-view listeners continue with a
     * login that asks for the invitation list.
     */
    private void onClickListener()
    {
        login_btn.setOnClickListener(this);
        picCode.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                picCode.setImageBitmap(codeTool.createCodeBitmap());

            }
        });
        waitingVmView.addOnVmListener(new WaitingVmView.VmListener()
        {

			@Override
			public void onOk()
			{
				doLogin(true);
			}
        });
        waitingVmUpgradeView.addOnVmListener(new WaitingVmUpgradeView.VmListener()
		{
			@Override
			public void onOk()
			{
				doLogin(true);
			}
		});
    }

    /**
     * Looks up all views and creates the loading dialog, then seeds loginPara.userName and name_et
     * from the stored account preferences.
     */
    private void initViews()
    {
        mainView = findViewById(R.id.main_view);
        _header_layout = (RelativeLayout) findViewById(R.id.login_headbar);
        this.findViewById(R.id.common_edit_right_btn).setVisibility(4);
        TextView title_tv = (TextView)this.findViewById(R.id.common_edit_title);
        title_tv.setText(getString(R.string.ui_login_new_uid_pwd_activity_title));
        dialog = Utils.createLoadingDialog(this, true);
        name_et = (EditText)findViewById(R.id.loginNew_uid);
        password_et = (EditText)findViewById(R.id.loginNew_pwd);
        login_btn = (Button)findViewById(R.id.loginNew_login);
        codeView = (View)findViewById(R.id.relativeLayoutCodeArea);
        errorMessageArea = (RelativeLayout)findViewById(R.id.login_uid_pwd_errorMessageArea);
        errorMessageTextView = (TextView)findViewById(R.id.login_uid_pwd_errormsg);
        picCode = (ImageView)findViewById(R.id.securityCodeImage);
        code_et = (EditText)findViewById(R.id.securityCodeText);
        loginPara.userName = Application.getAccountPreferences().getUserName();
        // 用户账号输入框输入变化监听器
        name_et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count)
            {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {
                if (TextUtils.isEmpty(s.toString()))
                {
                    findViewById(R.id.userid_del).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.userid_del).setVisibility(View.VISIBLE);
                }
            }
        });
        // 密码输入框输入变化监听器
        password_et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count)
            {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {
                if (TextUtils.isEmpty(s.toString()))
                {
                    findViewById(R.id.password_del).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.password_del).setVisibility(View.VISIBLE);
                }
            }
        });
        // 用户账号焦点变化监听器
        name_et.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (TextUtils.isEmpty(name_et.getText().toString()))
                    {
                        findViewById(R.id.userid_del).setVisibility(View.GONE);
                    }
                    else
                    {
                        findViewById(R.id.userid_del).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    findViewById(R.id.userid_del).setVisibility(View.GONE);
                }
            }
        });

        password_et.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (TextUtils.isEmpty(password_et.getText().toString()))
                    {
                        findViewById(R.id.password_del).setVisibility(View.GONE);
                    }
                    else
                    {
                        findViewById(R.id.password_del).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    findViewById(R.id.password_del).setVisibility(View.GONE);
                }
            }
        });

        if (!isEmpty(loginPara.userName))
        {// 账号不为空 则设置
            name_et.setText(loginPara.userName);
        }

        findViewById(R.id.userid_del).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                name_et.setText("");
            }
        });

        findViewById(R.id.password_del).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                password_et.setText("");
            }
        });

        _registerButton = (Button) findViewById(R.id.button_register);
        _registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Clears the current account before registration, the same way a manual login does
                // in onClick.
                Utils.setCurrentAccount("");
                startActivity(RegistStep1Activity.class);
            }
        });
        _forgetPasswordButton = (Button) findViewById(R.id.button_forget_pwd);
        _forgetPasswordButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // An empty field goes to step one. Otherwise the text must be at least 11
                // characters or an email address. Example: "12345" is 5 characters and not an
                // email, so it shows the format error; an 11-character entry skips step one and
                // goes to ForgetPwdStep2Activity.
                String uidStr = name_et.getText().toString();
                if (TextUtils.isEmpty(uidStr))
                {
                    startActivity(ForgetPwdStep1Activity.class);
                }
                else
                {
                    if (uidStr.length() < 11 && !RegexUtils.isEmail(uidStr))
                    {
                        alert(getResources().getString(R.string.error_uid_format));
                    }
                    else
                    {
                        Bundle b = new Bundle();
                        b.putString("mobileOrEmail", uidStr);
                        startActivity(ForgetPwdStep2Activity.class, b);
                    }
                }
            }

        });
        _backBtn = (ImageView) findViewById(R.id.common_edit_left_btn);
        _backBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	// The title-bar back button does the same as the hardware back key in onKeyDown.
            	CspApplication.instance.restartToEntrance();
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * All logins go through here. A forced upgrade blocks the request and runs the forced-upgrade
     * check instead. Any exception from showing the dialog is printed, and the request is still
     * sent.
     */
    private void doLogin(boolean inviteList)
    {
    	if (UpgradeOperation.isForceUpgrade(this))
    	{
    		UpgradeOperation.checkForceUpgrade(this);
    	}
    	else
    	{
	        try
	        {
	            dialog.show();
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
			// needInviteList is the only field changed here. Everything else in loginPara must
			// already be set by the caller.
			loginPara.needInviteList = inviteList;
	        login.login(loginPara);
    	}
    }

    /**
     * Signals are told apart by their source type. A failure from registration or from completing
     * the name closes the loading dialog and shows that model's error message in the shared error
     * area.
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal)
    {
        if (signal.getSource() instanceof RegViewModel)
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            Utils.showErrorMessage(errorMessageArea, errorMessageTextView, regViewModel.getErrorMessage());
        }
        else if (signal.getSource() instanceof PerfectUserViewModel)
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            Utils.showErrorMessage(errorMessageArea, errorMessageTextView, perfectUserViewModel.getErrorMessage());
        }
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal)
    {
        if (signal.getSource() instanceof RegViewModel)
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
        	// A finished registration opens the VM waiting view, and its onOk continues with
        	// doLogin(true).
        	waitingVmView.show(900);
        }
        else if (signal.getSource() instanceof PerfectUserViewModel)
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            // After the name is completed, the login is repeated with the same loginPara.
            doLogin(true);// 继续登陆
        }

    }

    /**
     * 登录通用验证，包括号码等其他
     * 
     * @return
     */
    private boolean doCommonCheck()
    {
        // The fields are copied into loginPara before any check runs, so even a failed check
        // leaves the latest typed values there. The result is true only when every check passes.
        loginPara.userName = name_et.getText().toString().trim();
        loginPara.password = password_et.getText().toString();
        String secCode = code_et.getText().toString();
        // The checks stop at the first failure: network, empty name, empty password, then a
        // password shorter than 6 characters.
        if (!isNetWorkOk())
        {
            Utils.showErrorMessage(errorMessageArea, errorMessageTextView, getString(R.string.no_net_error));
        }
        else if (loginPara.userName.trim().length() == 0)
        {
            Utils.showErrorMessage(errorMessageArea, errorMessageTextView, getString(R.string.error_login_uid_empty));
        }
        else if (loginPara.password == null || loginPara.password.length() == 0)
        {
            Utils.showErrorMessage(errorMessageArea, errorMessageTextView, getString(R.string.error_pwd_empty));
        }
        else if (loginPara.password.length() < 6)
        {
            Utils.showErrorMessage(errorMessageArea, errorMessageTextView, getString(R.string.pwd_length_error));
        }
        else if (TextUtils.isEmpty(loginPara.userName))
        {
            Utils.showErrorMessage(errorMessageArea, errorMessageTextView, getString(R.string.error_login_uid_empty));
        }
        else
        {
            // The code is checked only when both the failure count is at least 3 and the code area
            // is visible. Example: with the code "AB12", typing "ab12" passes because the
            // comparison ignores case; a mismatch shows an error and draws a new picture.
            if (login.getFailCount() >= 3 && codeView.getVisibility() == View.VISIBLE)
            {
                if (TextUtils.isEmpty(secCode))
                {
                    Utils.showErrorMessage(errorMessageArea, errorMessageTextView, getString(R.string.error_security_code_empty));
                    return false;
                }
                else if (!secCode.equalsIgnoreCase(codeTool.getCode()))
                {
                    Utils.showErrorMessage(errorMessageArea, errorMessageTextView, getString(R.string.error_security_code_not_match));
                    picCode.setImageBitmap(codeTool.createCodeBitmap());
                    return false;
                }
                return true;
            }
            else
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.loginNew_login:
            if (doCommonCheck())
            {// CSP登录登录检查通过
                // A manual login drops the code, orgId and token that may have come from intent
                // extras, so that only the typed name and password are used.
                this.loginPara.code ="";
                loginPara.orgId = "";
                loginPara.token = "";
                Utils.setCurrentAccount("");
                this.doLogin(true);
            }
            break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    };

    /**
     * The dialog is dismissed before the activity goes away. Unregistering from EventBus balances
     * the register call in onCreate.
     */
    @Override
    protected void onDestroy()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    };

    /**
     * EventBus delivers this on the posting thread. The event name, compared without case, picks
     * which waiting view to show, and event.getType() is passed on to show.
     */
    public void onEvent(Event event)
    {
        if (event != null)
        {
            String name = event.getName();
            if (name!=null)
            {
            	if (name.equalsIgnoreCase("Event.showVmWaiting"))
            	{
            		waitingVmView.show(event.getType());
            	}
            	else if (name.equalsIgnoreCase("Event.showVmUpgrade"))
            	{
            		waitingVmUpgradeView.show(event.getType());
            	}
            }
        }
    }
    
    /**
     * EventBus delivers this on the main thread. It only closes the loading dialog, printing any
     * exception.
     */
    public void onEventMainThread(LoginService.VMStatusNotificationEvent event)
    {
        if (dialog != null)
        {
        	try
			{
	            dialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
        }
    }

	/**
	 * Handles the back key on ACTION_DOWN by restarting to the entrance and returns true to mark
	 * the key as handled. All other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			CspApplication.instance.restartToEntrance();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

}
