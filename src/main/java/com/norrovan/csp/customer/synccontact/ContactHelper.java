/*
 * Converts contacts between the app's ContactV3 and the phone address book's ABContact, and splits
 * their multi-value text fields. toAbContact spreads separated strings into lists with
 * splitNumbers and fills syncAttribute so the phone entry points back to the app contact and its
 * customer. toContact goes the other way, joining the lists back into strings on the stored
 * contact found through that attribute. The remaining methods check phone numbers with a local
 * regex or with libphonenumber.
 */
package com.norrovan.csp.customer.synccontact;

import android.text.TextUtils;

import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.utils.Utils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ContactHelper {
	
	/**
	 * 按分隔符拆分字符串
	 */
	public static List<String> splitNumbers(String str) {
		List<String> list = new ArrayList<String>();
		
		if(!TextUtils.isEmpty(str)){
			// Splits on ASCII and full-width commas and semicolons and on runs of whitespace. So
			// "138 0000, 139；" yields "138", "0000" and "139": a number written with spaces is
			// broken into pieces, and empty pieces are dropped.
			String regex = ",|;|\\s+|；|，";
			Pattern p = Pattern.compile(regex);
	        String[] res = p.split(str);
	        for (int i = 0; i < res.length; i++) {
	        	if(!TextUtils.isEmpty(res[i].trim())){
	        		list.add(res[i].trim());
	        	}
	        }
		}
		
		return list;
	}

	/**
	 * app联系人转通讯录联系人
	 * @param appContact
	 * @return abContact
	 */
	public static ABContact toAbContact(ContactV3 appContact) {
		ABContact abContact = new ABContact();
		abContact.name = appContact.name;
		CustomerV3 customer = Utils.getDbHelper().getCustomer(appContact.customer);
		// A contact without a stored customer gets an empty company rather than null.
		if(customer==null){
			abContact.company = "";
		}else{
			abContact.company = customer.name;
		}
		
		abContact.officeLocation = appContact.position;
		abContact.mobileList = splitNumbers(appContact.mobile);

		abContact.telList = splitNumbers(appContact.phone);

		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.addAll(abContact.mobileList);
		arrayList.addAll(abContact.telList);
		// numberList holds the mobiles followed by the tel numbers.
		abContact.numberList = arrayList;
		
		abContact.emailList = splitNumbers(appContact.email);
		
		abContact.qqList = splitNumbers(appContact.qq);
		
		abContact.address = appContact.address;
		abContact.remark = appContact.remark;
		
		abContact.syncAttribute.orgId = AddressBookAccessor.getUserKey();
		abContact.syncAttribute.userId = AddressBookAccessor.getCompanyKey();
		
		// contactId takes the app contact's localId, which toContact later passes to the lookup
		// that finds the stored contact again.
		abContact.syncAttribute.contactId = appContact.localId;
		abContact.syncAttribute.customerId = appContact.customer;
		return abContact;
	}
	
	/**
	 * 通讯录联系人转app联系人, 当app联系人数据库中存在该联系人，需要拿出来改！！！
	 * @param abContact
	 * @return
	 */
	public static ContactV3 toContact(ABContact abContact){
		// Starts from the stored contact when one is found, so fields not copied below, such as
		// customer, survive; otherwise a fresh ContactV3 is filled.
		ContactV3 appContact = AppContactDataHelper.getContactWithCustomerName(abContact.syncAttribute.contactId);
		if(appContact==null){
			appContact = new ContactV3();
		}
		appContact.name = abContact.name;
		// Mobile and tel entries lose their spaces and blank entries are dropped, while email and
		// QQ are joined unchanged. Company is not copied back.
		appContact.mobile = abContact.getMobile();
		appContact.phone = abContact.getTel();
		appContact.email = abContact.getEmail();
		appContact.address = abContact.getAddress();
		appContact.remark = abContact.remark;
		appContact.position = abContact.officeLocation;
		appContact.qq = abContact.getQQ();
		return appContact;
	}
	
	public static List<String> getMobileList(ContactV3 contact){
		StringBuilder builder = new StringBuilder();
		if(!TextUtils.isEmpty(contact.mobile)){
			builder.append(contact.mobile);
		}
		if(builder.length()>0){
			builder.append(",");
		}
		// The trailing comma produces only an empty piece, which splitNumbers drops, so the result
		// equals the split mobile field.
		return ContactHelper.splitNumbers(builder.toString());
	}
	
	public static List<String> splitPhoneNumbers(String str) {
		return splitNumbers(str);
	}

	public static ABContact toABContact(ContactV3 appContact) {
		return toAbContact(appContact);
	}

	/**
	 * 联系人的手机号和电话号码
	 */
	public static List<String> getPhoneNumbers(ContactV3 contact) {
		List<String> list = splitNumbers(contact.mobile);
		list.addAll(splitNumbers(contact.phone));
		return list;
	}

	/**
	 * 是否手机号（规整后为1开头的11位号码）
	 */
	public static boolean isMobileNumber(String number) {
		// For example, 13812345678 matches, while 12812345678 fails on its second digit and a
		// 10-digit number fails on length.
		return PhoneNumUtil.normalize(number).matches("1[3-9]\\d{9}");
	}

	public static boolean isValidPhone(String phone) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		PhoneNumber numberProto;
		try {
			// Numbers without a country code are read as Chinese. The national number leaves out
			// the country code, so "+86 138 1234 5678" checks "13812345678". A parse error is
			// printed and the method returns false.
			numberProto = phoneUtil.parse(phone, Locale.CHINA.getCountry()); 
			return Utils.isValidPhoneNumber(String.valueOf(numberProto.getNationalNumber()));
		} catch (NumberParseException e) {
			System.err.println("NumberParseException was thrown: " + e.toString());
		}
		return false;
	}

}
