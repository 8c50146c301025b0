/*
 * Singleton registry of live activities, kept in a copy-on-write list in the order they were
 * added. It is used to finish all or some of them, read the first and last entries, test whether a
 * portal screen is present, and shut the app down. Activities add and remove themselves. Finishing
 * one here does not remove it from the list.
 */
package com.norrovan.csp.customer.ui;

import android.app.Activity;

import com.norrovan.csp.customer.ui.main.NewPortalActivity;

import io.rong.imkit.RongIM;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity管理类
 */
public class ActivityManger {

    private static ActivityManger ins = null;
    /**
     * Copy-on-write lists iterate over a snapshot, so a removal during one of the loops below does
     * not disturb it.
     */
    private final CopyOnWriteArrayList<Activity> activityList = new CopyOnWriteArrayList<Activity>();

    private ActivityManger() {
    }

    public static ActivityManger getInstance() {
        if (ins == null) {
            ins = new ActivityManger();
        }
        return ins;
    }

    /**
     * An activity already in the list is not added again, so each appears at most once.
     */
    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 关闭所有的Activity
     */
    public void closeAllActivity() {
        for (Activity a : activityList) {
            a.finish();
        }
    }

    /**
     * 关闭所有的Activity
     * param StartedActivity 除去的指定Activity
     */
    public void closeAllActivity(BaseActivity startedActivity) {
        // Compared by identity, so exactly that instance stays open.
        for (Activity a : activityList) {
            if(a != startedActivity){
                a.finish();
            }
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    private void close() {
        for (Activity a : activityList) {
            if (a != null) {
                a.finish();
            }
        }
    }

    /**
     * Finishes every listed activity, disconnects the RongIM client when one exists, and then ends
     * the process with status 0.
     */
    public void exit() {
        close();
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect(false);
        }
        System.exit(0);
    }

    /**
     * Returns the live list itself, so callers see later changes and can change it.
     */
    public List<Activity> getActivityList() {
        return activityList;
    }

    /**
     * 返回当前栈顶的Activity
     */
    public Activity stackTopActivity() {
        // Treats the most recently added entry as the top; for example, a list [A, B, C] gives C.
        // Returns null when the list is empty.
        return (activityList.size() == 0 ? null : activityList.get(activityList.size() - 1));
    }

    /**
     * 返回当前栈底的Activity
     */
    public Activity stackBottomActivity() {
        // The earliest added entry, or null when the list is empty.
        return (activityList.size() == 0 ? null : activityList.get(0));
    }

    /**
     * 查看堆栈中是否存在NewPortalActivity
     * @return boolean
     */
    public boolean containNewPortalActivity(){
        for (Activity a : activityList) {
            if(a instanceof NewPortalActivity){
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭堆栈中的其他Activity
     */
    public void closeOtherActivity(){
        // Every activity that is not a portal screen is finished. All portal instances stay open.
        for (Activity a : activityList) {
            if(a!=null && !(a instanceof NewPortalActivity)){
                a.finish();
            }
        }
    }
}
