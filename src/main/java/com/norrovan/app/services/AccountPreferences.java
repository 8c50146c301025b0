/*
 * Keeps the signed-in account's state in one private SharedPreferences file: credentials, the
 * current user and organization, the server domain, sync markers and one-time tip flags. Every
 * read and write goes through prefs(), which opens the file on first use, and through key(), which
 * either uses a key unchanged or, for account-scoped entries, prefixes it with the stored user and
 * organization ids. Scoped entries therefore depend on setCurrentUser having run first. Changing
 * the current user switches every scoped read to a different set of keys and leaves the old ones
 * in place. Many getters and setters are aliases that reach the same stored entry under another
 * name.
 */
package com.norrovan.app.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.core.utils.JSONExtension;

/**
 * 账号设置：登录信息、当前用户/企业、服务器地址和各种提示标记，保存在 SharedPreferences 中。
 * 带 account 参数为 true 的读写只对当前用户+企业有效（键前加 userId_orgId_）。
 */
public class AccountPreferences {

    /**
     * Name of the backing file; every instance of this class that opens it sees the same entries.
     */
    private static final String PREFERENCES_NAME = "AccountPreferences";

    /**
     * Set only by init() and read everywhere through prefs().
     */
    private SharedPreferences preferences;

    public void init() {
        // Opens the file in MODE_PRIVATE through Application.getContext(); reload() and refresh()
        // just repeat this step.
        preferences = Application.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void reload() {
        init();
    }

    public void refresh() {
        init();
    }

    private SharedPreferences prefs() {
        // Opens the file on first use, so callers never have to call init() before reading or
        // writing.
        if (preferences == null) {
            init();
        }
        return preferences;
    }

    private String key(String key, boolean account) {
        // With account true, the prefix is read from the stored userId and orgId on every call:
        // user u1, org o2 and key syncVersion give u1_o2_syncVersion. With account false, the key
        // is used as given. Once setCurrentUser switches users, scoped reads find only the new
        // user's entries.
        return account ? getUserId() + "_" + getOrgId() + "_" + key : key;
    }

    private boolean flag(String key, boolean defValue) {
        // Reads an account-scoped flag with a caller-chosen default, whereas getBoolean always
        // defaults to false. The one-time tips pass true, so they keep showing until they are
        // explicitly cleared.
        return prefs().getBoolean(key(key, true), defValue);
    }

    // ---------- 通用读写 ----------

    public String getString(String key) {
        return getString(key, false);
    }

    public String getString(String key, boolean account) {
        // A missing entry reads as an empty string, never null.
        return prefs().getString(key(key, account), "");
    }

    /** The stored value as text, whatever type it was put as (e.g. putInt "defaultSetValue"). */
    public String getStringValue(String key, boolean account) {
        // getAll() returns the raw stored object, which avoids the ClassCastException that
        // getString throws for an entry of another type. An int 5 yields "5", and a missing entry
        // yields an empty string.
        Object value = prefs().getAll().get(key(key, account));
        return value == null ? "" : String.valueOf(value);
    }

    public String getValue(String key) {
        return getString(key, false);
    }

    public void putString(String key, String value) {
        putString(key, value, false);
    }

    public void putString(String key, String value, boolean account) {
        // commit() writes to disk synchronously on the calling thread before it returns; every
        // setter in this class writes this way.
        prefs().edit().putString(key(key, account), value).commit();
    }

    public void saveString(String key, String value, boolean account) {
        putString(key, value, account);
    }

    public void saveValue(String key, String value, boolean account) {
        putString(key, value, account);
    }

    public void setValue(String key, String value) {
        putString(key, value, false);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean account) {
        // Missing entries read as false; use flag() where a true default is needed.
        return prefs().getBoolean(key(key, account), false);
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(key, value, false);
    }

    public void putBoolean(String key, boolean value, boolean account) {
        prefs().edit().putBoolean(key(key, account), value).commit();
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value, false);
    }

    public void setSyncFlag(String key, boolean value, boolean account) {
        putBoolean(key, value, account);
    }

    public int getInt(String key) {
        // Always reads the unscoped key and returns 0 when the entry is absent.
        return prefs().getInt(key(key, false), 0);
    }

    public void putInt(String key, int value) {
        putInt(key, value, false);
    }

    public void putInt(String key, int value, boolean account) {
        prefs().edit().putInt(key(key, account), value).commit();
    }

    public long getLong(String key, boolean account) {
        // Missing entries read as 0.
        return prefs().getLong(key(key, account), 0L);
    }

    public void putLong(String key, long value, boolean account) {
        prefs().edit().putLong(key(key, account), value).commit();
    }

    public void remove(String key, boolean account) {
        prefs().edit().remove(key(key, account)).commit();
    }

    // ---------- 当前用户和企业 ----------

    public void setCurrentUser(String userId, String orgId) {
        // Both ids are written in one edit, so they change together. These two entries are never
        // scoped, because the scoping prefix is built from them.
        prefs().edit().putString("userId", userId).putString("orgId", orgId).commit();
    }

    public String getUserId() {
        return prefs().getString("userId", "");
    }

    /**
     * Alias of getUserId; getAccountId, getOwnerId and getBid below return the same entry.
     */
    public String getCurrentUserId() {
        return getUserId();
    }

    public String getAccountId() {
        return getUserId();
    }

    public String getOwnerId() {
        return getUserId();
    }

    public String getBid() {
        return getUserId();
    }

    public String getOrgId() {
        return prefs().getString("orgId", "");
    }

    /**
     * getCurrentOrgId and getTenantId both return the stored orgId.
     */
    public String getCurrentOrgId() {
        return getOrgId();
    }

    public String getTenantId() {
        return getOrgId();
    }

    public void setLastUserId(String userId) {
        putString("lastUserId", userId);
    }

    public void setDefaultOrgId(String orgId) {
        putString("defaultOrgId", orgId);
    }

    public void setOrgAccount(String orgAccount) {
        putString("orgAccount", orgAccount);
    }

    public void setOrgType(String orgType) {
        putString("orgType", orgType);
    }

    public String getOrgFullName() {
        return getString("orgFullName");
    }

    public void setOrgFullName(String orgFullName) {
        putString("orgFullName", orgFullName);
    }

    /**
     * Both this method and getCompanyName return the orgFullName entry.
     */
    public String getOrgName() {
        return getOrgFullName();
    }

    public String getCompanyName() {
        return getOrgFullName();
    }

    public String getAgentId() {
        return getString("agentId");
    }

    public String getLegalPerson() {
        return getString("legalPerson");
    }

    /**
     * Returns the stored login account name, the same value as getAccount().
     */
    public String getIdentify() {
        return getAccount();
    }

    public boolean isAdmin() {
        // Reads the unscoped superUser flag, which is false when absent; isManager,
        // isCompanyManager and canModifyOrgName all come down to this one value.
        return getBoolean("superUser");
    }

    public boolean isManager() {
        return isAdmin();
    }

    public boolean isCompanyManager() {
        return isAdmin();
    }

    public boolean canModifyOrgName() {
        return isAdmin();
    }

    public void setSuperUser(boolean superUser) {
        putBoolean("superUser", superUser);
    }

    // ---------- 登录凭据 ----------

    public String getAccessToken() {
        return getString("accessToken");
    }

    public void setAccessToken(String accessToken) {
        putString("accessToken", accessToken);
    }

    public String getToken() {
        // The token accessors are aliases over the single accessToken entry.
        return getAccessToken();
    }

    public void setToken(String token) {
        setAccessToken(token);
    }

    public String getRefreshToken() {
        return getString("refreshToken");
    }

    public void setRefreshToken(String refreshToken) {
        putString("refreshToken", refreshToken);
    }

    public long getExpiresIn() {
        // Returns 0 until setExpiresIn stores a value.
        return getLong("expiresIn", false);
    }

    public void setExpiresIn(long expiresIn) {
        putLong("expiresIn", expiresIn, false);
    }

    public long getLoginTime() {
        return getLong("loginTime", false);
    }

    public void setLoginTime(long loginTime) {
        putLong("loginTime", loginTime, false);
    }

    public void setLoginFlag(boolean value) {
        putBoolean("loginFlag", value);
    }

    public void setSessionFlag(boolean value) {
        putBoolean("sessionFlag", value);
    }

    public boolean isLoggedIn() {
        // Asks the login service rather than reading any stored entry, so loginFlag and
        // sessionFlag have no effect on the result.
        return Application.getLoginService().isLoggedIn();
    }

    public String getAccount() {
        return getString("account");
    }

    public void setAccount(String account) {
        putString("account", account);
    }

    public String getAccountName() {
        // Alias of getAccount, as is getLoginName.
        return getAccount();
    }

    public String getLoginName() {
        return getAccount();
    }

    public String getPassword() {
        return getString("password");
    }

    public void setPassword(String password) {
        putString("password", password);
    }

    public String getLoginCredential() {
        return getPassword();
    }

    public void setAuthCode(String authCode) {
        putString("authCode", authCode);
    }

    public void setSavedAuth(String savedAuth) {
        putString("savedAuth", savedAuth);
    }

    public void setActivationCode(String activationCode) {
        putString("activationCode", activationCode);
    }

    public LoginOptions getLoginOptions() {
        String json = getString("loginOptions");
        // Absent or empty JSON gives null without parsing. JSON that fails to parse also gives
        // null, because JSONExtension.parseObject returns null on any exception.
        return TextUtils.isEmpty(json) ? null : JSONExtension.parseObject(json, LoginOptions.class);
    }

    public void setLoginOptions(LoginOptions options) {
        // Null options are stored as an empty string, which getLoginOptions reads back as null.
        putString("loginOptions", options == null ? "" : JSONExtension.toJSONString(options));
    }

    /** 第三方登录时为 qq/weixin，账号密码登录为空串 */
    public String getLoginType() {
        LoginOptions options = getLoginOptions();
        return options == null || options.thirdType == null ? "" : options.thirdType;
    }

    public String getAccountType() {
        return getLoginType();
    }

    // ---------- 用户信息 ----------

    public String getUserName() {
        return getString("userName");
    }

    public void setUserName(String userName) {
        putString("userName", userName);
    }

    public boolean isUserNameSet() {
        // The true argument scopes the key to the current user and organization and is not a
        // default, so an unset entry reads false.
        return getBoolean("userInfoModified", true);
    }

    public void setUserInfoModified(boolean modified) {
        // Account-scoped to match isUserNameSet; setUserInfoChanged writes the same entry.
        putBoolean("userInfoModified", modified, true);
    }

    public void setUserInfoChanged(boolean changed) {
        setUserInfoModified(changed);
    }

    public String getHeadPicture() {
        return getString("headPicture");
    }

    public void setHeadPicture(String headPicture) {
        putString("headPicture", headPicture);
    }

    public String getHeadUrl() {
        return getHeadPicture();
    }

    public String getHeadPictureUrl() {
        return getHeadPicture();
    }

    public String getMobile() {
        return getString("mobile");
    }

    public void setMobile(String mobile) {
        putString("mobile", mobile);
    }

    public boolean isMobileBound() {
        return getBoolean("mobileBinding");
    }

    public void setMobileBinding(boolean bound) {
        putBoolean("mobileBinding", bound);
    }

    public void setMobileBound(boolean bound) {
        setMobileBinding(bound);
    }

    public void setBoundMobile(String mobile) {
        // Stores the number and derives the bound flag from it: a non-empty number sets
        // mobileBinding to true, and an empty or null number sets it to false. The two values are
        // written in separate commits.
        setMobile(mobile);
        setMobileBinding(!TextUtils.isEmpty(mobile));
    }

    // ---------- 服务商（合作伙伴） ----------

    public String getFacilitatorCode() {
        // Facilitator entries are account-scoped, so switching organization shows that
        // organization's values; the getPartner* methods read these same entries.
        return getString("facilitatorCode", true);
    }

    public void setFacilitatorCode(String code) {
        putString("facilitatorCode", code, true);
    }

    public String getFacilitatorMobile() {
        return getString("facilitatorMobile", true);
    }

    public void setFacilitatorMobile(String mobile) {
        putString("facilitatorMobile", mobile, true);
    }

    public void setFacilitatorName(String name) {
        putString("facilitatorName", name, true);
    }

    public String getPartnerId() {
        return getFacilitatorCode();
    }

    public String getPartnerCode() {
        return getFacilitatorCode();
    }

    public String getPartnerName() {
        return getString("facilitatorName", true);
    }

    public String getPartnerToken() {
        return getFacilitatorMobile();
    }

    // ---------- 服务器地址：登录时保存的企业域名 ----------

    public void setOrgDomain(String orgDomain) {
        putString("orgDomain", orgDomain);
    }

    public String getCustomerHost() {
        // Returns the organization domain saved at login; getServerUrl, getServerAddress and
        // getPortalHost return this same string unchanged.
        return getString("orgDomain");
    }

    public String getServerUrl() {
        return getCustomerHost();
    }

    public String getServerAddress() {
        return getCustomerHost();
    }

    public String getPortalHost() {
        return getCustomerHost();
    }

    // ---------- 同步和升级 ----------

    public long getSyncVersion() {
        // Account-scoped, and 0 for an organization that has never synced.
        return getLong("syncVersion", true);
    }

    public void setSyncVersion(long syncVersion) {
        putLong("syncVersion", syncVersion, true);
    }

    public long getLastSyncTime() {
        return getLong("syncVersion", true);
    }

    public void setLastSyncTime(long time) {
        putLong("syncVersion", time, true);
    }

    public boolean isPrivilegeInitialized() {
        // Tests for presence rather than value, so any stored time, including 0, counts as
        // initialized until the entry is removed.
        return prefs().contains(key("privilegeSyncTime", true));
    }

    public void setPrivilegeSyncTime(long time) {
        putLong("privilegeSyncTime", time, true);
    }

    public void setLastNotificationTime(long time) {
        putLong("lastNotificationTime", time, true);
    }

    public int getCacheMode() {
        // Unscoped int, 0 when never set.
        return getInt("cacheMode");
    }

    public String getMigratedVersion() {
        // Account-scoped; returns an empty string when this user and organization have no recorded
        // migration.
        return getString("migratedVersion", true);
    }

    public void setMigratedVersion(String version) {
        putString("migratedVersion", version, true);
    }

    public void setCustomerCacheValid(boolean valid) {
        putBoolean("customerCacheValid", valid, true);
    }

    public void setContactCacheValid(boolean valid) {
        putBoolean("contactCacheValid", valid, true);
    }

    public void setTodoCacheValid(boolean valid) {
        putBoolean("todoCacheValid", valid, true);
    }

    public String getIgnoredVersion() {
        // Unscoped, so an ignored version applies to every account on the device.
        return getString("ignoredVersion");
    }

    public void setIgnoredVersion(String version) {
        putString("ignoredVersion", version);
    }

    public void setIgnoreVersion(String version) {
        setIgnoredVersion(version);
    }

    public void setUpgradeInfo(String upgradeInfo) {
        putString("upgradeInfo", upgradeInfo);
    }

    // ---------- 名片扫描 ----------

    public boolean isCardScanOver3GAllowed() {
        // The true argument scopes the key and is not a default, so this reads false until
        // setCardScanOver3GAllowed stores true.
        return getBoolean("cardScanOver3G", true);
    }

    public void setCardScanOver3GAllowed(Boolean allowed) {
        // allowed is unboxed for putBoolean, so passing null throws NullPointerException.
        putBoolean("cardScanOver3G", allowed, true);
    }

    public boolean isFirstCardScan() {
        // flag() defaults to true, so each user and organization starts in the first-scan state
        // until setFirstCardScan(false) is called.
        return flag("firstCardScan", true);
    }

    public void setFirstCardScan(boolean first) {
        putBoolean("firstCardScan", first, true);
    }

    public void setCardScanIntroShowing(boolean showing) {
        putBoolean("cardScanIntroShowing", showing, true);
    }

    // ---------- 只显示一次的提示 ----------

    public boolean isShowIntroduction() {
        // Like the other tip flags below, this defaults to true for each user and organization and
        // reads false once set to false.
        return flag("showIntroduction", true);
    }

    public void setShowIntroduction(boolean show) {
        putBoolean("showIntroduction", show, true);
    }

    public boolean isShowCustomerDetailGuide() {
        return flag("showCustomerDetailGuide", true);
    }

    public void setShowCustomerDetailGuide(boolean show) {
        putBoolean("showCustomerDetailGuide", show, true);
    }

    public boolean isShowTodoIntroduction() {
        return flag("showTodoIntroduction", true);
    }

    public void setShowTodoIntroduction(boolean show) {
        putBoolean("showTodoIntroduction", show, true);
    }

    public boolean isShowWorkTimeTip() {
        return flag("showWorkTimeTip", true);
    }

    public void setShowWorkTimeTip(boolean show) {
        putBoolean("showWorkTimeTip", show, true);
    }

    public boolean isWorkTimeTipPending() {
        return flag("workTimeTipPending", true);
    }

    public void setWorkTimeTipPending(boolean pending) {
        putBoolean("workTimeTipPending", pending, true);
    }

    // ---------- 外勤上下班时间（SaveWorkTimeReqest 的 startTime/endTime/status） ----------

    public String getWorkStartTime() {
        return getString("workStartTime", true);
    }

    public String getWorkEndTime() {
        return getString("workEndTime", true);
    }

    public boolean isWorkTimeSet() {
        // True only when both times are non-empty; a start time alone counts as not set.
        return !TextUtils.isEmpty(getWorkStartTime()) && !TextUtils.isEmpty(getWorkEndTime());
    }

    public boolean isWorkTimeEnabled() {
        // Account-scoped and false when absent, unlike the tip flags read through flag().
        return getBoolean("workTimeEnabled", true);
    }
}
