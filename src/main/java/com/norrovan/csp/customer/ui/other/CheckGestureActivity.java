/*
 * Lock screen that asks for the saved gesture pattern before the user can continue. Each completed
 * pattern is compared with the stored one. A match disables the gesture lock, closes the screen
 * and calls onUnlocked on GestureOperation's listener. A mismatch uses up one of the remaining
 * tries and shows the error; after the last try the screen closes and onLocked is called. The back
 * key is turned into a no-op, so the screen can be left only through the pattern, by running out
 * of tries, or through the logout link.
 */
package com.norrovan.csp.customer.ui.other;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.logical.GestureOperation;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.view.CustomerWarningTextView;
import com.norrovan.csp.customer.view.GestureLockViewGroup;

/**
 * 手势密码验证页签
 */
public class CheckGestureActivity extends BaseActivity {

    ImageView head;
    CustomerWarningTextView caption;
    GestureLockViewGroup lockView;
    TextView gotoManagerGesture;
    /**
     * Tries remaining. Four wrong patterns end the check.
     */
    private int times = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_dialog_layout);
        ButterKnife.inject(this);
        initView();

    }

    private void initView() {
        ContactHeadOperation headOperation = new ContactHeadOperation(this);
        AccountPreferences accountPreferences = Application
                .getAccountPreferences();
        // The head image comes from the stored account picture and is not refreshed while this
        // screen is open.
        headOperation.displayHead(head, accountPreferences.getHeadPicture());

        lockView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

            @Override
            public void onBlockSelected(int cId) {

            }

            @Override
            public void onBlockComplete(String mPassword) {
                AccountPreferences accountPreferences = Application
                        .getAccountPreferences();
                String openGesture = accountPreferences.getString(
                        "getsturPassword");
                // equalsIgnoreCase returns false for a null argument, so if the stored value is
                // null every pattern counts as wrong.
                if (mPassword.equalsIgnoreCase(openGesture)) {
                    // The lock is disabled before finish and before the listener call, so the
                    // listener already sees the lock cleared.
                    GestureOperation.disableGestureLock();
                    finish();
                    if (GestureOperation.getInstance().getListener() != null) {
                        GestureOperation.getInstance().getListener().onUnlocked();
                    }
                } else {
                    // The decrement comes before showError, so the caption shows the tries that
                    // remain. After the first miss it shows 3. The fourth miss shows 0 and then
                    // closes the screen.
                    times--;
                    lockView.showError();
                    // The error state stays visible for 500 ms before the pattern resets. The null
                    // check skips the reset if the field has been cleared by then.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (lockView != null) {
                                lockView.reset();
                            }
                        }
                    }, 500L);
                    showError();
                    if (times <= 0) {
                        finish();
                        if (GestureOperation.getInstance().getListener() != null) {
                            GestureOperation.getInstance().getListener().onLocked();
                        }
                    }
                }
            }
        });

        gotoManagerGesture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lets the user leave the check without the pattern by clearing the gesture and
                // logging out.
                CspApplication.clearGestureAndLogout((Context) CheckGestureActivity.this);
            }
        });
    }

    private void showError() {
        caption.setText("\u5bc6\u7801\u4e0d\u6b63\u786e\uff0c\u8fd8\u53ef\u4ee5\u518d\u8f93\u5165" + times + "\u6b21");
        // Moves the caption 20 px to the left and back. With one run plus five reversed repeats of
        // 10 ms each, the whole shake lasts about 60 ms.
        Animation shakeAnimation = new TranslateAnimation(0, -20, 0, 0);
        shakeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // 动画时间ms
        shakeAnimation.setDuration(10);
        // 5次
        shakeAnimation.setRepeatCount(5);
        // 还原状态为初始状态
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        caption.startAnimation(shakeAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is rewritten to KEYCODE_UNKNOWN before super is called, so the default
            // back handling never sees it and back does not close this screen.
            keyCode = KeyEvent.KEYCODE_UNKNOWN;
        }
        return super.onKeyDown(keyCode, event);
    }
}
