package com.norrovan.csp.customer.utils;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Splits the query part of a URL into a key to value map.
 */
public class URLAnalysis {

	private HashMap<String, String> params = new HashMap<String, String>();

	public URLAnalysis(String url, boolean needConvert) {
		params.clear();

		if (url == null || url.length() <= 0) {
			return;
		}

		// With no "?", indexOf gives -1, so the whole string is parsed as the query.
		url = url.substring(url.indexOf("?") + 1);
		String[] multparams = url.split("&");
		for (String item : multparams) {
			try {
				// A pair without a value, or one that does not decode, throws and is skipped;
				// values containing "=" are cut at the second "=".
				String[] singleParam = item.split("=");
				// A repeated key keeps its last value.
				params.put(singleParam[0], needConvert ? URLDecoder.decode(singleParam[1], "utf-8") : singleParam[1]);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns null for an unknown key or when nothing was parsed.
	 */
	public String getParam(String key) {
		if (params != null && params.size() > 0) {
			return params.get(key);
		}
		return null;
	}
}
