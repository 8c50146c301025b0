/*
 * Helpers for the contact-sync code. They join values with a separator and an optional cap, split
 * number strings through ContactHelper, filter RawContactItem lists by keyword, clear the address
 * book and ignore caches, and show the sync error toast. The many split methods and the many toast
 * methods are aliases with identical bodies. Toasts are posted to the main looper, so any of these
 * can be called from a worker thread.
 */
package com.norrovan.csp.customer.synccontact;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通讯录同步工具：号码拆分/拼接、联系人过滤、错误提示（可在后台线程调用）
 */
public class SyncToolUtils {

	public static String join(Collection<?> list, String sep) {
		// A cap of Integer.MAX_VALUE means every non-empty value is joined.
		return join(list, sep, Integer.MAX_VALUE);
	}

	/**
	 * 最多拼接max个非空值
	 */
	public static String join(Collection<?> list, String sep, int max) {
		StringBuilder s = new StringBuilder();
		int count = 0;
		if (list != null) {
			for (Object o : list) {
				// Null values and values whose toString is empty are skipped and do not count
				// toward max; once max values are taken, the rest are skipped. For example, ["a",
				// null, "", "b", "c"] with "," and max 2 gives "a,b".
				if (o == null || TextUtils.isEmpty(o.toString()) || count >= max) {
					continue;
				}
				// The separator goes only between appended values, so there is none at either end;
				// a null or empty list gives "".
				if (s.length() > 0) {
					s.append(sep);
				}
				s.append(o);
				count++;
			}
		}
		return s.toString();
	}

	public static String joinLimited(Collection<?> list, String sep, int max) {
		return join(list, sep, max);
	}

	public static String joinPhones(Collection<?> list, String sep, int max) {
		return join(list, sep, max);
	}

	public static List<String> toList(String str) {
		return ContactHelper.splitNumbers(str);
	}

	public static List<String> splitPhones(String str) {
		return ContactHelper.splitNumbers(str);
	}

	public static List<String> splitPhoneNumber(String str) {
		return ContactHelper.splitNumbers(str);
	}

	public static List<String> splitPhoneNumbers(String str) {
		return ContactHelper.splitNumbers(str);
	}

	public static List<String> parsePhoneNumbers(String str) {
		return ContactHelper.splitNumbers(str);
	}

	public static List<String> getNumberList(ContactV3 contact) {
		return ContactHelper.getPhoneNumbers(contact);
	}

	/**
	 * 按姓名、简拼、全拼或号码包含关键字（不区分大小写）过滤
	 */
	public static List<RawContactItem> filterContacts(List<RawContactItem> items, String keyword) {
		List<RawContactItem> result = new ArrayList<RawContactItem>();
		// A null keyword becomes "", which any non-null string contains. The joined phone string
		// is never null, so every item then matches. items itself must not be null.
		String key = keyword == null ? "" : keyword.toLowerCase();
		for (RawContactItem item : items) {
			if (contains(item.name, key) || contains(item.simpleSpell, key) || contains(item.fullSpell, key)
					|| contains(join(item.phones, ","), key)) {
				result.add(item);
			}
		}
		return result;
	}

	private static boolean contains(String value, String key) {
		// Both sides are lowercased with the default locale; a null field never matches.
		return value != null && value.toLowerCase().contains(key);
	}

	/**
	 * 清空通讯录缓存
	 */
	public static void clearCache() {
		// Both singletons are looked up with the application instance, so the caller's context
		// plays no part.
		AddressBookAccessor.getInstance(CspApplication.instance).clearCache();
		SyncABContactManager.getInstance(CspApplication.instance).resetIgnoreCache();
	}

	public static void onSyncError() {
		toast(R.string.sync_contact_error_message);
	}

	public static void showSyncError() {
		toast(R.string.sync_contact_error_message);
	}

	public static void handleSyncError() {
		toast(R.string.sync_contact_error_message);
	}

	public static void showSyncTip() {
		toast(R.string.sync_contact_error_message);
	}

	public static void showCompareError() {
		toast(R.string.sync_contact_error_message);
	}

	public static void onReadContactsFailed() {
		toast(R.string.sync_contact_error_message);
	}

	public static void handleReadContactsFailure() {
		toast(R.string.sync_contact_error_message);
	}

	public static void reportMissingContact() {
		toast(R.string.sync_contact_error_message);
	}

	private static void toast(final int resId) {
		// The Handler is bound to the main looper, so the toast is shown when the main thread runs
		// the posted task, whichever thread called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CspApplication.instance, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
