/*
 * Turns push broadcasts into stored history and notifications. Only action 10001 is handled: its
 * bytes are parsed as a JSON Payload, and if the app version meets the payload's minimum, the
 * message is saved as a PushHistory row, its title kept in account preferences, an EventBus event
 * posted and a notification shown that opens the push history screen. Separately, static helpers
 * open or clear a title and url kept in the "Database" shared preferences.
 */
package com.norrovan.csp.customer.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Payload;
import com.norrovan.csp.customer.data.PushHistory;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.ui.H5WebviewActivity;
import com.norrovan.csp.customer.ui.other.PushMessageHistoryActivity;
import com.norrovan.csp.customer.utils.Utils;

import de.greenrobot.event.EventBus;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Clears every key in the "Database" file, including the title and url that launchPendingPage
	 * reads.
	 */
	public static void clearPreferences(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("Database", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear().commit();
	}
	
	/**
	 * Does nothing unless a non-empty url is stored.
	 */
	public static void launchPendingPage(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("Database", Context.MODE_PRIVATE);
		String title = preferences.getString("title", "");
		String url = preferences.getString("url", "");
		if (!TextUtils.isEmpty(url)) {
			startWebPage(context, title, url);
		}
	}

	/**
	 * The activity is started from the application context, which is not an activity, so
	 * FLAG_ACTIVITY_NEW_TASK is needed; REORDER_TO_FRONT brings an existing web view instance
	 * forward instead of stacking another.
	 */
	private static void startWebPage(Context context, String title, String url) {
    	Intent mIntent = new Intent();
		mIntent.setClass(context.getApplicationContext(), H5WebviewActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		mIntent.putExtra("page_title", title);
		mIntent.putExtra("page_url", url);
		context.getApplicationContext().startActivity(mIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Log.d("Getui PushReceiver", "onReceive() action=" + bundle.getInt("action"));

			// A bundle without an action key reads as 0 and falls through, like every code other
			// than 10001.
			switch (bundle.getInt("action")) {
			// payload message delivered by the push service
			case 10001:
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					// Decoded with the platform default charset rather than a fixed one.
					String data = new String(payload, Charset.defaultCharset());
					Log.d("Getui PushReceiver", "Got Payload:" + data);
					Payload pay = JSONExtension.parseObject(data, Payload.class);

					String version = Utils.getVersionName(context);
					if (pay != null) {
						// The message passes when minVersion is empty or compareVersion ranks the
						// app version equal or higher; otherwise, as with a null parse result,
						// nothing is stored, posted or shown.
						if (TextUtils.isEmpty(pay.minVersion)
								|| Utils.compareVersion(version, pay.minVersion) >= 0) {
							PushHistory history = new PushHistory();
							// One timestamp is both the history id and the payload date, and the
							// date is set before serializing so the stored JSON includes it.
							history.id = System.currentTimeMillis();
							pay.date = history.id;
							history.data = JSONExtension.toJSONString(pay);
							history.payload = pay;

							// A failed insert is only printed; the title, event and notification
							// still follow.
							try {
								Utils.getDbHelper().getPushHistoryDao().create(history);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (!TextUtils.isEmpty(pay.title)) {
								Application.getAccountPreferences().putString(
										"push_message_title_key", pay.title, true);
							}

							Event event = new Event("Event.geTuiNewPushMessage");
							EventBus.getDefault().post(event);
							
							showNotification(context, history);
						}
					}
				}
				break;
			}
		}
	}

	private void showNotification(Context context, PushHistory history) {
		int smallIconId = R.drawable.notification_small_icon;
		int largeIconId = R.drawable.push_bak;
		
		// The notification text is the receive time in this pattern, not the message body.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		String title = "";
		String content = "";
		long when = 0;
		
		title = history.payload.title;
		when = history.payload.date;
		
		try {
			content = format.format(new Date(when));
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		
		Resources res = context.getResources();
		Bitmap largeIcon = BitmapFactory.decodeResource(res, largeIconId);
		builder.setLargeIcon(largeIcon);
		
		builder.setSmallIcon(smallIconId);
		builder.setSound(Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
		builder.setAutoCancel(true);
		builder.setTicker(title);
		builder.setContentText(content);
		builder.setContentTitle(title);
		Intent intent = new Intent(context, PushMessageHistoryActivity.class);
		Bundle extras = new Bundle();
		extras.putBoolean("fromPush", true);
		intent.putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("NOTIFICATION_TYPE", "reminder");
		// The receive time cut to int serves as request code and notification id, so messages
		// usually get separate notifications; a repeated value replaces the older one and
		// FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)when, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		manager.notify((int) when, notification);
	}
}
