/*
 * Static helpers used across the app, grouped by the section markers. Database access goes through
 * getDataHelper, which keeps one DataHelper for the file named after the current user and tenant
 * and swaps it when that name changes; clearCache closes it so the next call reopens the database
 * for the current account. Every login or organization switch ends in startLogin, which restarts
 * LoginActivity in a cleared task with auto-login extras. Most remaining public methods are
 * alternate names that forward to one implementation. The number and Map readers return 0, null or
 * a default instead of throwing.
 */
package com.norrovan.csp.customer.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.metadata.EntityMetadata;
import com.norrovan.app.services.metadata.EnumMetadata;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.app.services.metadata.FieldMetadata;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.csp.customer.data.AtUser;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.ShareData;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.data.UserDefinedEntity;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.logical.ShareManager;
import com.norrovan.csp.customer.synccontact.ABContact;
import com.norrovan.csp.customer.synccontact.AddressBookAccessor;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.InviteUserManager;
import com.norrovan.csp.customer.ui.LoginActivity;
import com.norrovan.csp.customer.ui.sync.CheckContactInfoActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.SyncContactToApp;
import com.norrovan.csp.customer.view.CommAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用工具类：数据库访问、提示与对话框、日期与格式化、JSON 与 Map 取值、拍照选图、切换企业等
 */
public class Utils {

    /** 后台任务线程池 */
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Passed to every DataHelper opened below, so all account databases use the same version.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The one open helper, guarded by the class lock in getDataHelper and clearCache. It is null
     * until first use and again after clearCache.
     */
    private static DataHelper dataHelper;

    /** 登录流程中暂存的值，登录成功后才写入账号设置 */
    private static String savedAuth = "";
    private static String thirdPartyLoginType = "";
    private static String currentAccount = "";
    private static String launchSource = "";

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, because Sunday is 1 there.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Taken from AttributeStringHelper rather than defined here, so both classes share one
     * definition of a mention tag.
     */
    private static final Pattern AT_PATTERN = AttributeStringHelper.atPattern;

    // ---------------- 数据库 ----------------

    /** 当前账号的数据库名：csp_customer_用户id_租户id_obj */
    public static String getDatabaseName(Context context) {
        AccountPreferences ap = Application.getAccountPreferences();
        // For example, user id 12 and tenant id 7 give csp_customer_12_7_obj, so each user and
        // organization pair has its own file.
        return "csp_customer_" + ap.getUserId() + "_" + ap.getTenantId() + "_obj";
    }

    /** 当前账号的数据库；账号或企业变化后换成新账号的库 */
    public static synchronized DataHelper getDataHelper() {
        String name = getDatabaseName(Application.getContext());
        // Reopens when the computed name differs from the open helper's, which happens once the
        // preferences hold another user or tenant. The old helper is closed first.
        if (dataHelper == null || !name.equals(dataHelper.getDatabaseName())) {
            if (dataHelper != null) {
                dataHelper.close();
            }
            dataHelper = new DataHelper(Application.getContext(), name, null, DATABASE_VERSION);
        }
        return dataHelper;
    }

    /**
     * This getter and every getter down to getIdGenerator return the same helper from
     * getDataHelper, so they all follow account switches in the same way.
     */
    public static DataHelper getDbHelper() {
        return getDataHelper();
    }

    public static DataHelper getDatabaseHelper() {
        return getDataHelper();
    }

    public static DataHelper getDataManager() {
        return getDataHelper();
    }

    public static DataHelper getDb() {
        return getDataHelper();
    }

    public static DataHelper getCustomerDao() {
        return getDataHelper();
    }

    public static DataHelper getCustomerStore() {
        return getDataHelper();
    }

    public static DataHelper getCustomerManager() {
        return getDataHelper();
    }

    public static DataHelper getCustomerService() {
        return getDataHelper();
    }

    public static DataHelper getCustomerCache() {
        return getDataHelper();
    }

    public static DataHelper getInstance() {
        return getDataHelper();
    }

    public static DataHelper getTodoCounter() {
        return getDataHelper();
    }

    public static DataHelper getLevelHelper() {
        return getDataHelper();
    }

    public static DataHelper getUserLevelManager() {
        return getDataHelper();
    }

    public static DataHelper getUserManager() {
        return getDataHelper();
    }

    public static DataHelper getIdGenerator() {
        return getDataHelper();
    }

    /** 打开当前账号的数据库 */
    public static void init(Context context) {
        // Opening happens as a side effect; the returned helper is discarded.
        getDataHelper();
    }

    /** 当前账号的数据库，登记为应用服务 */
    public static Object createService(Context context) {
        // Returns the helper for the account that is current at the time of the call; after a
        // switch, getDataHelper hands out a new one.
        return getDataHelper();
    }

    /** 清除缓存：关闭数据库（下次按当前账号重新打开）并清空用户缓存 */
    public static synchronized void clearCache() {
        // After this, getDataHelper sees null and opens a fresh helper for whatever account is
        // current.
        if (dataHelper != null) {
            dataHelper.close();
            dataHelper = null;
        }
        UserCache.clearCache();
    }

    /** 权限变化：删除本地数据库，下次同步从头拉取 */
    public static void clearAllData() {
        // Closing comes first so that the cached helper no longer holds the file open when
        // deleteDatabase removes it.
        clearCache();
        Context context = Application.getContext();
        context.deleteDatabase(getDatabaseName(context));
        Application.getAccountPreferences().setLastSyncTime(0L);
    }

    /** 退出前释放数据库和缓存 */
    public static void cleanUpBeforeQuit() {
        clearCache();
    }

    /** 权限重新初始化，下次同步重新获取权限 */
    public static void resetPermissions() {
        Application.getAccountPreferences().setPrivilegeSyncTime(0L);
    }

    public static AlarmManager getAlarmManager() {
        return (AlarmManager) Application.getContext().getSystemService(Context.ALARM_SERVICE);
    }

    /** 用户 id 的数值，用作评论等的所有者 */
    public static long getUser(String userId) {
        // Non-numeric or null ids give 0 through toLong.
        return toLong(userId);
    }

    public static long parseUserId(String userId) {
        return toLong(userId);
    }

    /** 当前用户是管理员或分管经理时有下属 */
    public static boolean hasSubordinates() {
        // The level is looked up in UserCache under the numeric id of the signed-in user; if no
        // level is cached, the user counts as having no subordinates.
        UserLevel level = UserCache.getUserLevel(toLong(Application.getAccountPreferences().getUserId()));
        return level != null && (level.userLevel == UserLevel.USER_LEVEL_ADMIN
                || level.userLevel == UserLevel.USER_LEVEL_MANAGER);
    }

    /**
     * Unlike hasSubordinates, these two read the flags stored in the account preferences, not the
     * cached user level.
     */
    public static boolean isManager() {
        return Application.getAccountPreferences().isManager();
    }

    public static boolean isAdmin() {
        return Application.getAccountPreferences().isAdmin();
    }

    /** 客户的电话，没有时为空串 */
    // ---------------- 配置与版本 ----------------

    /** 读取默认主题 */
    public static void initConfig() {
        // Only touches the ThemeManager singleton so that it gets created; the instance is not
        // kept.
        com.norrovan.csp.themes.ThemeManager.getInstance();
    }

    public static String getVersionName(Context context) {
        // Any lookup failure yields an empty string instead of an exception.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** 机型与系统版本 */
    public static String getDeviceInfo() {
        return Build.MODEL + "," + Build.VERSION.RELEASE;
    }

    /** 比较 "2.0.1" 形式的版本号，v1 较小时为负数，相等为 0 */
    public static int compareVersion(String v1, String v2) {
        // split takes a regex, so the dot is escaped. Parts that are not numbers read as 0 through
        // parseInt.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as 0, so "1.0" equals "1". Comparing "2.0.1" with "2.1", the
            // second parts 0 and 1 differ, so the result is -1.
            int x = i < a.length ? parseInt(a[i]) : 0;
            int y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static void setSavedAuth(String auth) {
        savedAuth = auth;
    }

    public static String getSavedAuth() {
        return savedAuth;
    }

    public static void setThirdPartyLoginType(String type) {
        thirdPartyLoginType = type;
    }

    public static void setCurrentAccount(String account) {
        currentAccount = account;
    }

    public static void setLaunchSource(String source) {
        launchSource = source;
    }

    // ---------------- 登录与切换企业 ----------------

    /** 打开登录页并自动登录 */
    private static void startLogin(Context context, String userName, String password, String orgId, String code) {
        // Every login path funnels here: LoginActivity receives the credentials, organization and
        // code as extras, with needAutoLogin set to true.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("userPassword", password);
        intent.putExtra("orgId", orgId);
        intent.putExtra("code", code);
        intent.putExtra("needAutoLogin", true);
        // NEW_TASK allows a non-Activity context to start the page. CLEAR_TASK removes the
        // activities already in the task, so Back cannot return to screens from the previous
        // session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void login(Context context, String userName, String password, String orgId) {
        startLogin(context, userName, password, orgId, "");
    }

    public static void loginWithCode(Context context, String orgId, String code, String account) {
        // In a code login the account goes in as the user name and the password stays empty.
        startLogin(context, account, "", orgId, code);
    }

    /** 以当前账号登录指定企业 */
    public static void enterApp(Context context, String userId, String code, String orgId) {
        AccountPreferences ap = Application.getAccountPreferences();
        // The credentials come from the account preferences; only the organization and code vary.
        startLogin(context, ap.getAccount(), ap.getPassword(), orgId, code);
    }

    /** 切换到当前账号的另一个企业：重新登录，登录成功后进入新企业的首页 */
    public static void switchOrganization(Context context, String orgId) {
        // Closing the database and clearing UserCache first means nothing from the old
        // organization stays cached once the new login runs.
        clearCache();
        AccountPreferences ap = Application.getAccountPreferences();
        startLogin(context, ap.getAccount(), ap.getPassword(), orgId, "");
    }

    public static void switchOrg(Context context, String orgId) {
        switchOrganization(context, orgId);
    }

    public static void showSwitchOrgDialog(final Context context, String orgName, final String account,
                                           final String orgId, final String code, CommAlertDialog.CancelClick cancelClick) {
        // The message names the target organization. OK switches; cancel only closes the dialog
        // and then calls cancelClick.
        showSwitchDialog(context, String.format("是否切换到【%s】？", orgName), new Runnable() {
            @Override
            public void run() {
                switchOrganization(context, orgId);
            }
        }, cancelClick);
    }

    public static void showSwitchAccountDialog(final Context context, String orgName, final String account,
                                               final String orgId, final String code, CommAlertDialog.CancelClick cancelClick) {
        showSwitchDialog(context, String.format("是否切换到账号【%s】的企业【%s】？", account, orgName), new Runnable() {
            @Override
            public void run() {
                // Applies the same cache reset as an organization switch, then starts a code login
                // for the other account with an empty password.
                clearCache();
                loginWithCode(context, orgId, code, account);
            }
        }, cancelClick);
    }

    private static void showSwitchDialog(Context context, String message, final Runnable onOk,
                                         final CommAlertDialog.CancelClick cancelClick) {
        final CommAlertDialog dialog = new CommAlertDialog(context);
        dialog.setMessage(message);
        dialog.setOkText("切换");
        dialog.setCancelText("不切换");
        dialog.setOkClick(new CommAlertDialog.OkClick() {
            @Override
            public void OkClick() {
                // Both buttons dismiss the dialog before running their action. cancelClick may be
                // null, in which case it is skipped.
                dialog.dismiss();
                onOk.run();
            }
        });
        dialog.setCancelClick(new CommAlertDialog.CancelClick() {
            @Override
            public void CancelClick() {
                dialog.dismiss();
                if (cancelClick != null) {
                    cancelClick.CancelClick();
                }
            }
        });
        dialog.show();
    }

    public static void openInvite(Context context) {
        context.startActivity(new Intent(context, InviteUserManager.class));
    }

    public static void openInvitePanel(Context context) {
        openInvite(context);
    }

    /** 打开核对页，把手机通讯录中的联系人建成客户，结果以事件通知 */
    public static void syncContactToApp(BaseActivity activity, long rawId) {
        try {
            Bundle bundle = new Bundle();
            // The address book turns the raw contact id into a contact id, and that id is what
            // CheckContactInfoActivity reads from the bundle.
            bundle.putLong(CheckContactInfoActivity.BUNDLE_KEY_ABCONTACT_ID,
                    AddressBookAccessor.getInstance(activity).getContactIdByRawContactId(rawId));
            activity.startActivity(CheckContactInfoActivity.class, bundle);
        } catch (Exception e) {
            // Any failure is only printed; no page opens and the caller is not told.
            e.printStackTrace();
        }
    }

    public static void shareWebPage(Context context, String content, String url, String title, String icon) {
        // The four values are copied into a ShareData, and ShareManager handles the rest.
        ShareData data = new ShareData();
        data.shareContent = content;
        data.shareUrl = url;
        data.shareTitle = title;
        data.shareIcon = icon;
        ShareManager.getInstance(context).share(data);
    }

    // ---------------- 提示与对话框 ----------------

    public static void showToast(Context context, String msg) {
        // A null context or an empty message is ignored, so callers can pass an error text that
        // may be missing.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * showMessage and the one-argument showErrorMessage are plain toasts with the same null and
     * empty rules.
     */
    public static void showMessage(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showErrorMessage(Context context, String msg) {
        showToast(context, msg);
    }

    /** 在页面的错误提示区显示错误 */
    public static void showErrorMessage(View errorView, TextView errorText, String msg) {
        // Fills in the text before making the area visible; nothing here ever hides the area
        // again.
        errorText.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * showError and showErrorView forward to the form that takes views.
     */
    public static void showError(View errorView, TextView errorText, String msg) {
        showErrorMessage(errorView, errorText, msg);
    }

    public static void showErrorView(View errorView, TextView errorText, String msg) {
        showErrorMessage(errorView, errorText, msg);
    }

    public static ProgressDialog createLoadingDialog(Context context, boolean cancelable) {
        // The default text is 请稍候.... Touches outside the dialog never cancel it; cancelable only
        // decides whether Back does.
        return createLoadingDialog(context, "请稍候...", cancelable);
    }

    public static ProgressDialog createLoadingDialog(Context context, String msg, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static ProgressDialog createProgressDialog(Context context, boolean cancelable) {
        return createLoadingDialog(context, cancelable);
    }

    public static ProgressDialog createProgressDialog(Context context, String msg, boolean cancelable) {
        // A null or empty msg falls back to the default text.
        return createLoadingDialog(context, TextUtils.isEmpty(msg) ? "请稍候..." : msg, cancelable);
    }

    public static ProgressDialog createDialog(Context context, boolean cancelable) {
        return createLoadingDialog(context, cancelable);
    }

    /**
     * Returns a dialog that is already showing, so the caller is responsible for dismissing it.
     */
    public static ProgressDialog showLoadingDialog(Context context, boolean cancelable) {
        ProgressDialog dialog = createLoadingDialog(context, cancelable);
        dialog.show();
        return dialog;
    }

    // ---------------- 网络、电话、屏幕 ----------------

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void callPhone(Context context, String phone) {
        // A null or empty number shows a toast instead of opening the dialer.
        if (TextUtils.isEmpty(phone)) {
            showToast(context, "没有电话哦!");
            return;
        }
        // ACTION_DIAL only fills in the dialer; the user still places the call. NEW_TASK lets a
        // non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int dpToPx(Context context, float dp) {
        // The float result is truncated. For example, 3 dp at density 1.5 is 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * dip2px, dipToPx and dpToPxInt forward unchanged.
     */
    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 按各行高度之和设置列表高度，便于放在滚动视图里 */
    public static void setListViewHeight(Context context, ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built and measured with an unspecified size, so every row of the adapter
            // is created here once.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, hence count - 1. Three rows of 48 px with a 1 px divider give
        // 146 px; an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    public static void setupListView(Context context, ListView listView) {
        setListViewHeight(context, listView);
    }

    /** 地图能否查到这个地址 */
    public static boolean isAddressSearchable(String address) {
        // If there is no address or no geocoder on the device, the address is not searchable.
        if (TextUtils.isEmpty(address) || !Geocoder.isPresent()) {
            return false;
        }
        try {
            // One result is enough to answer yes; any exception from the lookup counts as not
            // found.
            List<Address> result = new Geocoder(Application.getContext()).getFromLocationName(address, 1);
            return result != null && result.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------- 字符串 ----------------

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Unlike isEmpty, text made only of spaces counts as blank: "  " is not empty but is blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean hasText(String s) {
        return isNotBlank(s);
    }

    public static String join(Collection<?> items, String separator) {
        // Each item's toString() is joined; for example, [1, 2] with "," gives "1,2".
        return TextUtils.join(separator, items);
    }

    /** 手机号：1 开头的 11 位数字 */
    public static boolean isMobile(String s) {
        // The text is trimmed first, so surrounding spaces are allowed. A country code or
        // separators make the check fail.
        return s != null && s.trim().matches("^1\\d{10}$");
    }

    /**
     * isMobileNumber, isPhoneNumber, isValidPhone and isValidPhoneNumber all forward to isMobile.
     */
    public static boolean isMobileNumber(String s) {
        return isMobile(s);
    }

    public static boolean isPhoneNumber(String s) {
        return isMobile(s);
    }

    public static boolean isValidPhone(String s) {
        return isMobile(s);
    }

    public static boolean isValidPhoneNumber(String s) {
        return isMobile(s);
    }

    /** 在正则和替换串中都按原文匹配：给特殊字符加反斜杠 */
    public static String escapeRegex(String s) {
        // A backslash is put before each of \ ^ $ . | ? * + ( ) [ ] { }. For example, "1+1"
        // becomes "1\+1", and null gives an empty string.
        return s == null ? "" : s.replaceAll("([\\\\^$.|?*+()\\[\\]{}])", "\\\\$1");
    }

    public static String escapeAtName(String name) {
        return escapeRegex(name);
    }

    /** 查询关键字里的单引号转义，用于拼接 SQL 的 like 条件 */
    public static String formatKeyword(String keyword) {
        // Each single quote is doubled, as SQL string literals require; for example, it's becomes
        // it''s.
        return keyword.replace("'", "''");
    }

    /** 前段+彩色的数值+后段，可多组，最后一个参数是颜色，如 "#4fbdea" */
    public static SpannableString buildColoredText(String... parts) {
        // The last argument is always taken as the color and is never appended to the text.
        int color = Color.parseColor(parts[parts.length - 1]);
        StringBuilder sb = new StringBuilder();
        List<int[]> ranges = new ArrayList<int[]>();
        for (int i = 0; i < parts.length - 1; i++) {
            // Groups of three are read as prefix, colored value and suffix, so indexes 1, 4, 7 and
            // so on are colored. For example, ("共", "5", "条", "#4fbdea") gives 共5条 with the span
            // over 5 at [1, 2).
            if (i % 3 == 1) {
                ranges.add(new int[]{sb.length(), sb.length() + parts[i].length()});
            }
            sb.append(parts[i]);
        }
        // Spans are set only after the whole text is built, because the SpannableString is created
        // from the finished string.
        SpannableString ss = new SpannableString(sb.toString());
        for (int[] r : ranges) {
            ss.setSpan(new ForegroundColorSpan(color), r[0], r[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /** 内容中的 {@名字,id} 显示为 @名字 */
    public static SpannableString getAtSpannable(Context context, String content, String customerId) {
        // The content and customerId are passed on unchanged; the other spannable getters below
        // are alternate names for this one.
        return AttributeStringHelper.highlightAtMentions(context, content, customerId);
    }

    public static SpannableString getSpannable(Context context, String content, String customerId) {
        return getAtSpannable(context, content, customerId);
    }

    public static SpannableString getSpannableString(Context context, String content, String customerId) {
        return getAtSpannable(context, content, customerId);
    }

    public static SpannableString buildSpannable(Context context, String content, String customerId) {
        return getAtSpannable(context, content, customerId);
    }

    public static SpannableString buildSpannableContent(Context context, String content, String customerId) {
        return getAtSpannable(context, content, customerId);
    }

    public static SpannableString toSpannable(Context context, String content, String customerId) {
        return getAtSpannable(context, content, customerId);
    }

    public static SpannableString formatAtContent(Context context, String content, String customerId) {
        return getAtSpannable(context, content, customerId);
    }

    /** 内容中 {@名字,id} 标签里的用户 */
    public static List<AtUser> parseAtUsers(String content) {
        List<AtUser> users = new ArrayList<AtUser>();
        // Null or empty content gives an empty list, never null.
        if (TextUtils.isEmpty(content)) {
            return users;
        }
        Matcher matcher = AT_PATTERN.matcher(content);
        while (matcher.find()) {
            // Groups 1 and 2 of each match become one AtUser, in order of appearance; a repeated
            // mention gives a repeated entry.
            users.add(new AtUser(matcher.group(1), matcher.group(2)));
        }
        return users;
    }

    // ---------------- 数字与日期 ----------------

    public static long parseLong(String s) {
        try {
            // The text is trimmed first. Null, empty or non-integer text such as "12.5" gives 0
            // instead of an exception.
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(Object o) {
        // Works on any object through toString(), so a Double 5.0 becomes "5.0" and therefore
        // gives 0.
        return o == null ? 0 : parseLong(o.toString());
    }

    public static int parseInt(String s) {
        try {
            // Follows the same rules as parseLong but for int; values beyond the int range also
            // give 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(Object o) {
        return o == null ? 0 : parseInt(o.toString());
    }

    public static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" 或毫秒数转成毫秒，无法解析时为 0 */
    public static long parseTime(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            // The pattern is tried first. Text it cannot parse goes to parseLong, so a plain digit
            // string is taken as milliseconds and anything else gives 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return parseLong(s);
        }
    }

    /** 金额，去掉多余的 0，如 1200.50 显示为 1200.5 */
    public static String formatPrice(double price) {
        // Shows at most two decimals with trailing zeros dropped; for example, 3.0 gives "3".
        return new DecimalFormat("0.##").format(price);
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /** 跟进时间：今天显示时分，今年显示月日，更早显示年月日 */
    public static String formatRecordTime(long time) {
        // A time from today shows HH:mm. Otherwise the year of time is compared with the current
        // year, which is read from the same Calendar before it is moved to time.
        if (DateTime.isSameDay(time, System.currentTimeMillis())) {
            return formatTime(time);
        }
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(time);
        String pattern = c.get(Calendar.YEAR) == year ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static String formatTodoTime(long time) {
        return formatRecordTime(time);
    }

    public static String getWeekDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK is 1 for Sunday, so Sunday maps to 周日 at index 0.
        return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String formatWeekDay(long time) {
        return getWeekDay(new Date(time));
    }

    // ---------------- JSON 与 Map ----------------

    public static String toJson(Object o) {
        // JSON work is delegated to JSONExtension; the parse and list variants below only forward
        // to it.
        return JSONExtension.toJSONString(o);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSONExtension.parseObject(json, clazz);
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return JSONExtension.parseArray(json, clazz);
    }

    public static <T> List<T> parseJsonList(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> List<T> splitToList(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    /** 序列化成 JSON 文本，用于 Intent 和设置中保存 */
    public static String serialize(Object o) {
        return toJson(o);
    }

    public static <T> T fromMap(Map<?, ?> map, Class<T> clazz) {
        return JSONExtension.convertValue(map, clazz);
    }

    public static <T> T mapToObject(Map<?, ?> map, Class<T> clazz) {
        // Unlike fromMap, a null map returns null before any conversion.
        return map == null ? null : fromMap(map, clazz);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(Object o) {
        // Converted by JSONExtension.convertValue with Map as the target type; the cast to String
        // keys is unchecked.
        return JSONExtension.convertValue(o, Map.class);
    }

    /** 实体按元数据字段名取值，供动态布局显示 */
    public static Map<String, Object> toValueMap(UserDefinedEntity entity) {
        // Delegates to the entity's getMapSendServer; customerToMap is the same call for a
        // CustomerV3.
        return entity.getMapSendServer();
    }

    public static Map<String, Object> customerToMap(CustomerV3 customer) {
        return toValueMap(customer);
    }

    public static Object getValue(Map<?, ?> map, String key) {
        // Every getter below goes through here, so a null map behaves like a missing key.
        return map == null ? null : map.get(key);
    }

    /** 值的文本，没有时为 null */
    public static String getString(Map<?, ?> map, String key) {
        Object value = getValue(map, key);
        // Non-text values are turned into text; for example, the number 5 becomes "5".
        return value == null ? null : value.toString();
    }

    public static String getString(Map<?, ?> map, String key, String defaultValue) {
        String value = getString(map, key);
        // The default replaces only a missing or null value; an empty string is returned as it is.
        return value == null ? defaultValue : value;
    }

    public static String getStringOrDefault(Map<?, ?> map, String key, String defaultValue) {
        return getString(map, key, defaultValue);
    }

    /** 值的文本，没有时为空串 */
    public static String getStringValue(Map<?, ?> map, String key) {
        return getString(map, key, "");
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<?, ?> map, String key) {
        Object value = getValue(map, key);
        // A value that is not a Map, such as a string, also gives null.
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    public static Map<String, Object> getSubMap(Map<?, ?> map, String key) {
        return getMap(map, key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getMapValue(Map<?, ?> map, String key) {
        // The cast is not checked here; a mismatched type shows up as a ClassCastException where
        // the caller uses the value.
        return (T) getValue(map, key);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getList(Map<?, ?> map, String key) {
        Object value = getValue(map, key);
        // Only the list itself is type-checked, not its elements.
        return value instanceof List ? (List<Map<String, Object>>) value : null;
    }

    public static List<Map<String, Object>> getMapList(Map<?, ?> map, String key) {
        return getList(map, key);
    }

    public static List<Map<String, Object>> getListValue(Map<?, ?> map, String key) {
        return getList(map, key);
    }

    /** 引用字段可能是 {id:..} 对象、文本或数字 */
    public static long getIdFromObject(Object o) {
        // A reference given as {"id": "42"} and one given as "42" or 42 all give 42; null gives 0.
        if (o instanceof Map) {
            return toLong(((Map<?, ?>) o).get("id"));
        }
        return toLong(o);
    }

    // ---------------- 实体转换 ----------------

    /** 服务端返回的联系人 */
    @SuppressWarnings("unchecked")
    public static ContactV3 parseContact(Map<?, ?> map) {
        // A null map gives null; otherwise the contact fills itself from the server-format map.
        if (map == null) {
            return null;
        }
        ContactV3 contact = new ContactV3();
        contact.fromServerResult((Map<String, Object>) map);
        return contact;
    }

    /** 页面表单中的联系人 */
    @SuppressWarnings("unchecked")
    public static ContactV3 mapToContact(Map<?, ?> map) {
        ContactV3 contact = new ContactV3();
        contact.copyFromClientMap((Map<String, Object>) map);
        // syncState is read from the map separately and defaults to 0 when absent.
        contact.syncState = JSONExtension.optInt((Map<String, Object>) map, "syncState", 0);
        return contact;
    }

    public static ContactV3 toContact(Map<?, ?> map) {
        return mapToContact(map);
    }

    @SuppressWarnings("unchecked")
    public static CustomerV3 parseCustomer(Map<?, ?> map) {
        if (map == null) {
            return null;
        }
        CustomerV3 customer = new CustomerV3();
        customer.fromServerResult((Map<String, Object>) map);
        return customer;
    }

    public static CustomerV3 toCustomer(Map<?, ?> map) {
        return parseCustomer(map);
    }

    public static CustomerV3 customerFromMap(Map<?, ?> map) {
        return parseCustomer(map);
    }

    @SuppressWarnings("unchecked")
    public static Todo toTodo(Map<?, ?> map) {
        Todo todo = new Todo();
        todo.fromServerResult((Map<String, Object>) map);
        return todo;
    }

    /** 转换失败时为 null */
    public static Comment commentFromMap(Map<?, ?> map) {
        // Any conversion failure returns null, so callers must handle a missing comment.
        try {
            return fromMap(map, Comment.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static Comment toComment(Map<?, ?> map) {
        return commentFromMap(map);
    }

    public static AttachmentV3 attachmentFromMap(Map<?, ?> map) {
        try {
            // Follows the same null-on-failure rule as commentFromMap.
            return fromMap(map, AttachmentV3.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static AttachmentV3 toAttachment(Map<?, ?> map) {
        return attachmentFromMap(map);
    }

    // ---------------- 元数据 ----------------

    private static MetaDataService metaData() {
        // Fetched from the application service registry on each call. It may be null, which every
        // caller below checks.
        return Application.getService(MetaDataService.class);
    }

    /** 枚举值的显示名，找不到时为空串 */
    public static String getEnumValueName(String enumName, String value) {
        MetaDataService service = metaData();
        // An empty value or a missing metadata service short-circuits to null, and so to an empty
        // label.
        EnumMetadata metadata = service == null || TextUtils.isEmpty(value) ? null : service.getCachedEnumMetaData(enumName);
        EnumValue enumValue = metadata == null ? null : metadata.getEnumValueByName(value);
        // Values are matched by name within the cached enum; an unknown value also gives an empty
        // string.
        return enumValue == null ? "" : enumValue.label;
    }

    /** 跟进状态（statusEnum）的显示名 */
    public static String getStatusLabel(String status) {
        return getEnumValueName("statusEnum", status);
    }

    public static String getRecordStatusText(String status) {
        return getStatusLabel(status);
    }

    public static String parseStatus(String status) {
        return getStatusLabel(status);
    }

    public static String getEnumLabel(String status) {
        return getStatusLabel(status);
    }

    private static FieldMetadata customerField(String fieldName) {
        MetaDataService service = metaData();
        EntityMetadata entity = service == null ? null : service.getCachedMetaData("Customer");
        // Looks the field up in the cached Customer entity; missing metadata or a missing fields
        // map gives null.
        return entity == null || entity.fields == null ? null : entity.fields.get(fieldName);
    }

    /** 客户字段对应的枚举名 */
    public static String getEnumName(String fieldName) {
        FieldMetadata field = customerField(fieldName);
        // A field missing from metadata returns the field name itself as the enum name.
        return field == null ? fieldName : field.enumName;
    }

    public static String toEnumMetadataName(String fieldName) {
        return getEnumName(fieldName);
    }

    /** 客户字段的显示名 */
    public static String getEnumGroupLabel(String fieldName) {
        FieldMetadata field = customerField(fieldName);
        return field == null ? "" : field.label;
    }

    /** 字段名 -> 显示名 */
    public static Map<String, String> toLabelMap(Map<String, String> fields) {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            String label = getEnumGroupLabel(entry.getKey());
            // The keys stay the same. The metadata label wins, and the caller's value is kept only
            // when no label is found.
            result.put(entry.getKey(), TextUtils.isEmpty(label) ? entry.getValue() : label);
        }
        return result;
    }

    /** 去掉元数据中已没有的客户字段 */
    public static Map<String, String> buildFilterMap(Map<String, String> enumLabelMap) {
        Map<String, String> result = new HashMap<String, String>();
        MetaDataService service = metaData();
        EntityMetadata entity = service == null ? null : service.getCachedMetaData("Customer");
        for (Map.Entry<String, String> entry : enumLabelMap.entrySet()) {
            // keys are enum names: keep those a customer field still uses
            for (FieldMetadata field : entity == null || entity.fields == null ? new ArrayList<FieldMetadata>() : entity.fields.values()) {
                if (entry.getKey().equals(field.enumName)) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    /** 选中的枚举值，放入 Bundle 传回 */
    public static Serializable convertEnumValue(EnumValue value) {
        // The EnumValue is returned as its JSON text, which is a String and therefore
        // Serializable.
        return toJson(value);
    }

    public static Serializable toSerializable(Object value) {
        return toJson(value);
    }

    // ---------------- 文件与图片 ----------------

    public static String getFromAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            // The buffer is sized by available() and filled by a single read. A read result of -1
            // is treated as 0 bytes, which gives an empty string.
            byte[] buffer = new byte[in.available()];
            int n = in.read(buffer);
            in.close();
            return new String(buffer, 0, Math.max(n, 0), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are printed and an empty string is returned.
            return "";
        }
    }

    public static String readAsset(Context context, String fileName) {
        return getFromAssets(context, fileName);
    }

    public static String readAssetFile(Context context, String fileName) {
        return getFromAssets(context, fileName);
    }

    /** 扩展名（含点），如 ".jpg" */
    public static String getFileSuffix(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // Returns the text from the last dot on; for example, "a/b.jpg" gives ".jpg". No dot, or a
        // null path, gives an empty string.
        return dot < 0 ? "" : path.substring(dot);
    }

    public static String getFileName(String path) {
        // Returns the last path segment through File.getName; null gives an empty string.
        return path == null ? "" : new File(path).getName();
    }

    /** 附件列表中第一个附件的类型 */
    public static String getFileType(String attachmentData) {
        List<AttachmentV3> list = TextUtils.isEmpty(attachmentData) ? null : parseList(attachmentData, AttachmentV3.class);
        // Only the first parsed attachment counts; empty input or an empty list gives an empty
        // string.
        return list == null || list.isEmpty() ? "" : list.get(0).fileType;
    }

    public static void deleteFile(String path) {
        // A null or empty path does nothing.
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /** 语音的播放地址：本地文件或网络地址 */
    public static String getAudioPath(String path) {
        // Voice paths follow the same rule as image URLs.
        return formatImageUrl(path);
    }

    /** 服务端的相对地址补全为完整地址 */
    public static String formatImageUrl(String url) {
        // Absolute http or https addresses and paths starting with / are returned as they are, as
        // is null or empty input.
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("/")) {
            return url;
        }
        // Otherwise the portal host is prefixed; for example, img/a.png becomes host +
        // "/img/a.png".
        return Application.getAccountPreferences().getPortalHost() + "/" + url;
    }

    public static String getImageUrl(String url) {
        return formatImageUrl(url);
    }

    public static String buildHeadUrl(String url) {
        return formatImageUrl(url);
    }

    /** 拍照存到图片目录，文件名记在 tempPictureNameKey */
    public static void takePhoto(Activity activity, int requestCode) {
        // mkdirs runs first so the camera has a directory to write into; it does nothing when the
        // directory already exists.
        new File(Constants.imageDir).mkdirs();
        // The file name comes from the current milliseconds and is stored under tempPictureNameKey
        // so the result handler can find the photo. The camera writes to this file through
        // EXTRA_OUTPUT.
        String fileName = Constants.imageDir + System.currentTimeMillis() + ".jpg";
        Application.getAccountPreferences().putString("tempPictureNameKey", fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void takePicture(Activity activity, int requestCode) {
        takePhoto(activity, requestCode);
    }

    public static void startCamera(Activity activity, int requestCode) {
        takePhoto(activity, requestCode);
    }

    /** 从相册选图 */
    public static void pickPicture(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickFromGallery(Activity activity, int requestCode) {
        pickPicture(activity, requestCode);
    }

    public static void choosePicture(Activity activity, int requestCode) {
        pickPicture(activity, requestCode);
    }

    /** 相册返回的图片路径 */
    public static String getPicturePath(Context context, Intent data) {
        // A missing result intent or one without data gives null.
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        // A file URI already holds the path; other URIs are resolved through the media store's
        // DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // If there is no row the result is null; the cursor is closed in every case.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** 裁剪为正方形头像，结果写回原文件 */
    public static void cropPicture(Activity activity, String fileName, int requestCode) {
        Uri uri = Uri.fromFile(new File(fileName));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Uses a 1:1 aspect ratio and 300 by 300 output. With return-data false and EXTRA_OUTPUT
        // set to the same URI, the crop replaces the source file.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void cropImage(Activity activity, String fileName, int requestCode) {
        cropPicture(activity, fileName, requestCode);
    }

    /** 复制到目标文件并压缩 */
    public static boolean compressPicture(String src, String dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            // The source is first copied in 8 KB blocks, then compressToFile works on the copy in
            // place with 720 and 1280, so the source file is left as it was.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return new CompressPicture().compressToFile(dst, dst, 720, 1280);
        } catch (Exception e) {
            e.printStackTrace();
            // Any error is printed and reported as false.
            return false;
        }
    }

    public static boolean compressImage(String src, String dst) {
        return compressPicture(src, dst);
    }

    /** 相册图片复制到图片目录并压缩，返回新路径；失败时用原路径 */
    public static String saveImage(String path) {
        new File(Constants.imageDir).mkdirs();
        // The new name keeps the source's extension; for example, a .png source gives a
        // millisecond-based name ending in .png.
        String fileName = Constants.imageDir + System.currentTimeMillis() + getFileSuffix(path);
        // On failure the caller gets the original path back.
        return compressPicture(path, fileName) ? fileName : path;
    }
}
