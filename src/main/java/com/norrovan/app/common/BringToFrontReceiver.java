/*
 * When a broadcast arrives, brings this app's existing task to the front, or, if none of up to 100
 * running tasks has a top activity from this package, starts SplashActivity in a new task.
 */
package com.norrovan.app.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrovan.csp.customer.ui.SplashActivity;

import java.util.List;

public class BringToFrontReceiver extends BroadcastReceiver {

	public static final String ACTION_BRING_TO_FRONT = "com.norrovan.customer.action.BringToFront";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
        // Only the 100 most recent tasks are checked for this package.
        List<RunningTaskInfo> appTaskList = activityManager.getRunningTasks(100);  
        for (RunningTaskInfo task : appTaskList) {  
            if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                // 将本应用所在的任务栈移到前台
                activityManager.moveTaskToFront(task.id, 0);  
                // Returning here keeps the splash screen from also being launched.
                return;
            }  
        }
        
        Intent mainIntent = new Intent(context, SplashActivity.class);
        // A receiver's context is not an activity, so NEW_TASK is needed to start one from it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(mainIntent);
	}

}
