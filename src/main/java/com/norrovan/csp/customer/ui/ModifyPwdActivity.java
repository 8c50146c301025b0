/*
 * Lets the user change their password. Three fields are checked locally, then the old and new
 * passwords are hashed with Md5.encode and sent through RegistModel.modifyPassword while a loading
 * dialog is shown. The activity observes RegistModel: a FAILED signal shows the model's error in a
 * banner that fades out, and FINISHED shows a success alert and closes the screen.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.ModifyPwd;
import com.norrovan.csp.customer.model.RegistModel;
import com.norrovan.csp.customer.utils.Md5;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;

/**
 * 修改密码界面
 */
public class ModifyPwdActivity extends BaseActivity
{

    /**
     * The activity observes this model, and its FAILED and FINISHED signals drive doSignalFailed
     * and doSignalFinished.
     */
    private RegistModel tool;
    private TextView mCommonEditTitle;
    private ImageView mCommonEditLeftBtn;
    private RelativeLayout modify_head;
    private EditText oldPwd;
    private EditText newPwd;
    private EditText reNewPwd;
    private View error_view;
    private TextView alert_tv;
    private Button ok;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pwd_activity);
        tool = new RegistModel(this);
        tool.addObserver(this);
        // The dialog must exist before the OK button can be pressed, because modifyPwd and both
        // signal handlers use it without a null check.
        dialog = Utils.createLoadingDialog(ModifyPwdActivity.this, false);
        initView();
        refreshActivityTheme();
    }

    private void refreshActivityTheme()
    {
        ThemeManager.getInstance().applyEditTextStyle(oldPwd);
        ThemeManager.getInstance().applyEditTextStyle(newPwd);
        ThemeManager.getInstance().applyEditTextStyle(reNewPwd);
        ThemeManager.getInstance().applyButtonStyle(ok);
    }

    private void initView()
    {
        modify_head = (RelativeLayout)findViewById(R.id.modify_head);
        mCommonEditTitle = (TextView)findViewById(R.id.common_edit_title);
        mCommonEditTitle.setText(getResources().getString(R.string.my_changepass));
        mCommonEditLeftBtn = (ImageView)findViewById(R.id.common_edit_left_btn);
        oldPwd = (EditText)findViewById(R.id.login_old_pwd);
        newPwd = (EditText)findViewById(R.id.loginNew_pwd);
        reNewPwd = (EditText)findViewById(R.id.loginNew_pwd_repeat);
        error_view = findViewById(R.id.modify_error_view);
        alert_tv = (TextView)findViewById(R.id.alert_msg_text);
        this.findViewById(R.id.common_edit_right_btn).setVisibility(4);
        mCommonEditLeftBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        ok = (Button)findViewById(R.id.modify_pwd_btn);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // commonCheck returns true when a check failed, so the request is sent only on
                // false.
                if (!commonCheck())
                {
                    modifyPwd();
                }
            }

        });

    }

    /**
     * 页面输入校验
     */
    private boolean commonCheck()
    {
        // Every check runs even after an earlier one fails. Each failure calls showErrorMsg, so
        // the banner ends up with the message from the last failing check.
        boolean error = false;
        String empty = getResources().getString(R.string.error_pwd_empty);
        if (TextUtils.isEmpty(oldPwd.getText().toString()))
        {
            showErrorMsg(empty);
            error = true;
        }

        if (TextUtils.isEmpty(newPwd.getText().toString()))
        {
            showErrorMsg(empty);
            error = true;
        }

        if (TextUtils.isEmpty(reNewPwd.getText().toString()))
        {
            showErrorMsg(empty);
            error = true;
        }
        // The length checks use trimmed text, but the empty checks and the values hashed in
        // modifyPwd use the raw text. Example: six spaces pass the empty check but trim to length
        // 0, so the length error is shown.
        String string = newPwd.getText().toString().trim();
        String string2 = reNewPwd.getText().toString().trim();
        if (string.length() < 6 || string2.length() < 6)
        {// 密码 6到18位判断
            showErrorMsg(getResources().getString(R.string.pwd_length_error));
            error = true;
        }
        if (string.length() > 18 || string2.length() > 18)
        {// 密码 6到18位判断
            showErrorMsg("密码长度最大为18位");
            error = true;
        }
        // The two new passwords must match after trimming. A mismatch always returns true; a match
        // returns whatever the earlier checks set.
        if (!string2.equals(string))
        {
            showErrorMsg(getResources().getString(R.string.error_pwd_not_equal));
        }
        else
        {
            return error;
        }
        return true;
    }

    /**
     * The banner becomes visible and fades from full to zero opacity over 3000 ms. fillAfter is
     * false and the end callback hides it, so it does not stay on screen.
     */
    public void showErrorMsg(String errorMsg)
    {
        alert_tv.setText(errorMsg);
        error_view.setVisibility(View.VISIBLE);
        AlphaAnimation showAnimation = new AlphaAnimation(1, 0);
        showAnimation.setDuration(3000);
        showAnimation.setFillAfter(false);
        showAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                error_view.setVisibility(View.GONE);
            }
        });
        error_view.startAnimation(showAnimation);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    ///////////////////// begin 事件处理////////////////////////////
    private Dialog dialog;

    /**
     * Closes the loading dialog and shows the model's error message in the banner.
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal)
    {
        dialog.dismiss();
        showErrorMsg(tool.getErrorMessage());
    }

    /**
     * On success the alert is shown first and then the activity finishes.
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal)
    {
        dialog.dismiss();
        this.alert(getResources().getString(R.string.modify_pwd_success));
        this.finish();
    }

    private void modifyPwd()
    {
        ModifyPwd temp = new ModifyPwd();
        // Both passwords are hashed from the raw field text, so they must be hashed in the same
        // way the server expects.
        temp.setOldPassword(Md5.encode(oldPwd.getText().toString()));
        temp.setNewPassword(Md5.encode(newPwd.getText().toString()));
        temp.setPasswordLevel("2");// 密码强度固定传2
        dialog.show();
        tool.modifyPassword(temp);
    }

}
