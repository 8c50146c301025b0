/*
 * Maps string keys such as LoginService.loginUrl to URLs; resolve returns null for a key with no
 * entry.
 */
package com.norrovan.app.services;

import java.util.HashMap;
import java.util.Map;

public class URLMapper {
	
	private Map<String, String> urls = new HashMap<String, String>();
	
	public String resolve(String urlKey) {
		return urls.get(urlKey);
	}
}
