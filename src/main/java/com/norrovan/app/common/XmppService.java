/*
 * Keeps a native messaging platform (CspPlatform) logged in for the current account and turns what
 * it pushes into EventBus events or system notifications. onCreate builds the platform, loads
 * three shared components, subscribes to three notification types and creates XmppHelper; start
 * commands then ask XmppHelper to log in or out. The platform answers through CallbackListener:
 * login results go to onLogin, which updates the shared login state and schedules a presence
 * registration, and push messages go to onPushMessageReceived, which pulls out the JSON body for
 * notifyNewMsg. notifyNewMsg turns the body into a typed PushItem and passes it to a per-type
 * handler, which chooses between an in-app event and a notification by comparing the item's
 * organization with the current one and checking whether the app is in the foreground. Each start
 * command also starts a thread that polls foreground state once a second and records a login
 * whenever the app comes back to the front.
 */
package com.norrovan.app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Xml;

import com.norrovan.app.Application;
import com.norrovan.app.services.LoginService;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Push.PushAccountStopItem;
import com.norrovan.csp.customer.data.Push.PushCommentAtItem;
import com.norrovan.csp.customer.data.Push.PushCommentItem;
import com.norrovan.csp.customer.data.Push.PushCommentReplyItem;
import com.norrovan.csp.customer.data.Push.PushCustomerCancelShareItem;
import com.norrovan.csp.customer.data.Push.PushCustomerShareItem;
import com.norrovan.csp.customer.data.Push.PushCustomerTransferItem;
import com.norrovan.csp.customer.data.Push.PushItem;
import com.norrovan.csp.customer.data.Push.PushItemFactory;
import com.norrovan.csp.customer.data.Push.PushPermissionsChangeItem;
import com.norrovan.csp.customer.data.Push.PushSystemItem;
import com.norrovan.csp.customer.data.Push.PushWorkRecordAtItem;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.LogoutOperation;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.RecordLoginModel;
import com.norrovan.csp.customer.receiver.BootCompleteReceiver;
import com.norrovan.csp.customer.service.AddressBookSyncService;
import com.norrovan.csp.customer.ui.ActivityManger;
import com.norrovan.csp.customer.ui.EntranceActivity;
import com.norrovan.csp.customer.ui.NotificationReceiverActivity;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;
import com.norrovan.csp.customer.ui.other.RecordDetailActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Long-running service that owns the CspPlatform instance, tracks login state both per instance
 * and in static fields readable without a binding, and holds the throttle and foreground-polling
 * state used by the push path.
 */
public class XmppService extends Service {
	private static final String TAG = "XmppService";
	/**
	 * Created in registerComs during onCreate and shared with XmppHelper; every configuration
	 * command, component load, subscription and presence command goes through it, and onDestroy
	 * uninitializes it.
	 */
	private CspPlatform cspPlatform;
	/**
	 * Handed to InitializeFrame so the platform can report login results and push messages back
	 * into this service.
	 */
	private CallbackListener uiListener = new CallbackListener();
	/**
	 * The three actions are the only ones onStartCommand acts on; any other non-null action is
	 * ignored.
	 */
	public static final String ACTION_LOGIN = "com.norrovan.customer.xmppservice.LOGIN";
	public static final String ACTION_FORCE_LOGIN = "com.norrovan.customer.xmppservice.FORCE_LOGIN";
	public static final String ACTION_LOGOUT = "com.norrovan.customer.xmppservice.LOGOUT";
	/**
	 * Instance copy of the login state; setLoginState keeps it and the static mloginState in step,
	 * and xmppLogin reads it to skip a login when one already succeeded.
	 */
	private STATE loginState;
	/**
	 * Main-looper handler created lazily by the first start command; userKidked posts the logout
	 * through it.
	 */
	private Handler handler;

	/**
	 * Created in onCreate and used by the foreground poller to record a login each time the app
	 * returns to the front.
	 */
	private RecordLoginModel recordLoginModel;

	/**
	 * Static so it can be read and written through the static accessors without a reference to the
	 * running service.
	 */
	private static int waitingCount = 0;
	static final int MAX_WAITING_COUNT = 5;
	public static final int Notification_ID_BASE = 110;
	/**
	 * Incremented for every push that reaches notifyNewMsg while logged in, including pushes later
	 * dropped by the one-second throttle.
	 */
	public static int pushMsgCount = 0;
	/**
	 * Set true after a successful login result and false after any error code or parse failure in
	 * onLogin.
	 */
	static boolean isLogin = false;
	static boolean isKickOff = false;

	/**
	 * Starts as foreground, so a poll that finds the app already in front right after start does
	 * not count as a return to the front.
	 */
	private int appStatus = APP_STATUS_FOREGROUND;
	private static int APP_STATUS_FOREGROUND = 1;
	private static int APP_STATUS_NOT_FOREGROUND = 2;
	/**
	 * packageName and activityManager are filled in by runCheckForeground before its thread
	 * starts, and isAppOnForeground reads them on that thread.
	 */
	private String packageName;
	private ActivityManager activityManager;
	/**
	 * Loop condition of the foreground poller: each start command sets it, and logout clears it so
	 * the poll thread ends after its current sleep.
	 */
	private boolean isRun = false;
	/**
	 * Volatile so the poll thread sees increments made on the thread that handles start commands;
	 * a thread keeps running only while its captured generation still equals this value.
	 */
	private volatile int checkGeneration = 0;

	/**
	 * Registered in onCreate for the BringToFront action that customer-transfer notifications for
	 * the current organization broadcast, and unregistered in onDestroy.
	 */
	private BringToFrontReceiver bringToFrontReceiver;

	/**
	 * setLoginState reacts only to KICKED, xmppLogin returns early only on LOGIN_OK, and onLogin
	 * avoids replacing LOGOUT with LOGIN_FAILED.
	 */
	public static enum STATE {
		LOGIN_OK, LOGIN_FAILED, LOGIN_WAITING, NOT_INIT, LOGOUT, KICKED
	}

	/**
	 * Instance wrapper so callers holding the service can set the shared static counter.
	 */
	public void setWaitingCount(int count) {
		setWaitingCountValue(count);
	}

	public static void setWaitingCountValue(int waitingCount) {
		XmppService.waitingCount = waitingCount;
	}

	public static int getWaitingCount() {
		return XmppService.waitingCount;
	}

	/**
	 * Static mirror of the current login state for code that has no reference to the service;
	 * written only through setLoginStateValue.
	 */
	public static STATE mloginState;

	// 设置状态
	public static void setLoginStateValue(STATE loginState) {
		// Writes the static field only; setLoginState calls this so the instance and static copies
		// match.
		XmppService.mloginState = loginState;
	}

	/**
	 * The order matters: registerComs must run before XmppHelper.getInstance because it is what
	 * creates the cspPlatform passed in.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// EventBus of this package requires a subscriber to have at least one public onEvent
		// method, which is what the empty onEvent below provides.
		EventBus.getDefault().register(this);
		recordLoginModel = new RecordLoginModel(this);
		registerComs();
		bringToFrontReceiver=new BringToFrontReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norrovan.customer.action.BringToFront");
		// The action registered here is the one sent by the broadcast PendingIntent in
		// generateCustomerTransferNotificationForCurrentOrg.
		registerReceiver(bringToFrontReceiver, intentFilter);
		// If InitializeFrame failed in registerComs, the helper still receives a platform object,
		// but one with no components loaded and no subscriptions.
		xmppHelper = XmppHelper.getInstance(getBaseContext(), cspPlatform,
				XmppService.this);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Tears down the native frame first so no more callbacks arrive through uiListener while
		// the service shuts down.
		cspPlatform.UninitializeFrame();
		EventBus.getDefault().unregister(this);
		// The filter listens for ACTION_USER_PRESENT at the highest priority and hands it to a new
		// BootCompleteReceiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(new BootCompleteReceiver(), filter);
		super.onDestroy();
		unregisterReceiver(bringToFrontReceiver);
	}

	/**
	 * Every call sets isRun and starts a new foreground poller; the intent then picks normal
	 * login, forced login or logout, and an intent with no action forces a login.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		isRun = true;
		try {
			// Each start command spins up a new single-thread executor; a thread from an earlier
			// start stops at its next tick.
			runCheckForeground();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created once and reused; userKidked needs it, so it must exist before a kick result can
		// arrive.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// A null intent, as Android delivers when it restarts a sticky service, and an intent
		// without an action both lead to a forced relogin.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				Log.i(TAG, "onStartCommand" + action);
				switch (action) {
				// login normal
				case ACTION_LOGIN:
					login(false);
					break;

				// login & force relogin.
				case ACTION_FORCE_LOGIN:
					login(true);
					break;

				case ACTION_LOGOUT:
					logout();
					break;
				}
			} else {
				login(true);
			}
		} else {
			login(true);
		}

		// The return value comes from the base Service implementation, which also calls onStart
		// below.
		return super.onStartCommand(intent, 2, startId);
	}

	/**
	 * Caches the activity manager and package name, bumps the generation counter and starts one
	 * polling task on a new single-thread executor.
	 */
	private void runCheckForeground() {
		activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		packageName = this.getPackageName();
		// Example: the first start sets the counter to 1 and its thread polls; a second start sets
		// it to 2, so thread 1 sees 1 != 2 after its next sleep and leaves, and only thread 2 goes
		// on polling.
		final int generation = ++checkGeneration;
		ExecutorService checkExecutor = Executors.newSingleThreadExecutor();
		checkExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					while (isRun && generation == checkGeneration) {
						// Polls once a second; the loop ends when isRun is cleared, a newer
						// thread is started or the sleep is interrupted.
						Thread.sleep(1000);
						// Checked again after the sleep so a thread replaced during the sleep does
						// not act on one more tick.
						if (generation != checkGeneration) {
							break;
						}
						// Records a login and asks for an address-book sync only on the change
						// from not foreground to foreground; with polls background, background,
						// foreground, foreground that happens once, on the third poll.
						if (isAppOnForeground()) {
							if (appStatus != APP_STATUS_FOREGROUND) {
								recordLoginModel.recordLogin();
								AddressBookSyncService.getInstance().requestSync();
							}
							appStatus = APP_STATUS_FOREGROUND;

						} else {
							appStatus = APP_STATUS_NOT_FOREGROUND;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// shutdown accepts no further tasks but lets the running loop continue; the executor's
		// thread ends once the loop returns.
		checkExecutor.shutdown();
	}

	/**
	 * True only when a process whose name equals the package name reports IMPORTANCE_FOREGROUND; a
	 * null process list counts as not in the foreground.
	 */
	private boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reached through super.onStartCommand at the end of onStartCommand and only forwards to the
	 * base class.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Created in onCreate and used by xmppLogin and logout to carry out the actual login and
	 * logout.
	 */
	XmppHelper xmppHelper;

	/**
	 * Lets components in the same process that bind to the service call it directly.
	 */
	public class LocalBinder extends Binder {
		public XmppService getService() {
			return XmppService.this;
		}
	}

	/**
	 * One binder per service instance, returned to every client that binds.
	 */
	private IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	/**
	 * Updates both copies of the login state; a KICKED state also posts Event.Quit.ImKicked and
	 * schedules the logout on the main thread.
	 */
	public void setLoginState(STATE state) {
		this.loginState = state;
		setLoginStateValue(state);
		// Tests the field just written, so only the KICKED transition triggers the quit event and
		// the logout.
		if (loginState == STATE.KICKED) {
			Event customevent = new Event();
			customevent.setName("Event.Quit.ImKicked");
			EventBus.getDefault().post(customevent);
			userKidked();
		}
	}

	public STATE getLoginState() {
		return this.loginState;
	}

	/**
	 * Provide service for register
	 */
	public void registerComs() {
		cspPlatform = new CspPlatform();

		if (cspPlatform.InitializeFrame(uiListener) == 0) {
			// getDir gives an app-private directory, which LoadSharedCom uses to look up the
			// component libraries.
			File comDir = getDir("", Context.MODE_PRIVATE);

			// The logging configuration is one XML string; the log file goes under external
			// storage when it is mounted, otherwise under a relative path.
			String configStr = "<platform><enableLog>1</enableLog><logPath>";
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				configStr = configStr
						+ Environment.getExternalStorageDirectory()
						+ "/norrovan/customer/imlog/im.log";
			} else {
				configStr = configStr
						+ "Device/norrovan/customer/imlog/im.log";
			}

			configStr = configStr
					+ "</logPath><logLevel>3</logLevel><logMaxSizeKB>5000</logMaxSizeKB><logBackupCount>1</logBackupCount></platform>";

			// The configuration command is sent before the components are loaded.
			cspPlatform.ExecuteCommand(
					"{F4479676-2616-4AD6-94D2-D9086EC6D5F9}", 1, configStr);
			cspPlatform.LoadSharedCom(comDir, "libCspRegisterCom");
			cspPlatform.LoadSharedCom(comDir, "libCspMessageCom");
			cspPlatform.LoadSharedCom(comDir, "libCspGroupCom");

			// The component ids and notify types subscribed here are the same ones
			// CallbackListener checks; a new subscription needs a matching case there or its
			// callbacks are ignored.
			cspPlatform.SubNotify("{05F0ECD5-CAD9-43BC-A80E-71697487EA98}",
					4096);
			cspPlatform.SubNotify("{05F0ECD5-CAD9-43BC-A80E-71697487EA98}",
					4097);
			cspPlatform.SubNotify("{8707C1E3-1768-4FA4-9686-E40DE6C85072}",
					4098);

		}
	}

	/**
	 * Time of the last push that passed the throttle in notifyNewMsg; starts at 0, so the first
	 * push always passes.
	 */
	long lastNotifyTime;

	/*
	 * Login
	 */
	public synchronized void login(boolean forceRelogin) {
		xmppLogin(forceRelogin);
		Log.i(TAG, "xmpp service login " + forceRelogin);
	}

	/*
	 * LogOut
	 */
	public synchronized void logout() {
		Log.i(TAG, "xmpp sercice logout");
		isRun = false;
		xmppHelper.logout();
	}

	/*
	 * Xmpp Login, invoke by public login
	 */
	public synchronized void xmppLogin(boolean forceRelogin) {
		if (loginState == STATE.LOGIN_OK) {
			Log.i(TAG, "xmpp is alerdy login");
			return;
		}

		int loginOption;
		if (forceRelogin) {
			loginOption = 1;
		} else {
			loginOption = 0;
		}

		// Ensures the application is initialized before the account preferences below are read.
		CspApplication.ensureAppInitialized();
		if (Utils.isNotEmpty(Application.getAccountPreferences().getLoginCredential())) {
			if (Application.getAccountPreferences().getAccountType()
					.equalsIgnoreCase("demo")) {
				Log.v("zhangsan", "demo no need im");
			} else {
				// XmppHelper starts the login; the result comes back later through
				// CallbackListener into onLogin.
				xmppHelper.login(loginOption);
			}
		}
	}

	/*
	 * Xmpp Login Callback
	 */
	private String onLogin(String message) {
		Log.i(TAG, message);
		XmlPullParserFactory factory;
		String servertime = "";

		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// Namespace processing is turned on so getName returns local tag names.
			parser.setFeature(
					"http://xmlpull.org/v1/doc/features.html#process-namespaces",
					true);
			parser.setInput(new StringReader(message));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("error-code".equals(name)) {
						int errCode = Integer.parseInt(parser.nextText());
						if (errCode != 0) {
							isLogin = false;
							// Code 19 marks the session as kicked; code 16 leaves the state
							// unchanged; any other non-zero code marks the login as failed unless
							// the state is LOGOUT, so a logout's result is not reported as a
							// failure.
							if (errCode == 19) // kick_off
							{
								setLoginState(STATE.KICKED);
							} else if (errCode == 16)
							{

							} else {
								Log.d(TAG, "logout or login failed notify!");
								if (loginState != STATE.LOGOUT) {
									Log.d(TAG, "switch state to login_failed!");
									setLoginState(STATE.LOGIN_FAILED);
								}
							}

							// Returning here skips the success path below, so no success event and
							// no presence registration follow an error code.
							return "";
						}
					} else if ("bid".equals(name)) {
						// The bid text is read and discarded; nextText also moves the parser past
						// the element.
						parser.nextText();
						break;
					} else if ("presence".equals(name)) {

						break;
					} else if ("servertime".equals(name)) {
						// Only the last servertime element seen is returned.
						servertime = parser.nextText();
						if (servertime.length() > 1) {
						}
					}

					break;
				case XmlPullParser.END_TAG:
					break;

				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			isLogin = false;
			setLoginState(STATE.LOGIN_FAILED);
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			isLogin = false;
			setLoginState(STATE.LOGIN_FAILED);
			return "";
		}
		// The state is set before isLogin and before the success event is posted.
		setLoginState(STATE.LOGIN_OK);
		isLogin = true;

		Event customevent = new Event();
		customevent.setName("Event.xmppLoginSuccess");
		customevent.setType(101);
		EventBus.getDefault().post(customevent);
		Log.i(TAG, "Xmpp Service Login OK!");
		// present only schedules the presence registration three seconds later; it does not wait
		// for it.
		present();
		return servertime;
	}

	/**
	 * Takes the text of the msg_body element (the last one if several) and passes it to
	 * notifyNewMsg; a message with no body or an empty body produces nothing.
	 */
	private void onPushMessageReceived(String message) {
		String msgBody = "";
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setFeature(
					"http://xmlpull.org/v1/doc/features.html#process-namespaces",
					true);
			parser.setInput(new StringReader(message));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("from_bid".equals(name)) {
						parser.nextText();
					} else if ("msg_time".equals(name)) {
					} else if ("msg_body".equals(name)) {
						msgBody = parser.nextText();
						ObjectMapper mapper=new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					}
					break;
				case XmlPullParser.END_TAG:
					break;

				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after the catch blocks, so a body read before a later parse error is still
		// delivered.
		if (Utils.isNotEmpty(msgBody)) {
			notifyNewMsg(msgBody);
		}
	}

	/**
	 * Empty handler that only satisfies EventBus registration in onCreate.
	 */
	public void onEvent(Event event) {
	}

	/**
	 * Drops pushes unless LOGIN_OK, counts the rest, and lets through at most one per second
	 * measured from the last push that passed. Example: a push passes at 10,000 ms; one at 10,400
	 * ms is counted and dropped; one at 11,000 ms passes and moves the window.
	 */
	private void notifyNewMsg(String message) {
		if (getLoginState() != STATE.LOGIN_OK) {
			return;
		}
		try {
			pushMsgCount++;
			if (System.currentTimeMillis() - lastNotifyTime >= 1000) {

				// The timestamp moves before parsing, so an empty or unparseable body still uses
				// up the one-second window.
				lastNotifyTime = System.currentTimeMillis();
				if (message != null && message.length() > 0) {
					// A null result from the factory means the body is ignored apart from the
					// count and the timestamp.
					PushItem pushItem = PushItemFactory.fromJson(message);
					if (pushItem != null) {

						// Posted for every parsed item before dispatch, including types whose
						// handler does nothing or that match no branch below.
						Event customevent = new Event();
						customevent.setName("Event.imPushIncoming");
						EventBus.getDefault().post(customevent);

						// Types are tested in this order and the first matching branch handles the
						// item.
						if (pushItem instanceof PushCommentItem) {
							PushCommentItem commentItem = (PushCommentItem) pushItem;
							notifyNewWorkRecordCommentMessage(commentItem);
						} else if (pushItem instanceof PushPermissionsChangeItem) {
							PushPermissionsChangeItem permissionsChangeItem = (PushPermissionsChangeItem) pushItem;
							notifyNewPermissionsChangeMessage(permissionsChangeItem);
						} else if (pushItem instanceof PushCustomerTransferItem) {
							PushCustomerTransferItem customerTransferItem = (PushCustomerTransferItem) pushItem;
							notifyNewCustomerTransferMessage(customerTransferItem);
						} else if (pushItem instanceof PushAccountStopItem) {
							PushAccountStopItem accountStopItem = (PushAccountStopItem) pushItem;
							notifyNewAccountStopMessage(accountStopItem);
						} else if (pushItem instanceof PushSystemItem) {
							PushSystemItem systemItem = (PushSystemItem) pushItem;
							notifyNewSystemMessage(systemItem);
						} else if (pushItem instanceof PushWorkRecordAtItem) {
							PushWorkRecordAtItem pushWorkRecordAtItem = (PushWorkRecordAtItem) pushItem;
							notifyNewWorkRecordAtMessage(pushWorkRecordAtItem);
						} else if (pushItem instanceof PushCustomerShareItem) {
							PushCustomerShareItem customerShareItem = (PushCustomerShareItem) pushItem;
							notifyNewCustomerShareMessage(customerShareItem);
						} else if (pushItem instanceof PushCustomerCancelShareItem) {
							PushCustomerCancelShareItem customerCancelShareItem = (PushCustomerCancelShareItem) pushItem;
							notifyNewCustomerCancelShareMessage(customerCancelShareItem);
						} else if (pushItem instanceof PushCommentAtItem) {
							PushCommentAtItem commentAtItem = (PushCommentAtItem) pushItem;
							notifyNewWorkRecordCommentAtMessage(commentAtItem);
						}else if (pushItem instanceof PushCommentReplyItem) {
							PushCommentReplyItem commentReplyItem = (PushCommentReplyItem) pushItem;
							notifyNewWorkRecordCommentReplyMessage(commentReplyItem);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An item without an organization id is dropped. For the current organization a sync starts,
	 * and if the app is in front showing this work record the item goes out as an EventBus event,
	 * otherwise as a notification that opens the record; another organization gets a notification
	 * through NotificationReceiverActivity.
	 */
	private void notifyNewWorkRecordCommentMessage(PushCommentItem pushCommentItem) {
		if (pushCommentItem != null) {
			String accountID = "";
			if (pushCommentItem.extrasItem!=null) {
				accountID = pushCommentItem.extrasItem.orgId;
			}
			if (accountID == null || accountID.length() == 0) {
				return;
			}
			if (Application.getAccountPreferences().getOrgId().equals(accountID)) {
				Sync.startSync(this, true);
				if (Application.isAppInForeground()) {
					boolean isShowCurrentWorkDetail = false;
					// -1 stands in when the item has no comment extras, so only a detail screen
					// whose record id is -1 would match.
					long orgWorkRecordId=-1;
					if (pushCommentItem.commentExtrasItem != null) {
						orgWorkRecordId=pushCommentItem.commentExtrasItem.workRecordId;
					}
					isShowCurrentWorkDetail=isShowCurrentWorkRecordDetail(orgWorkRecordId);
					if (isShowCurrentWorkDetail) {
						Event customevent = new Event();
						customevent.setAccountId(accountID);
						customevent.setPayload(pushCommentItem);
						customevent.setName("Event.imWorkRecordComment");
						EventBus.getDefault().post(customevent);
					} else {
						generateWorkRecordCommentNotificationForCurrentOrg(pushCommentItem);
					}
				} else {
					generateWorkRecordCommentNotificationForCurrentOrg(pushCommentItem);
				}
			} else {
				generateWorkRecordCommentNotificationForOtherOrg(pushCommentItem);
			}
		}
	}

	/**
	 * No work-record check here: for the current organization a foreground app gets
	 * Event.imPermissionsChange, while a background app and every other organization get a
	 * notification.
	 */
	private void notifyNewPermissionsChangeMessage(PushPermissionsChangeItem item) {
		if (item != null) {
			String accountID = null;
			if (item.extrasItem != null) {
				accountID = item.extrasItem.orgId;
			}
			if (accountID == null || accountID.length() == 0) {
				return;
			}
			if (Application.getAccountPreferences().getOrgId().equals(accountID)) {
				Sync.startSync(this, true);
				if (Application.isAppInForeground()) {
					Event customevent = new Event();
					customevent.setAccountId(accountID);
					customevent.setPayload(item);
					customevent.setName("Event.imPermissionsChange");
					EventBus.getDefault().post(customevent);
				} else {
					generatePermissionsChangeNotification(item);
				}
			} else {
				generatePermissionsChangeNotification(item);
			}
		}
	}

	/**
	 * A transfer for the current organization always starts a sync and shows a notification, even
	 * in the foreground; no in-app event is posted.
	 */
	private void notifyNewCustomerTransferMessage(PushCustomerTransferItem item) {
		if (item != null) {
			String accountID = null;
			if (item.extrasItem != null) {
				accountID = item.extrasItem.orgId;
			}
			if (accountID == null || accountID.length() == 0) {
				return;
			}
			// accountID is known to be non-null here, so a null current organization id simply
			// fails the comparison.
			if (accountID.equals(Application.getAccountPreferences().getOrgId())) {
				Sync.startSync(this, true);
				generateCustomerTransferNotificationForCurrentOrg(item);
			} else {
				generateCustomerTransferNotificationForOtherOrg(item);
			}
		}
	}

	/**
	 * Follows the same choice as permission changes but starts no sync for the current
	 * organization.
	 */
	private void notifyNewAccountStopMessage(PushAccountStopItem item) {
		if (item != null) {
			String accountID = null;
			if (item.extrasItem != null) {
				accountID = item.extrasItem.orgId;
			}
			if (accountID == null || accountID.length() == 0) {
				return;
			}
			if (accountID.equals(Application.getAccountPreferences().getOrgId())) {
				if (Application.isAppInForeground()) {
					Event customevent = new Event();
					customevent.setAccountId(accountID);
					customevent.setPayload(item);
					customevent.setName("Event.imAccountStop");
					EventBus.getDefault().post(customevent);
				} else {
					generateAccountStopNotification(item);
				}
			} else {
				generateAccountStopNotification(item);
			}
		}
	}

	private void notifyNewSystemMessage(PushSystemItem item) {
	}
	
	/**
	 * Same routing as comment pushes, using the work-record-at extras for the record id and
	 * Event.imWorkRecordAt for the in-app event.
	 */
	private void notifyNewWorkRecordAtMessage(PushWorkRecordAtItem pushWorkRecordAtItem) {
		if (pushWorkRecordAtItem != null) {
			String accountID = "";
			if (pushWorkRecordAtItem.extrasItem!=null) {
				accountID=pushWorkRecordAtItem.extrasItem.orgId;
			}
			if (accountID == null || accountID.length() == 0) {
				return;
			}
			if (Application.getAccountPreferences().getOrgId().equals(accountID)) {
				Sync.startSync(this, true);
				if (Application.isAppInForeground()) {
					boolean isShowCurrentWorkDetail=false;
					long orgWorkRecordId=-1;
					if (pushWorkRecordAtItem.workRecordAtExtraItem != null) {
						orgWorkRecordId=pushWorkRecordAtItem.workRecordAtExtraItem.workRecordId;
					}
					isShowCurrentWorkDetail=isShowCurrentWorkRecordDetail(orgWorkRecordId);
					if (isShowCurrentWorkDetail) {
						Event customevent = new Event();
						customevent.setAccountId(accountID);
						customevent.setPayload(pushWorkRecordAtItem);
						customevent.setName("Event.imWorkRecordAt");
						EventBus.getDefault().post(customevent);
					} else {
						generateWorkRecordAtNotificationForCurrentOrg(pushWorkRecordAtItem);
					}
				} else {
					generateWorkRecordAtNotificationForCurrentOrg(pushWorkRecordAtItem);
				}
			} else {
				generateWorkRecordAtNotificationForOtherOrg(pushWorkRecordAtItem);
			}
		}
	}
	
	/**
	 * A share for the current organization always starts a sync and shows a notification that
	 * opens the portal; other organizations get a NotificationReceiverActivity notification.
	 */
	private void notifyNewCustomerShareMessage(PushCustomerShareItem item) {
		if (item != null) {
			String accountID = null;
			
			if (item.extrasItem != null) {
				accountID=item.extrasItem.orgId;
			}
			if (accountID == null || accountID.length() == 0) {
				return;
			}
			
			if (Application.getAccountPreferences().getOrgId().equals(accountID)) {
				Sync.startSync(this, true);
				generateCustomerShareNotificationForCurrentOrg(item);
			} else {
				generateCustomerShareNotificationForOtherOrg(item);
			}
		}
	}
	
	/**
	 * Both organizations get the same notification; only the current organization also starts a
	 * sync.
	 */
	private void notifyNewCustomerCancelShareMessage(PushCustomerCancelShareItem item) {
		if (item != null) {
			String accountID=null;
			if (item.extrasItem != null) {
				accountID=item.extrasItem.orgId;
			}
			if (accountID == null || accountID.length() == 0) {
				return;
			}
			
			if (accountID.equals(Application.getAccountPreferences().getOrgId())) {
				Sync.startSync(this, true);
				generateCustomerCancelShareNotification(item);
			} else {
				generateCustomerCancelShareNotification(item);
			}
		}
	}
	
	/**
	 * Same routing as comment pushes, using the comment-at extras and Event.imWorkRecordCommentAt.
	 */
	private void notifyNewWorkRecordCommentAtMessage(PushCommentAtItem pushCommentAtItem) {
		if (pushCommentAtItem != null) {
			String accountID="";
			if (pushCommentAtItem.extrasItem != null) {
				accountID=pushCommentAtItem.extrasItem.orgId;
			}
			if (accountID == null || accountID.length() == 0) {
				return;
			}
			if (Application.getAccountPreferences().getOrgId().equals(accountID)) {
				Sync.startSync(this, true);
				if (Application.isAppInForeground()) {
					boolean isShowCurrentWorkDetail=false;
					long orgWorkRecordId=-1;
					if (pushCommentAtItem.commentAtExtrasItem != null) {
						orgWorkRecordId = pushCommentAtItem.commentAtExtrasItem.workRecordId;
					}
					isShowCurrentWorkDetail=isShowCurrentWorkRecordDetail(orgWorkRecordId);
					if (isShowCurrentWorkDetail) {
						Event customevent = new Event();
						customevent.setAccountId(accountID);
						customevent.setPayload(pushCommentAtItem);
						customevent.setName("Event.imWorkRecordCommentAt");
						EventBus.getDefault().post(customevent);
					} else {
						generateWorkRecordCommentAtNotificationForCurrentOrg(pushCommentAtItem);
					}
				} else {
					generateWorkRecordCommentAtNotificationForCurrentOrg(pushCommentAtItem);
				}
			} else {
				generateWorkRecordCommentAtNotificationForOtherOrg(pushCommentAtItem);
			}
		}
	}
	/**
	 * Same routing as comment pushes, using the comment-reply extras and
	 * Event.imWorkRecordCommentReply.
	 */
	private void notifyNewWorkRecordCommentReplyMessage(PushCommentReplyItem pushCommentReplyItem) {
		if (pushCommentReplyItem != null) {
			String accountID="";
			if (pushCommentReplyItem.extrasItem != null) {
				accountID=pushCommentReplyItem.extrasItem.orgId;
			}
			if (accountID == null || accountID.length() == 0) {
				return;
			}
			if (Application.getAccountPreferences().getOrgId().equals(accountID)) {
				Sync.startSync(this, true);
				if (Application.isAppInForeground()) {
					boolean isShowCurrentWorkDetail=false;
					long orgWorkRecordId=-1;
					if (pushCommentReplyItem.commentReplyExtrasItem != null) {
						orgWorkRecordId = pushCommentReplyItem.commentReplyExtrasItem.workRecordId;
					}
					isShowCurrentWorkDetail=isShowCurrentWorkRecordDetail(orgWorkRecordId);
					if (isShowCurrentWorkDetail) {
						Event customevent = new Event();
						customevent.setAccountId(accountID);
						customevent.setPayload(pushCommentReplyItem);
						customevent.setName("Event.imWorkRecordCommentReply");
						EventBus.getDefault().post(customevent);
					} else {
						generateWorkRecordCommentReplyNotificationForCurrentOrg(pushCommentReplyItem);
					}
				} else {
					generateWorkRecordCommentReplyNotificationForCurrentOrg(pushCommentReplyItem);
				}
			} else {
				generateWorkRecordCommentReplyNotificationForOtherOrg(pushCommentReplyItem);
			}
		}
	}

	/**
	 * Builds a notification whose tap opens RecordDetailActivity on the commented record when
	 * logged in, or EntranceActivity otherwise. Unlike the other builders it sets only a small
	 * icon, and it reads the comment extras directly, so it expects them to be present.
	 */
	private void generateWorkRecordCommentNotificationForCurrentOrg(
			PushCommentItem pushCommentItem) {
		LoginService loginService = Application.getLoginService();
		
		String commentId = String.valueOf(pushCommentItem.commentExtrasItem.commentId);
		long orgWorkRecordId = pushCommentItem.commentExtrasItem.workRecordId;
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		mBuilder.setSmallIcon(R.drawable.push_bak);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushCommentItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushCommentItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,RecordDetailActivity.class);
			notificationIntent.putExtra("WorkRecordId", orgWorkRecordId);
			notificationIntent.putExtra("comment_id", commentId);
			notificationIntent.putExtra("from_push",true);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
		}
		// The random value in [0, 100000) is both the PendingIntent request code and the
		// notification id, so each push usually gets its own notification and extras; if two
		// pushes draw the same value, the second replaces the first and FLAG_UPDATE_CURRENT
		// overwrites its extras.
		int requestCode = new Random().nextInt(100000);
		
		// Set after the branch, so both the detail intent and the entrance intent carry
		// FLAG_ACTIVITY_SINGLE_TOP.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}

	/**
	 * When logged in, the tap opens NotificationReceiverActivity in a new task with type
	 * PermissionsChange and the push item as extras; otherwise it opens EntranceActivity.
	 */
	private void generatePermissionsChangeNotification(PushPermissionsChangeItem pushItem) {
		LoginService loginService = Application.getLoginService();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,NotificationReceiverActivity.class);			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("NOTIFICATION_TYPE", "PermissionsChange");
			notificationIntent.putExtra("NOTIFICATION_OBJECT", pushItem);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		int requestCode = new Random().nextInt(100000);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}

	/**
	 * Uses a broadcast PendingIntent for the BringToFront action, handled by the receiver
	 * registered in onCreate, and does not check the login state.
	 */
	private void generateCustomerTransferNotificationForCurrentOrg(PushCustomerTransferItem pushItem) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushItem.alert);
		// Same random request code and notification id scheme as the other builders, here keyed to
		// a broadcast instead of an activity.
		int requestCode = new Random().nextInt(100000);
		
		Intent notificationIntent=new Intent("com.norrovan.customer.action.BringToFront");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(),
				requestCode,
				notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}

	/**
	 * Opens NotificationReceiverActivity with type CustomerTransfer when logged in, otherwise
	 * EntranceActivity.
	 */
	private void generateCustomerTransferNotificationForOtherOrg(PushCustomerTransferItem pushItem) {
		LoginService loginService = Application.getLoginService();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,NotificationReceiverActivity.class);			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("NOTIFICATION_TYPE", "CustomerTransfer");
			notificationIntent.putExtra("NOTIFICATION_OBJECT", pushItem);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		int requestCode = new Random().nextInt(100000);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}

	/**
	 * Opens NotificationReceiverActivity with type AccountStop when logged in, otherwise
	 * EntranceActivity.
	 */
	private void generateAccountStopNotification(PushAccountStopItem pushItem) {
		LoginService loginService = Application.getLoginService();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushItem.alert);
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,NotificationReceiverActivity.class);			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("NOTIFICATION_TYPE", "AccountStop");
			notificationIntent.putExtra("NOTIFICATION_OBJECT", pushItem);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		int requestCode = new Random().nextInt(100000);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}

	/**
	 * True only when RecordDetailActivity reports itself as shown and the first
	 * RecordDetailActivity in ActivityManger's list displays the given record id; later detail
	 * activities in the list are not checked.
	 */
	private boolean isShowCurrentWorkRecordDetail(long workRecordId) {
		boolean isShowCurrentWork = false;
		if (RecordDetailActivity.RECORD_DETAIL_ACTIVITY_IS_SHOW) {
			List<Activity> activityList=ActivityManger.getInstance().getActivityList();
			RecordDetailActivity recordDetailActivity = null;
			for (Activity activity : activityList) {
				if (activity instanceof RecordDetailActivity) {
					recordDetailActivity = (RecordDetailActivity) activity;
					break;
				}
			}
			if (recordDetailActivity != null && recordDetailActivity.getWorkRecordId()==workRecordId) {
				isShowCurrentWork = true;
			}
		}
		return isShowCurrentWork;
	}
	
	/**
	 * Comment push for another organization: opens NotificationReceiverActivity with type Comment
	 * when logged in, otherwise EntranceActivity.
	 */
	private void generateWorkRecordCommentNotificationForOtherOrg(PushCommentItem pushCommentItem) {
		LoginService loginService = Application.getLoginService();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushCommentItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushCommentItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,NotificationReceiverActivity.class);			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("NOTIFICATION_TYPE", "Comment");
			notificationIntent.putExtra("NOTIFICATION_OBJECT", pushCommentItem);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		int requestCode = new Random().nextInt(100000);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}
	
	/**
	 * Opens the work record in RecordDetailActivity when logged in, without a comment id; reads
	 * the at-extras directly, so they must be present.
	 */
	private void generateWorkRecordAtNotificationForCurrentOrg(PushWorkRecordAtItem pushWorkRecordAtItem) {
		LoginService loginService = Application.getLoginService();
		
		long orgWorkRecordId = pushWorkRecordAtItem.workRecordAtExtraItem.workRecordId;
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushWorkRecordAtItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushWorkRecordAtItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,RecordDetailActivity.class);
			notificationIntent.putExtra("WorkRecordId", orgWorkRecordId);
			notificationIntent.putExtra("from_push",true);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
		}
		
		int requestCode = new Random().nextInt(100000);
		
		// Applies FLAG_ACTIVITY_SINGLE_TOP to both the detail intent and the entrance intent.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}
	
	/**
	 * Opens NotificationReceiverActivity with type WorkRecordAt when logged in, otherwise
	 * EntranceActivity.
	 */
	private void generateWorkRecordAtNotificationForOtherOrg(PushWorkRecordAtItem pushWorkRecordAtItem) {
		LoginService loginService = Application.getLoginService();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushWorkRecordAtItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushWorkRecordAtItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,NotificationReceiverActivity.class);			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("NOTIFICATION_TYPE", "WorkRecordAt");
			notificationIntent.putExtra("NOTIFICATION_OBJECT", pushWorkRecordAtItem);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		int requestCode = new Random().nextInt(100000);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}

	/**
	 * When logged in, the tap opens NewPortalActivity with switch_to_customer_fragment set;
	 * otherwise it opens EntranceActivity.
	 */
	private void generateCustomerShareNotificationForCurrentOrg(PushCustomerShareItem pushCustomerShareItem) {
		LoginService loginService = Application.getLoginService();
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushCustomerShareItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushCustomerShareItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent();
			notificationIntent.putExtra("switch_to_customer_fragment", true);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);		
			notificationIntent.setClass(this, NewPortalActivity.class);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
		}
		
		int requestCode = new Random().nextInt(100000);
		
		// setFlags replaces all flags, so both intents end up with FLAG_ACTIVITY_SINGLE_TOP only.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}
	
	/**
	 * Opens NotificationReceiverActivity with type CustomerShare when logged in, otherwise
	 * EntranceActivity.
	 */
	private void generateCustomerShareNotificationForOtherOrg(PushCustomerShareItem pushCustomerShareItem) {
		LoginService loginService = Application.getLoginService();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushCustomerShareItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushCustomerShareItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,NotificationReceiverActivity.class);			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("NOTIFICATION_TYPE", "CustomerShare");
			notificationIntent.putExtra("NOTIFICATION_OBJECT", pushCustomerShareItem);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		int requestCode = new Random().nextInt(100000);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}
	
	/**
	 * Used for cancelled shares of every organization; opens NotificationReceiverActivity with
	 * type CustomerCancelShare when logged in, otherwise EntranceActivity.
	 */
	private void generateCustomerCancelShareNotification(PushCustomerCancelShareItem pushCustomerShareItem) {
		LoginService loginService = Application.getLoginService();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushCustomerShareItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushCustomerShareItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,NotificationReceiverActivity.class);			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("NOTIFICATION_TYPE",
					"CustomerCancelShare");
			notificationIntent.putExtra("NOTIFICATION_OBJECT",
					pushCustomerShareItem);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		int requestCode = new Random().nextInt(100000);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}
	
	/**
	 * Opens RecordDetailActivity on the record with the comment id when logged in; reads the
	 * comment-at extras directly, so they must be present.
	 */
	private void generateWorkRecordCommentAtNotificationForCurrentOrg(
			PushCommentAtItem pushCommentAtItem) {
		LoginService loginService = Application.getLoginService();
		
		String commentId = String.valueOf(pushCommentAtItem.commentAtExtrasItem.commentId);
		long orgWorkRecordId = pushCommentAtItem.commentAtExtrasItem.workRecordId;
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushCommentAtItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushCommentAtItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,RecordDetailActivity.class);
			notificationIntent.putExtra("WorkRecordId", orgWorkRecordId);
			notificationIntent.putExtra("comment_id", commentId);
			notificationIntent.putExtra("from_push",true);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
		}
		int requestCode = new Random().nextInt(100000);
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}
	
	/**
	 * Opens NotificationReceiverActivity with type CommentAt when logged in, otherwise
	 * EntranceActivity.
	 */
	private void generateWorkRecordCommentAtNotificationForOtherOrg(PushCommentAtItem pushCommentAtItem) {
		LoginService loginService = Application.getLoginService();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushCommentAtItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushCommentAtItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,NotificationReceiverActivity.class);			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("NOTIFICATION_TYPE", "CommentAt");
			notificationIntent.putExtra("NOTIFICATION_OBJECT", pushCommentAtItem);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		int requestCode = new Random().nextInt(100000);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}

	/**
	 * Opens RecordDetailActivity on the record with the replied comment's id when logged in; reads
	 * the reply extras directly, so they must be present.
	 */
	private void generateWorkRecordCommentReplyNotificationForCurrentOrg(
			PushCommentReplyItem pushCommentReplyItem) {
		LoginService loginService = Application.getLoginService();
		
		String commentId = String.valueOf(pushCommentReplyItem.commentReplyExtrasItem.commentId);
		long orgWorkRecordId = pushCommentReplyItem.commentReplyExtrasItem.workRecordId;
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushCommentReplyItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushCommentReplyItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,RecordDetailActivity.class);
			notificationIntent.putExtra("WorkRecordId", orgWorkRecordId);
			notificationIntent.putExtra("comment_id", commentId);
			notificationIntent.putExtra("from_push",true);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
		}
		int requestCode = new Random().nextInt(100000);
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}
	
	/**
	 * Opens NotificationReceiverActivity with type CommentReply when logged in, otherwise
	 * EntranceActivity.
	 */
	private void generateWorkRecordCommentReplyNotificationForOtherOrg(PushCommentReplyItem pushCommentReplyItem) {
		LoginService loginService = Application.getLoginService();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_bak);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(R.drawable.notification_small_icon);
		mBuilder.setContentTitle(getString(com.norrovan.core.R.string.app_name));
		mBuilder.setContentText(pushCommentReplyItem.alert);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.call_sound));
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(pushCommentReplyItem.alert);
		
		Intent notificationIntent;
		if (loginService.isLoggedIn()) {
			notificationIntent = new Intent(this,NotificationReceiverActivity.class);			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("NOTIFICATION_TYPE", "CommentReply");
			notificationIntent.putExtra("NOTIFICATION_OBJECT", pushCommentReplyItem);
		} else {
			notificationIntent = new Intent(this, EntranceActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		int requestCode = new Random().nextInt(100000);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(requestCode, mBuilder.build());
	}
	
	/**
	 * Posted to the main-looper handler so LogoutOperation runs on the main thread, whatever
	 * thread reported the kick.
	 */
	private void userKidked() {
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogoutOperation.logout(XmppService.this,R.string.quit_im_kicked);
			}
		});
	}

	/**
	 * Schedules, on a new Timer thread three seconds later, an XML registration with the stored
	 * bid, presence 0 and priority 0, and sends it to the platform as command 104; returns 0 at
	 * once, and any failure in the task is only printed.
	 */
	public int present() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					StringWriter writer = new StringWriter();
					XmlSerializer xmlSerializer = Xml.newSerializer();
					xmlSerializer.setOutput(writer);
					// Writes a UTF-8 declaration marked standalone before the reg element.
					xmlSerializer.startDocument("utf-8", true);
					xmlSerializer.startTag(null, "reg");

					xmlSerializer.startTag(null, "bid");
					xmlSerializer
							.text(Application.getAccountPreferences().getBid());
					xmlSerializer.endTag(null, "bid");

					xmlSerializer.startTag(null, "presence");
					xmlSerializer.text("0");
					xmlSerializer.endTag(null, "presence");

					xmlSerializer.startTag(null, "priority");
					xmlSerializer.text("0");
					xmlSerializer.endTag(null, "priority");
					xmlSerializer.endTag(null, "reg");
					xmlSerializer.endDocument();
					String content = writer.toString();
					cspPlatform.ExecuteCommand(
							"{05F0ECD5-CAD9-43BC-A80E-71697487EA98}", 104,
							content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000 * 3);

		return 0;
	}

	/**
	 * Routes platform callbacks by component id and notify type: 4096 and 4097 from the first id
	 * both go to onLogin, 4098 from the second id goes to onPushMessageReceived, and every other
	 * combination is ignored.
	 */
	class CallbackListener implements UICallbackListener {

		public CallbackListener() {
		}

		@Override
		public void OnMessageNotify(String comId, int notifyType,
				String extraInfo) {
			Log.d(TAG, "zhangsan xmpp meg " + comId + "*" + extraInfo
					);
			if ("{05F0ECD5-CAD9-43BC-A80E-71697487EA98}".equals(comId)) {
				switch (notifyType) {
				case 4096: {
					onLogin(extraInfo);
				}
					break;
				case 4097: {
					onLogin(extraInfo);
				}
					break;
				}
			} else if ("{8707C1E3-1768-4FA4-9686-E40DE6C85072}".equals(comId)) {
				switch (notifyType) {
				case 4098:
					onPushMessageReceived(extraInfo);
					break;
				}
			}
		}
	}


}
