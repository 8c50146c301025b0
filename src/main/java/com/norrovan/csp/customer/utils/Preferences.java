/*
 * Keeps user, setup-step, version and scratch values as strings in the app's default
 * SharedPreferences through one shared instance obtained with getInstance. Every accessor first
 * re-fetches the preferences object if the field is null, then reads or writes a single key.
 * Getters return an empty string for a missing key, and clearUserInfo resets user fields by
 * writing empty strings rather than removing keys.
 */
package com.norrovan.csp.customer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
	private static String userNameKey = "user_name";
	private static String cspUserNameKey = "csp_user_name";
	private static String registCodeKey = "regist_code";
	private static String userOrgFullnameKey = "user_org_fullname";
	private static String currentStepKey = "current_step";
	private static String isAgreeKey = "is_agree";
	private static String isMobileKey = "is_mobile";
	private static String isTrialKey = "is_trial";
	private static String userPwdKey = "user_pwd";
	private static String orgIdKey = "org_id";
	private static String isCreateVmKey = "is_create_vm";
	
	

	private static String versionInfoKey = "version_info";
	/**
	 * Filled by the constructor; the null checks in each accessor re-create it from context if it
	 * is ever null.
	 */
	private SharedPreferences preferences = null;

	private static Preferences instance;

	private Context context = null;

	private Preferences(Context context) {
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	public void setVersionInfo(String value) {
		if (null == preferences) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		// commit() blocks until the value is written, and its boolean result is discarded.
		preferences.edit().putString(versionInfoKey, value).commit();
	}

	public String getVersionInfo() {
		if (null == preferences) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		// Empty string, not null, when no version was ever stored.
		return preferences.getString(versionInfoKey, "");
	}

	/**
	 * Synchronized so two threads cannot both build an instance; the context of the first call is
	 * kept and later context arguments are ignored.
	 */
	public synchronized static Preferences getInstance(Context context) {
		if (null == instance) {
			instance = new Preferences(context);
		}

		return instance;
	}

	public void setUserName(String value) {
		if (null == preferences) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		preferences.edit().putString(userNameKey, value).commit();
	}
	
	public void setCspUserName(String value) {
		if (null == preferences) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		preferences.edit().putString(cspUserNameKey, value).commit();
	}

	public void setRegistCode(String value) {
		if (null == preferences) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		preferences.edit().putString(registCodeKey, value).commit();
	}

	public void setUserOrgFullname(String value) {
		if (null == preferences) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		preferences.edit().putString(userOrgFullnameKey, value).commit();
	}

	public void setCurrentStep(String value) {
		if (null == preferences) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		preferences.edit().putString(currentStepKey, value).commit();
	}

	public String getCurrentStep() {
		if (null == preferences) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		return preferences.getString(currentStepKey, "");
	}

	/**
	 * Five separate commits, one per key, so a crash partway leaves some fields cleared and others
	 * not; the password, org id and flag keys are not touched.
	 */
	public void clearUserInfo() {
        setCurrentStep("");
        setUserName("");
        setCspUserName("");
        setRegistCode("");
        setUserOrgFullname("");
    }


	public void setTempCameraPic(String value) {
		if (null == preferences) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		// Uses a literal key rather than a field, so getTempCameraPic must spell it identically.
		preferences.edit().putString("tempCameraPic", value).commit();
	}

	public String getTempCameraPic() {
		if (null == preferences) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		return preferences.getString("tempCameraPic", "");
	}

	/**
	 * Writes any caller-chosen key; getString reads it back.
	 */
	public void putString2(String key, String value) {
		if (null == preferences) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return preferences.getString(key, "");
	}

}
