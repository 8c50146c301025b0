/*
 * The text for a failed call comes from the response body when it parses as a JSON object, else
 * from the code through ErrorMsg. getErrorMessage(code, response) is the core. getErrorType reads
 * the error kind from the same body. The short aliases at the end each forward to one of the two
 * getErrorMessage forms.
 */
package com.norrovan.csp.customer.logical;

import android.text.TextUtils;
import android.util.Log;

import com.norrovan.app.net.ErrorMsg;

import org.json.JSONObject;

/**
 * Turns a failed call's error code, and the raw body when the server sent one, into the text shown
 * to the user. A message in the body wins; otherwise the code is looked up in ErrorMsg.
 */
public class NetError {

	public static String getErrorMessage(String code) {
		// A null code is looked up as the empty string.
		return ErrorMsg.getErrorMessage(code == null ? "" : code);
	}

	public static String getErrorMessage(String code, String response) {
		JSONObject body = parse(response);
		String msg = null;
		if (body != null) {
			// Keys are tried in this order and the first non-empty value wins: a body holding both
			// "message" and "msg" yields the "message" text.
			for (String key : new String[] { "errorMessage", "errorMsg", "message", "msg" }) {
				msg = body.optString(key, null);
				if (!TextUtils.isEmpty(msg)) {
					return msg;
				}
			}
			String bodyCode = body.optString("errorCode", null);
			// The body's errorCode replaces the passed code only when ErrorMsg has a message for
			// it; an unknown body code falls through to the passed code.
			if (!TextUtils.isEmpty(bodyCode) && ErrorMsg.messages.containsKey(bodyCode)) {
				return getErrorMessage(bodyCode);
			}
		}
		return getErrorMessage(code);
	}

	/** The error kind the server names in the body ("code", else "errorCode"), or null. */
	public static String getErrorType(String code, String response) {
		JSONObject body = parse(response);
		if (body == null) {
			return null;
		}
		String type = body.optString("code", null);
		// An empty or absent "code" falls back to "errorCode"; the result is null when neither is
		// present.
		return TextUtils.isEmpty(type) ? body.optString("errorCode", null) : type;
	}

	public static String formatMessage(String message) {
		// Null becomes "", otherwise leading and trailing whitespace is removed.
		return message == null ? "" : message.trim();
	}

	public static void report(String code) {
		Log.e("NetError", code + ": " + getErrorMessage(code));
	}

	/**
	 * Returns null for empty text or for text that is not a JSON object, such as an array or an
	 * HTML error page, so callers fall back to the code.
	 */
	private static JSONObject parse(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			return new JSONObject(response);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMessage(String code) { return getErrorMessage(code); }
	public static String messageForCode(String code) { return getErrorMessage(code); }
	public static String fromCode(String code) { return getErrorMessage(code); }
	public static String getErrorDescription(String code) { return getErrorMessage(code); }
	public static String getMessageForCode(String code) { return getErrorMessage(code); }
	public static String getMessage(String code, String response) { return getErrorMessage(code, response); }
	public static String formatError(String code, String response) { return getErrorMessage(code, response); }
	public static String fromResponse(String code, String response) { return getErrorMessage(code, response); }
	public static String messageForResponse(String code, String response) { return getErrorMessage(code, response); }
	public static String parseErrorMessage(String code, String response) { return getErrorMessage(code, response); }
	public static String getMessageFromResponse(String code, String response) { return getErrorMessage(code, response); }
}
