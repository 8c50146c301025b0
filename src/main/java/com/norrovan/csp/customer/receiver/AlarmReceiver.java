package com.norrovan.csp.customer.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.norrovan.app.Application;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.entity.RemindAttribute;
import com.norrovan.csp.customer.ui.NotificationReceiverActivity;
import com.norrovan.csp.customer.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			String intentType = intent.getStringExtra("com.norrovan.csp.customer.intent.action.ALARM_TYPE");
			if ("com.norrovan.csp.customer.intent.action.ACTION_ALARM".equals(action)) {
				if ("com.norrovan.csp.customer.intent.action.ALARM_TODO".equals(intentType)) {
					// Runs before the account preferences and the data manager are read, because
					// every step below depends on them.
					CspApplication.ensureAppInitialized();
					RemindAttribute rmd = (RemindAttribute) intent
							.getSerializableExtra("remind_attribute");
					if (rmd != null) {
						// When no account preferences exist the owner check is skipped and the
						// reminder goes on. getUserId must hold a decimal long, since
						// Long.parseLong throws NumberFormatException otherwise.
						if (Application.getAccountPreferences() != null && rmd.ownerId != Long.parseLong(Application.getAccountPreferences().getUserId())) {
							// remind不是当前工作帐号的 不需要提示
							Log.d(AlarmReceiver.class.getSimpleName(),
									"remind todo is not current user's "
											+ rmd.ownerId
											+ "*"
											+ Application
													.getAccountPreferences()
													.getUserId());
							return ;
						}
						long id = rmd.id;
						Todo todo = Utils.getDataManager().getTodo(id);
						if (todo != null && "TODO".equalsIgnoreCase(todo.status)) {
							showReminder(context, rmd);
						}
					}
				}
			}
		}
	}

	/**
	 *  弹出提醒
	 * @param context
	 * @param rmd
	 */
	public static void showReminder(Context context, RemindAttribute rmd) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = "";
		// A remindTime of -1 leaves the content text empty. Any other value is rendered as
		// yyyy-MM-dd HH:mm in the default time zone, and a formatting failure also leaves the text
		// empty.
		if (rmd.remindTime != -1) {
			try {
				time = sdf.format(new Date(rmd.remindTime));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setWhen(System.currentTimeMillis()); 
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.push_bak));
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setSound(Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI
				.toString()));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(rmd.content);
		mBuilder.setContentText(time);
		mBuilder.setContentTitle(rmd.content);
		
		Intent its = new Intent(context, NotificationReceiverActivity.class);
		its.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		its.putExtra("NOTIFICATION_TYPE", "reminder");
		its.putExtra("remind_attribute", rmd);
		// Both the request code and the notification id are rmd.id narrowed to int, so each to-do
		// keeps its own PendingIntent and notification slot. A repeat alarm for the same to-do
		// replaces the earlier notification, and FLAG_UPDATE_CURRENT swaps in the new extras.
		PendingIntent pi = PendingIntent.getActivity(context, (int) rmd.id,
				its, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pi);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify((int) rmd.id, mBuilder.build());
		// Runs after notify; getAccountPreferences() is null-checked here, as in
		// onReceive.
		if (Application.getAccountPreferences() != null) {
			Application.getAccountPreferences().setLastNotificationTime(
					System.currentTimeMillis());
		}
	}

}
