/*
 * Keeps the gesture-lock state in account preferences. "appInBack" and "getsturPasswordTime"
 * record when the app went to the background, "getsturPassword" holds the gesture password, and
 * "needShowGesturePassword" marks a pending check. onAppBackground or markAppInBackground stamp
 * the time. onAppForeground turns a long enough absence into a pending lock and, unless a gesture
 * screen is already showing, starts CheckGestureActivity on the main thread. disableGestureLock
 * and clearGesturePassword reset the pending flag.
 */
package com.norrovan.csp.customer.logical;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.ui.other.CheckGestureActivity;
import com.norrovan.csp.customer.ui.other.CreateGestureActivity;
import com.norrovan.csp.customer.ui.other.GestureManagerActivity;
import com.norrovan.csp.customer.utils.Utils;

import java.util.List;

public class GestureOperation {

    private LockPatternListener listener;

    public LockPatternListener getListener() {
        return listener;
    }

    public void setListener(LockPatternListener listener) {
        this.listener = listener;
    }

    private static GestureOperation instance;

    public static GestureOperation getInstance() {
        if (instance == null) {
            instance = new GestureOperation();
        }

        return instance;
    }

    /**
     * Unlike checkGestureIfNeeded, this also returns false on GestureManagerActivity, and it only
     * reports without launching anything.
     */
    public boolean shouldShowGesture(Context context) {
        if (!(context instanceof CheckGestureActivity) &&
            !(context instanceof CreateGestureActivity) &&
            !(context instanceof GestureManagerActivity) &&
            Application.getAccountPreferences().getBoolean("needShowGesturePassword")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @annotation 自动锁屏逻辑
     */
    public static void lockIfPasswordSet() {

        // Sets the pending flag whenever any non-empty password is stored, regardless of how long
        // the app was in the background.
        String password = Application.getAccountPreferences().getString("getsturPassword");
        if (!TextUtils.isEmpty(password)) {
            enableGestureLock();
        }
    }

    /**
     * @param context
     * @annotation 打开验证手势密码界面
     */
    private static void launchCheckGesture(final Context context) {
        // Posting to the main looper lets this method be called from any thread. Starting from the
        // application context requires FLAG_ACTIVITY_NEW_TASK, and REORDER_TO_FRONT brings an
        // existing check screen forward instead of stacking another one.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(context.getApplicationContext(), CheckGestureActivity.class);
                context.getApplicationContext().startActivity(intent);
            }
        });
    }

    /**
     * @annotation 验证是否应该手势加锁
     */
    private static void lockIfTimedOut() {
        // Locks only when all of these hold: the app was marked as backgrounded, a password
        // exists, a positive time was recorded, and at least 120000 ms have passed. Leaving at t
        // and returning at t+90000 keeps the app open, while returning at t+130000 locks it.
        if (Application.getAccountPreferences().getBoolean("appInBack")) {
            long timeInBack = Utils.parseLong(Application.getAccountPreferences().getString("getsturPasswordTime"));
            String password = Application.getAccountPreferences().getString("getsturPassword");
            // 在后台超过120秒才加锁
            if (System.currentTimeMillis() - timeInBack >= 120000L && !TextUtils.isEmpty(password) && timeInBack > 0) {
                enableGestureLock();
            }
        }
    }

    private static void checkGestureIfNeeded(Context context) {
        if (!(context instanceof CheckGestureActivity) &&
            !(context instanceof CreateGestureActivity) &&
            Application.getAccountPreferences().getBoolean("needShowGesturePassword")) {
            launchCheckGesture(context);
        }
    }

    private static void recordBackgroundTime() {
        Application.getAccountPreferences().putString("getsturPasswordTime", System.currentTimeMillis() + "");
    }

    public static void disableGestureLock() {
        Application.getAccountPreferences().putString("getsturPasswordTime", System.currentTimeMillis() + "0");
        Application.getAccountPreferences().putBoolean("needShowGesturePassword", false);
    }

    /**
     * The password is emptied first, so lockIfPasswordSet and lockIfTimedOut no longer set the
     * flag; then any pending lock is cleared.
     */
    public static void clearGesturePassword() {
        Application.getAccountPreferences().putString("getsturPassword", "");
        disableGestureLock();
    }

    private static void enableGestureLock() {
        Application.getAccountPreferences().putBoolean("needShowGesturePassword", true);
    }

    /**
     * @param context
     * @annotation 应用进入前台
     */
    public static void onAppForeground(Context context) {

        // ensure application has been initialized
        CspApplication.ensureAppInitialized();

        // The order matters. lockIfTimedOut reads appInBack before it is reset below, and the
        // launch check then sees any flag that lockIfTimedOut just set.
        lockIfTimedOut();

        checkGestureIfNeeded(context);

        Application.getAccountPreferences().putBoolean("appInBack", false);
    }

    /**
     * @param context
     * @annotation 应用进入后台
     */
    public static void onAppBackground(Context context) {
        // If a foreground process of this package is still found, appInBack is cleared and no
        // background time is stored, so the timeout clock does not start.
        if (!isAppInForeground(context)) {
            Application.getAccountPreferences().putBoolean("appInBack", true);
            recordBackgroundTime();
        } else {
            Application.getAccountPreferences().putBoolean("appInBack", false);
        }
    }

    /**
     * @annotation 标注应用进入后台标志位
     */
    public static void markAppInBackground() {
        // Does the same as the background branch of onAppBackground, without the process check.
        Application.getAccountPreferences().putBoolean("appInBack", true);
        recordBackgroundTime();
    }

    /**
     * @param context
     * @return boolean
     * @annotation 判断应用是否在前台
     */
    private static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = context.getPackageName();

        // A null process list counts as not in the foreground. Otherwise only a process named
        // after the package with IMPORTANCE_FOREGROUND counts as in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public interface LockPatternListener {

        void onLocked();

        void onUnlocked();
    }
}
