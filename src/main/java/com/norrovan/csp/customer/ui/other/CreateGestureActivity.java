/*
 * Runs a gesture pattern screen in one of three styles taken from the intent extra "style":
 * create, modify or clear. step drives the flow: create asks for a pattern and then asks for it
 * again to confirm; modify checks the stored pattern and then runs create; clear checks the stored
 * pattern and then stores an empty one. GestureLockViewGroup hands each finished pattern to
 * setResult as a string, which moves step on, updates the caption through showInfo and resets the
 * lock view after a delay. The pattern is kept in account preferences under "getsturPassword".
 */
package com.norrovan.csp.customer.ui.other;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.view.CustomerMainTextView;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.GestureLockViewGroup;
import com.norrovan.csp.themes.ThemeManager;

/**
 * 类描述：手势设置、密码修改和校验
 */
public class CreateGestureActivity extends BaseActivity {

    /**
     * 创建密码
     */
    public static final int CREATE_PASSWORD_STYLE = 900;
    /**
     * 修改密码
     */
    public static final int MODIFY_PASSWORD_STYLE = 901;

    /**
     * Checks the stored pattern and then empties it.
     */
    public static final int CLEAR_PASSWORD_STYLE  = 902;

    private static final int CREATE_PASSWORD  = 1;
    private static final int SURE_PASSWORD    = 3;
    /**
     * The two error values only go to showInfo and are never stored in step, so the same step
     * retries on the next pattern.
     */
    private static final int SURE_PASSWORD_ERROR    = 2;
    private static final int CHECK_PASSWORD   = 4;
    private static final int CHECK_PASSWORD_ERROR   = 5;

    CustomerTitleTextView commonEditTitle;
    CustomerTitleBackButton commonEditLeftBtn;
    CustomerTitleSaveTextView commonEditRightBtn;
    GestureLockViewGroup lockView;
    TextView caption;
    CustomerMainTextView reDraw;

    /**
     * Starts as the stored pattern; in create, the first drawing replaces it and the confirmation
     * is compared against it.
     */
    private String oldPassword = "";
    private int step;
    private int style = 0;
    /**
     * Check attempts left; every check lowers it, whether it matches or not.
     */
    private int times = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_gesture_layout);
        ButterKnife.inject(this);
        initView();
        // getData must run first, because the style branches below depend on it.
        getData();
        oldPassword = Application.getAccountPreferences().getString("getsturPassword");
        if (style == CREATE_PASSWORD_STYLE) {
            step = CREATE_PASSWORD;
            commonEditTitle.setText("设置手势密码");
        }else if (style == MODIFY_PASSWORD_STYLE){
            step = CHECK_PASSWORD;
            commonEditTitle.setText("修改手势密码");
        }else if (style == CLEAR_PASSWORD_STYLE){
            commonEditTitle.setText("校验手势密码");
            step = CHECK_PASSWORD;
        }
        showInfo(step);
    }


    private void getData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle !=null){
            style = bundle.getInt("style");
        }
        // A missing or zero style falls back to create.
        if (style == 0){
            style = CREATE_PASSWORD_STYLE;
        }
    }

    /**
     * 设置结果
     * @param result
     */
    private void setResult(String result){
        switch (step) {
            case CREATE_PASSWORD:
                step = SURE_PASSWORD;
                showInfo(step);
                // Keeps the first drawing for the confirm step; in modify it replaces the stored
                // pattern that was just checked.
                oldPassword = result;
                break;
            case SURE_PASSWORD:
                 // The patterns are compared ignoring case.
                 if (!oldPassword.equalsIgnoreCase(result)) {
                     //不一致，错误状态
                     showInfo(SURE_PASSWORD_ERROR);
                     lockView.showError();
                 } else {
                     //成功
                     Application.getAccountPreferences().putString("getsturPassword",result);
                     alert("设置成功");
                     finish();
                 }
                break;
            case CHECK_PASSWORD:
                // For example, with times at 5 a wrong first attempt shows "还可以再输入4次".
                times--;
                if (!oldPassword.equalsIgnoreCase(result)) {
                    showInfo(CHECK_PASSWORD_ERROR);
                    lockView.showError();
                    //不一致，错误状态
                    //小于1次的时候，算是只输入5次吧。
                    if (times <= 0) {
                        //清除手势和退出登录
                        CspApplication.clearGestureAndLogout(this);
                    }
                } else {
                    // In modify, a match goes on to drawing a new pattern.
                    if (style == MODIFY_PASSWORD_STYLE) {
                        step = CREATE_PASSWORD;
                        showInfo(step);
                    }else if (style == CLEAR_PASSWORD_STYLE){
                        //成功
                        Application.getAccountPreferences().putString("getsturPassword","");
                        finish();
                    }
                }

                break;
        }
        //延迟重置手势视图
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (lockView != null) {
                    lockView.reset();
                }
            }
        }, 500);
    }

    private void initView() {
        commonEditRightBtn.setVisibility(View.INVISIBLE);
        commonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lockView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

            @Override
            public void onBlockSelected(int cId) {

            }

            @Override
            public void onBlockComplete(String result) {
                setResult(result);
            }
        });
        reDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 is CREATE_PASSWORD, so redraw restarts creation; the next drawing replaces
                // oldPassword.
                step = 1;
                showInfo(step);
            }
        });
    }

    private void showInfo(int type){
        // reDraw is hidden unless the new step is confirm or confirm error.
        reDraw.setVisibility(View.GONE);
        switch (type) {
            case CREATE_PASSWORD:
                setDefault();
                caption.setText("绘制解锁图案");
                break;
            case SURE_PASSWORD_ERROR:
                caption.setText("与上次绘制不一致，请重新绘制");
                reDraw.setVisibility(View.VISIBLE);
                setError();
                break;
            case SURE_PASSWORD:
                reDraw.setVisibility(View.VISIBLE);
                setDefault();
                caption.setText("请再次绘制解锁图案");
                break;
            case CHECK_PASSWORD:
                setDefault();
                caption.setText("请输入手势密码");
                break;
            case CHECK_PASSWORD_ERROR:
                caption.setText("密码不正确，还可以再输入" + times + "次");
                setError();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setError() {
        caption.setTextColor(Color.RED);
        // Shifts the caption 20 pixels left and back in 10 ms passes, five reversed repeats after
        // the first run, to shake it.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -20, 0, 0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(10);
        translateAnimation.setRepeatCount(5);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        caption.startAnimation(translateAnimation);
    }

    private void setDefault() {
        // Sets the theme colour again after an error turned the caption red.
        caption.setTextColor(ThemeManager.getInstance().getSecondaryListTitleTextColor());
    }


}
