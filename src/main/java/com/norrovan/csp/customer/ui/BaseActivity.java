/*
 * Base class for the app's screens. It ties each activity's lifecycle to the shared ActivityManger
 * list, the ThemeManager listener set and the gesture lock. It also offers helpers for toasts, the
 * soft keyboard, network checks, starting activities and quitting. onDestroy undoes onCreate's
 * registrations in reverse order, so subclasses that override these methods must call super.
 */
package com.norrovan.csp.customer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norrovan.core.MessageQueue;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.GestureOperation;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.IThemeChange;
import com.norrovan.csp.themes.ThemeManager;

/**
 * 界面基类：登记到 ActivityManger，观察主题更改，并提供提示、输入法、跳转等常用操作
 */
public class BaseActivity extends Activity implements IThemeChange {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the removals in onDestroy; without them, the manager
        // and the theme listener set would keep references to finished activities.
        ActivityManger.getInstance().addActivity(this);
        ThemeManager.getInstance().addThemeChangeListener(this);
    }

    /** 回到前台时按手势密码的设置决定是否加锁 */
    @Override
    protected void onResume() {
        super.onResume();
        // Every screen reports foreground on resume and background on stop, so the gesture logic
        // sees each screen switch as a pair of calls.
        GestureOperation.onAppForeground(this);
    }

    @Override
    protected void onStop() {
        GestureOperation.onAppBackground(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removal happens before super.onDestroy, in the reverse order of onCreate.
        ThemeManager.getInstance().removeThemeChangeListener(this);
        ActivityManger.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 主题更改时回调；子类重写以刷新自己的颜色和图片
     */
    @Override
    public void onThemeChange() {
    }

    /** 短提示 */
    public void alert(String msg) {
        Utils.showToast(this, msg);
    }

    /** 隐藏软键盘 */
    public void setSoftInputHidden() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 让输入框获得焦点并弹出软键盘 */
    public void showInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request; it does nothing useful if requestFocus could not focus
        // the view.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public boolean isNetWorkOk() {
        return Utils.isNetworkAvailable(this);
    }

    public boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startForresultActivity(int requestCode, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /** 关闭界面时的淡出动画，在 finish 之后调用 */
    public void alphaOut() {
        // overridePendingTransition applies to the transition that was just requested, which is
        // why it must follow finish.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /** 取消尚未完成的网络请求 */
    public void cancelMessages() {
        // No argument ties this call to the current activity, so it is not limited to the
        // activity's own requests.
        MessageQueue.sharedInstance().cancelMessages();
    }

    /** 关闭所有界面并退出程序 */
    public void closeApp() {
        // Quitting goes through ActivityManger, the same list that onCreate and onDestroy
        // maintain.
        ActivityManger.getInstance().exit();
    }
}
