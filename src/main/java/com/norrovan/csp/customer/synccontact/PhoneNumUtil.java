/*
 * Reduces a phone number string to its national digits, or "" when the string is null or cannot be
 * parsed.
 */
package com.norrovan.csp.customer.synccontact;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * 电话号码规整：去掉分隔符和国家码，不是电话号码时返回空串
 */
public class PhoneNumUtil {

	public static String normalize(String number) {
		if (number == null) {
			return "";
		}
		try {
			// China is the default region, so a number without a country code is read as Chinese;
			// for example "+86 138-0013-8000" gives "13800138000".
			return String.valueOf(PhoneNumberUtil.getInstance().parse(number, Locale.CHINA.getCountry()).getNationalNumber());
		} catch (NumberParseException e) {
			return "";
		}
	}
}
