/*
 * Application subclass that ties startup, session handling and navigation together: onCreate
 * registers the object on the default EventBus and initializes SyncDataService, and the onEvent
 * handlers react to metadata changes, login success, token invalidation and virtual-machine status
 * codes. Entry into the app runs tryAutoLogin, then checkLock, then checkLockThenEnter, which may
 * wait on a gesture lock before either redirecting to the org-info screen or opening the portal,
 * with a migration first when not going straight to the portal. Logout paths clear the gesture
 * password and session state and restart at the login screen in a cleared task.
 * ensureAppInitialized runs initSdks only while Application has no instance.
 */
package com.norrovan.csp.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.Toast;

import com.norrovan.app.Application;
import com.norrovan.app.net.ErrorMsg;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.LoginService;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.MessageQueue;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.data.UserDefinedFieldMapping;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.DataCleanManager;
import com.norrovan.csp.customer.logical.GestureOperation;
import com.norrovan.csp.customer.logical.LogoutOperation;
import com.norrovan.csp.customer.logical.UpgradeOperation;
import com.norrovan.csp.customer.logical.XmppOperation;
import com.norrovan.csp.customer.model.RecordLoginModel;
import com.norrovan.csp.customer.model.UpgradeViewModel;
import com.norrovan.csp.customer.receiver.NetChangeReceiver;
import com.norrovan.csp.customer.service.SyncDataService;
import com.norrovan.csp.customer.service.SyncPullData;
import com.norrovan.csp.customer.ui.ActivityManger;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.EntranceActivity;
import com.norrovan.csp.customer.ui.LoginActivity;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;
import com.norrovan.csp.customer.ui.other.PerfectOrgInfoActivity;
import com.norrovan.csp.customer.utils.Constants;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.httpdns.dnscache.DNSCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.List;

public class CspApplication extends MultiDexApplication {

    private NetChangeReceiver netChangeReceiver;

    /**
     * Set in onCreate; static helpers such as ensureAppInitialized and logout reach the app
     * through it, so they rely on onCreate having run first.
     */
    public static CspApplication instance;
    private UpgradeViewModel upgradeViewModel;
    /**
     * Copied from Constants; it switches logging on or off in onCreate and, in checkDbVersion,
     * whether the analytics key is set.
     */
    public static final boolean debugMode = Constants.debugMode;

    @Override
    public void onCreate() {
        super.onCreate();
        // Preload AsyncTask on the main thread
        try {
            // Loading the class forces its static initialization on the main thread; any failure
            // is swallowed so startup continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {

        }
        Log.setLoggable(debugMode);
        Log.e("start", System.currentTimeMillis() + "");
        instance = this;
        // Registration makes the public onEvent and onEventMainThread methods below receive posted
        // events; the MainThread variants are delivered on the UI thread.
        EventBus.getDefault().register(this);

        SyncDataService.getInstance().init(this);
        Log.e("start ok", System.currentTimeMillis() + "");
    }


    /**
     * Called after a successful migration; an earlier receiver is unregistered first so a second
     * login replaces it instead of adding another listener for connectivity changes.
     */
    private void registerNetChangeReceiver() {
        if (netChangeReceiver != null) {
            unregisterNetChangeReceiver();
        }

        netChangeReceiver = new NetChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(netChangeReceiver, filter);
    }


    private void unregisterNetChangeReceiver() {
        if (netChangeReceiver != null) {
            try {
                // The field is cleared only when unregistering succeeds; an exception is swallowed
                // and leaves the field set.
                this.unregisterReceiver(netChangeReceiver);
                netChangeReceiver = null;
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onTerminate() {
        ImageLoader.getInstance().destroy();
        upgradeViewModel.removeAllObservers();

        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect();
        }
        Log.d("CspApplication", "CspApplication onTerminate");
        super.onTerminate();
    }

    public void onEvent(MetaDataService.MetadataEvent event) {
        // Dropping the cached field mapping before resyncing keeps later lookups from reading
        // entries built from the old metadata.
        UserDefinedFieldMapping.clearCache();
        AppMigration.syncUserDefinedMappings();

    }

    /**
     * Caches are cleared and the database version checked before the login is recorded, and the
     * event's own callback runs last, so whatever it continues with sees the reset state.
     */
    public void onEvent(LoginService.LoginSuccessEvent event) {
        Utils.clearCache();
        UserDefinedFieldMapping.clearCache();

        CspApplication.instance.checkDbVersion();

        RecordLoginModel recordLoginModel = new RecordLoginModel(this);
        recordLoginModel.recordLogin();

        event.onSuccess();
    }

    public void onEventMainThread(LoginService.StatusEvent event) {
        final String eventName = event.getEventName();
        // Any other status name is ignored; an invalid token clears the gesture password and
        // forces a logout to the login screen.
        if (eventName.equals("event.LoginService.TOKEN_INVALID")) {
            clearGestureAndLogout(this);
        }
    }

    /**
     * When a gesture lock is due, entry waits for the lock callback: unlocking continues with the
     * same org-info check and entry as the branch without a lock, while a failed lock logs out.
     * Both callbacks clear the listener so the shared gesture singleton drops its reference to
     * this activity.
     */
    public void checkLockThenEnter(final BaseActivity activity, final boolean toPortal) {
        if (GestureOperation.getInstance().shouldShowGesture(CspApplication.this)) {
            GestureOperation.getInstance().setListener(new GestureOperation.LockPatternListener() {

                @Override
                public void onUnlocked() {
                    GestureOperation.getInstance().setListener(null);
                    if (!redirectIfOrgInfoIncomplete(activity)) {
                        entrancePortalOrLogin(activity, toPortal);
                    }
                }

                @Override
                public void onLocked() {
                    GestureOperation.getInstance().setListener(null);
                    clearGestureAndLogout(activity);
                }
            });
        } else {
            if (!redirectIfOrgInfoIncomplete(activity)) {
                entrancePortalOrLogin(activity, toPortal);
            }
        }
    }

    /**
     * A logged-in user with no org name is sent to the org-info screen and true is returned, so
     * the caller skips normal entry. A null preferences object or no login counts as complete.
     */
    public boolean redirectIfOrgInfoIncomplete(Context context) {
        boolean hasIncomplete = false;
        AccountPreferences accountPreferences = Application.getAccountPreferences();
        if (accountPreferences != null && Application.getLoginService().isLoggedIn() && TextUtils.isEmpty(accountPreferences.getOrgName())) {
            hasIncomplete = true;
            Intent intent = new Intent();
            intent.putExtra("startPortalActivity", true);
            intent.setClass(context, PerfectOrgInfoActivity.class);
            context.startActivity(intent);
        }
        return hasIncomplete;
    }

    /**
     * toPortal opens the portal at once, closing all other activities. Otherwise pending messages
     * and caches are dropped and AppMigration runs first; an empty error opens the portal and
     * starts watching connectivity, while an error is shown as a toast and sends the user to the
     * login screen unless that screen is already the caller.
     */
    private void entrancePortalOrLogin(final BaseActivity activity, boolean toPortal) {
        if (toPortal) {
            ActivityManger.getInstance().closeAllActivity(activity);
            activity.startActivity(NewPortalActivity.class);
            activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            activity.finish();
        } else {
            MessageQueue.sharedInstance().cancelMessages();
            Utils.clearCache();
            AppMigration.start(activity, new AppMigration.MigrationListener() {
                @Override
                public void onMigrationDone(Context context, String error) {
                    if (TextUtils.isEmpty(error)) {
                        ActivityManger.getInstance().closeAllActivity(activity);
                        activity.startActivity(NewPortalActivity.class);
                        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        activity.finish();
                        registerNetChangeReceiver();
                    } else {
                        Utils.showToast(context, error);
                        if (!(activity instanceof LoginActivity)) {
                            ActivityManger.getInstance().closeAllActivity(activity);
                            activity.startActivity(LoginActivity.class);
                            activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Used after auto-login; passing false always takes the migration path in
     * entrancePortalOrLogin.
     */
    public void checkLock(BaseActivity activity) {
        checkLockThenEnter(activity, false);
    }

    /**
     * State is cleared before the task is rebuilt around the entrance screen; NEW_TASK is needed
     * because the application context, not an activity, starts it.
     */
    public void restartToEntrance() {
        clearSessionState();
        ActivityManger.getInstance().closeAllActivity();
        Intent intent = new Intent(this, EntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Same sequence as restartToEntrance but lands on the login screen; logout with keepSession
     * false ends here.
     */
    public void restartToLogin() {
        clearSessionState();
        ActivityManger.getInstance().closeAllActivity();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * ensureAppInitialized runs before the token reset so Application and its account preferences
     * are set up when the empty token is written.
     */
    private void clearSessionState() {
        GestureOperation.clearGesturePassword();
        XmppOperation.logout(this);
        UpgradeOperation.dismissDialogs();
        ensureAppInitialized();
        Application.getAccountPreferences().setToken("");
        MessageQueue.sharedInstance().cancelMessages();
        Utils.clearCache();
    }

    /**
     * Returns true only when auto-login goes ahead: never during a forced upgrade, and only if a
     * LoginService exists and allows it. The lock check is posted to the main looper, so it runs
     * on the UI thread after this method has returned true.
     */
    public boolean tryAutoLogin(final BaseActivity activity) {
        ensureAppInitialized();
        if (UpgradeOperation.isForceUpgrade(CspApplication.this)) {
            return false;
        }

        LoginService loginService = Application.getService(LoginService.class);
        boolean canAutoLogin = (loginService != null) && loginService.canAutoLogin();
        if (!canAutoLogin) {
            return false;
        }

        instance.checkDbVersion();


        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                instance.checkLock(activity);
            }
        });
        return true;
    }

    public void pullDataFromCloud(final Activity activity) {
        final SyncPullData syncPullData = new SyncPullData(this);
        // The false argument is passed on to the dialog helper, and the dialog stays up until
        // onSyncFinished dismisses it.
        final Dialog dialog = Utils.createProgressDialog(activity, "正在从云端加载数据", false);
        dialog.show();
        syncPullData.setListener(new SyncPullData.SyncPullDataListener() {
            @Override
            public void onSyncFinished() {
                // An empty error message means success. The dialog is dismissed on both paths.
                if (TextUtils.isEmpty(syncPullData.getErrorMessage())) {
                    final Intent i = new Intent(activity, NewPortalActivity.class);
                    // CLEAR_TOP with NEW_TASK opens the portal from the given activity on success.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(i);
                } else {
                    Toast.makeText(activity, "从服务器同步数据失败。", Toast.LENGTH_LONG).show();
                }

                dialog.dismiss();
            }
        });
        syncPullData.pullData();
    }

    /**
     * Stored under dbVersion in account preferences; changing this string wipes the local database
     * on the next checkDbVersion.
     */
    private static final String AppDBVersion = "1.0.8";

    public void checkDbVersion() {
        if (debugMode) {
            AnalyticsConfig.setAppkey("YOUR_UMENG_APP_KEY");
        }

        String dbVersion = Application.getAccountPreferences().getString("dbVersion");
        // A missing stored version also differs, so a first run deletes the database too. Example:
        // stored 1.0.7 against 1.0.8 deletes the database and records 1.0.8, so the next call does
        // nothing.
        if (!AppDBVersion.equalsIgnoreCase(dbVersion)) {
            DataCleanManager.deleteDatabase(this, Utils.getDatabaseName(this));

            Application.getAccountPreferences().putString("dbVersion", AppDBVersion);
        }

    }

    /**
     * Application is created with initInstance, given the URL mapper, then initialized. The
     * upgrade model is created once with this app as observer and reused, while checkUpgrade runs
     * on every call.
     */
    public void initSdks() {
        Utils.initConfig();
        DNSCache.init(this, Constants.debugMode);
        createAppDirectories();
        initImageLoader(getApplicationContext());
        Application.initInstance(getApplicationContext());
        Application.setURLMapper(new AppURLMapper());
        Application.initialize(getApplicationContext());

        if (upgradeViewModel == null) {
            upgradeViewModel = new UpgradeViewModel(getApplicationContext());
            upgradeViewModel.addObserver(this);
        }
        upgradeViewModel.checkUpgrade();
    }

    private void createAppDirectories() {
        // Each directory is created only if it does not exist yet, so repeated calls from initSdks
        // leave existing contents alone.
        File imageDir = new File(Constants.imageDir);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        File logDir = new File(Constants.logDir);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File downloadDir = new File(Constants.downloadDir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        File audioDir = new File(Constants.audioDir);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
    }

    private void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context);

        // 4 * 1024 * 1024 = 4,194,304 bytes, passed both to the LRU cache and as the memory cache
        // size.
        final int MEM_CACHE_SIZE = 4 * 1024 * 1024;

        // Three loader threads take the newest request first (LIFO), memory keeps one size per
        // image, and decoding is capped at 480x800 for memory and 720x1280 for disk; 50 MB
        // (52,428,800 bytes) and 100 files are given alongside an unlimited disk cache in the app
        // cache directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(720, 1280, null)
                .memoryCache(new LruMemoryCache(MEM_CACHE_SIZE))
                .memoryCacheSize(MEM_CACHE_SIZE)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Full SDK setup runs only while Application has no instance; the splash's background start
     * and a screen's resume may both ask at once. Registering the service and updating the online
     * config run on every call.
     */
    public static synchronized void ensureAppInitialized() {
        if (Application.getInstance() == null) {
            instance.initSdks();
            // Gesture setup sits inside the check, so the lock is applied only on the call that
            // first initializes the SDKs.
            GestureOperation.getInstance();
            GestureOperation.lockIfPasswordSet();
        }
        Application.getInstance().registerService(Utils.createService(Application.getContext()));
        MobclickAgent.updateOnlineConfig(Application.getContext());
    }

    /**
     * Static so event handlers and activities can force logout; with keepSession false it always
     * ends at the login screen.
     */
    public static void clearGestureAndLogout(Context context) {
        GestureOperation.clearGesturePassword();
        logout(context, false);
    }

    /**
     * keepSession true only runs the logout operation and leaves current screens in place; false
     * also clears session state and restarts at login.
     */
    public static void logout(Context context, boolean keepSession) {
        LogoutOperation.logout(context);

        if (!keepSession) {
            instance.restartToLogin();
        }
    }

    /**
     * Codes 900, 903 and 905 post a waiting event and 904 an upgrade event for screens to show,
     * skipping the toast while LoginActivity is open. 901 only toasts. 902 cancels queued messages
     * and then shares 906's path, logging out only if auto-login is possible. Each handled code is
     * reported to analytics as vm plus the code, so 902 gives vm902; other codes do nothing.
     */
    public void onEventMainThread(LoginService.VMStatusNotificationEvent vmStatusNotificationEvent) {
        Event event = new Event();
        switch (vmStatusNotificationEvent.getCode()) {
            case 900:
            case 903:
            case 905:
                event.setName("Event.showVmWaiting");
                event.setType(vmStatusNotificationEvent.getCode());
                EventBus.getDefault().post(event);
                if (!hasLoginActivityOpen()) {
                    Utils.showToast(getApplicationContext(), ErrorMsg.getErrorMessage(vmStatusNotificationEvent.getCode() + ""));
                }
                MobclickAgent.onEvent(getApplicationContext(), "vm" + vmStatusNotificationEvent.getCode());
                break;
            case 901:
                Utils.showToast(getApplicationContext(), ErrorMsg.getErrorMessage(vmStatusNotificationEvent.getCode() + ""));
                MobclickAgent.onEvent(getApplicationContext(), "vm" + vmStatusNotificationEvent.getCode());
                break;
            case 902:
                MessageQueue.sharedInstance().cancelMessages();
                // falls through
            case 906:
                //退出登录
                MobclickAgent.onEvent(getApplicationContext(), "vm" + vmStatusNotificationEvent.getCode());
                Utils.showToast(getApplicationContext(), ErrorMsg.getErrorMessage(vmStatusNotificationEvent.getCode() + ""));
                if (Application.getLoginService().canAutoLogin()) {
                    clearGestureAndLogout(this);
                }
                break;
            case 904:
                //弹出升级提示框
                event.setType(vmStatusNotificationEvent.getCode());
                event.setName("Event.showVmUpgrade");
                EventBus.getDefault().post(event);
                if (!hasLoginActivityOpen()) {
                    Utils.showToast(getApplicationContext(), ErrorMsg.getErrorMessage(vmStatusNotificationEvent.getCode() + ""));
                }
                MobclickAgent.onEvent(getApplicationContext(), "vm" + vmStatusNotificationEvent.getCode());
                break;
        }
    }

    /**
     * 判断loginactivity是否已打开
     */
    private boolean hasLoginActivityOpen() {
        // Scans the tracked activities; a null list counts as no login screen open.
        List<Activity> list = ActivityManger.getInstance().getActivityList();
        if (list != null) {
            for (int i = 0; i <= list.size() - 1; i++) {
                if (list.get(i) instanceof LoginActivity) {
                    return true;
                }

            }
            return false;
        }
        return false;

    }
}
