/*
 * Keeps one process-wide instance holding the Android context, an optional user id and a map of
 * service objects keyed by class. initialize builds that instance and then, in this order, sets up
 * account preferences, network monitoring and the HTTP queue, and starts a session when the login
 * service allows auto-login. The static accessors dereference getInstance(), so initInstance or
 * initialize must run before any of them. getService finds a service by its exact class, then by
 * any registered subclass or implementation, and otherwise creates one and caches it. Most
 * instance methods forward to the AccountPreferences service.
 */
package com.norrovan.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.LoginService;
import com.norrovan.app.services.URLMapper;
import com.norrovan.core.HTTPRequestQueue;
import com.norrovan.core.service.NetworkConnectivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Application {

    private static Application instance;
    /**
     * Guards creation of the instance and every getService lookup; registerService and
     * setURLMapper write the map without taking it.
     */
    private static final Object lock = new Object();

    private Context context;
    private String userId;

    /**
     * Service cache; registerService keys entries by the object's runtime class, while getService
     * caches objects it creates under the requested class.
     */
    private final Map<Class<?>, Object> instances;

    private Application(Context context) {
        this.context = context;
        this.instances = new HashMap<Class<?>, Object>();
    }

    public static void initInstance(Context context) {
        synchronized (Application.lock) {
            if (instance == null) {
                instance = new Application(context);
            } else {
                // A repeated call only replaces the context, so services already registered stay
                // in place.
                instance.context = context;
            }
        }
    }
    
    /**
     * 初始化基本单例
     * 
     * @param context 应用上下文
     */
    public static void initialize(Context context){
    	Application.initInstance(context);
    	//初始化应用设置
    	AccountPreferences pref = Application.getAccountPreferences();
    	pref.init();
    	//初始化网络监控
    	NetworkConnectivity.sharedNetworkConnectivity().configure(context);
    	//初始化网络库
    	HTTPRequestQueue.sharedInstance().initQueue(context);
    	//自动登录
        LoginService service = getLoginService();
        // A session is started only when the login service reports auto-login is possible;
        // otherwise startup ends without one.
        if(service.canAutoLogin()){
        	service.startSession();
        }
    }

    public static Application getInstance() {
        // Null until initInstance has run.
        return Application.instance;
    }

    public static Context getContext() {
        return Application.getInstance().context;
    }

    public static void registerService(Object service) {

        // Registering a second object of the same runtime class replaces the first.
        Application.getInstance().instances.put(service.getClass(), service);
    }

    public static <T> T getService(Class<T> clazz) {

        synchronized (Application.lock) {
            Object object = Application.getInstance().instances.get(clazz);
            if (object == null) {
                // Fallback scan over a HashMap: if several registered classes are assignable to
                // clazz, which one is returned is not fixed.
                Set<Entry<Class<?>, Object>> entrySet = Application.getInstance().instances.entrySet();
                for (Entry<Class<?>, Object> entry : entrySet) {
                    if (clazz.isAssignableFrom(entry.getKey())) {
                        object = entry.getValue();
                        break;
                    }
                }
            }
            if (object == null) {
                try {
                    // Needs an accessible no-argument constructor; if creation fails, the trace is
                    // printed and null is returned without caching.
                    object = clazz.newInstance();
                    // Caching under the requested class lets the next call succeed on the direct
                    // lookup.
                    Application.getInstance().instances.put(clazz, object);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    object = null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    object = null;
                }
            }
            return (T) object;
        }
    }

    public static AccountPreferences getAccountPreferences() {

        Application.getInstance();
        return Application.getService(AccountPreferences.class);
    }

    public static LoginService getLoginService() {

        Application.getInstance();
        return Application.getService(LoginService.class);
    }
    
    public static void setURLMapper(URLMapper mapper) {

        // Stored under URLMapper.class itself, so getURLMapper hits the direct lookup even when
        // the mapper is a subclass.
        Application.getInstance().instances.put(URLMapper.class, mapper);
    }

    /** 当前账号（用户/企业）的设置 */
    public static AccountPreferences getCurrentAccount() {
        return Application.getAccountPreferences();
    }

    public static AccountPreferences getSession() {
        return Application.getAccountPreferences();
    }

    public boolean isLoggedIn() {
        return Application.getLoginService().isLoggedIn();
    }

    public String getCompanyId() {
        return Application.getAccountPreferences().getOrgId();
    }

    public boolean isManager() {
        return Application.getAccountPreferences().isAdmin();
    }

    /** 联系提醒的设置只对管理员开放 */
    public boolean isReminderSettingEnabled() {
        return isManager();
    }

    public boolean isIntroPending() {
        // The stored flag means "read", so it is inverted here; a missing key defaults to true, so
        // the intro is not pending. Example: setIntroPending(true) stores false, and this returns
        // !false = true.
        return !Application.getAccountPreferences().getBoolean("reminderIntroRead", true);
    }

    public void setIntroPending(boolean pending) {
        Application.getAccountPreferences().putBoolean("reminderIntroRead", !pending, true);
    }

    public boolean isSettingIntroPending() {
        // Same inverted "read" flag as the reminder intro, under its own key.
        return !Application.getAccountPreferences().getBoolean("reminderSettingIntroRead", true);
    }

    public void setSettingIntroPending(boolean pending) {
        Application.getAccountPreferences().putBoolean("reminderSettingIntroRead", !pending, true);
    }

    public String getString(String key) {
        return Application.getAccountPreferences().getString(key);
    }

    public String getString(String key, boolean account) {
        return Application.getAccountPreferences().getString(key, account);
    }

    public String getStringValue(String key) {
        return Application.getAccountPreferences().getString(key);
    }

    public int getInt(String key) {
        return Application.getAccountPreferences().getInt(key);
    }

    public void putInt(String key, int value) {
        Application.getAccountPreferences().putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        Application.getAccountPreferences().putBoolean(key, value);
    }

    public static URLMapper getURLMapper() {

        Application.getInstance();
        return Application.getService(URLMapper.class);
    }
    
    /**
     * 判断该进程是否在前台运行
     * @return 在前台运行时为true
     */
    public static boolean isAppInForeground(){
		ActivityManager am = (ActivityManager) Application.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = Application.getContext().getPackageName();
		// The platform may return null here, and that case reports not in the foreground.
		List<RunningAppProcessInfo> tasksInfo = am.getRunningAppProcesses();
		if(tasksInfo!=null){
			for(RunningAppProcessInfo task : tasksInfo){
				// Only a process whose name equals the package name counts, which is the app's
				// default process name.
				if(task.processName.equals(packageName)&&task.importance==RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
					return true;
				}
			}
		}
		return false;
	}
    
    public void setUserId(String userId) {
    	
    	this.userId = userId;
    }
    
    public String getUserId() {
    	
    	// Callers get an empty string instead of null when no user id was set.
    	return this.userId != null ? this.userId : "";
    }
    
}
