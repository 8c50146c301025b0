package com.norrovan.csp.customer.synccontact;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * address book contact
 */
public class ABContact implements  Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 同步属性、同一性标识
	 */
	public SyncAttribute syncAttribute = new SyncAttribute();
	
	/**
	 * 姓名
	 */
	public String name;

	/**
	 * 企业名称
	 */
	public String company;

	/**
	 * 职位
	 */
	public String officeLocation;

	/**
	 * 移动电话
	 */
	public List<String> mobileList;

	/**
	 * 电话
	 */
	public List<String> telList;

	/**
	 * 电话号码列表
	 */
	public List<String> numberList;

	/**
	 * 邮箱
	 */
	public List<String> emailList;

	/**
	 * 手机原始id
	 */
	public long rawContactId;

	/**
	 * 手机联系人主表ID
	 */
	public long id;
	
	/**
	 * 标记检查 是否已经读取 (key)这个id的同步帐号信息
	 */
	public boolean hasSyncAccount;
	
	/**
	 * 简拼
	 */
	public String simpleSpell = "";
	
	/**
	 * 全拼
	 */
	public String fullSpell="";
	
	/**
	 * 手机，获取逗号分隔的字符串
	 * 
	 * @return str 返回逗号分隔的字符串
	 */
	public String getMobile() {
		return joinWithoutSpaces(mobileList, ",");
	}

	/**
	 * 电话，获取逗号分隔的字符串
	 * 
	 * @return str 返回逗号分隔的字符串
	 */
	public String getTel() {
		return joinWithoutSpaces(telList, ",");
	}

	/**
	 * 邮箱,获取逗号分隔的字符串
	 * 
	 * @return str 返回逗号分隔的字符串
	 */
	public String getEmail() {
		return join(emailList, ",");
	}

	/**
	 * 获取公司名称
	 * 
	 * @return String
	 */
	public String getCompany() {
		return company;
	}

	/**
	 * 获取职位
	 * 
	 * @return str
	 */
	public String getOfficeLocation() {
		return officeLocation;
	}

	/**
	 * QQ numbers are joined as they are, without removing spaces.
	 */
	public List<String> qqList; // QQ
	public String address; // 地址
	public String remark; // 备注

	/**
	 * 获QQ
	 * 
	 * @return String
	 */
	public String getQQ() {
		return join(qqList, ",");
	}

	/**
	 * 获地址
	 * 
	 * @return String
	 */
	public String getAddress() {
		return address;
	}
	
	/**
	 * 获备注
	 * 
	 * @return String
	 */
	public String getRemark() {
		return remark;
	}

	public String getName() {
		return name;
	}

	public byte[] logoData;
	public String logo;

	/**
	 * 工具方法，字符串换分隔符连接
	 * 
	 * @param list the list
	 * @param sep the separator string
	 * @return the joined string
	 */
	private String join(Collection<?> list, String sep) {
		// A null list gives an empty string. Null elements are appended as the text "null".
		StringBuilder s = new StringBuilder();
		if(list!=null){
			for (Object o : list) {
				if (s.length() > 0) {
					s.append(sep);
				}
				s.append(o);
			}
		}
		return s.toString();
	}
	
	/**
	 * Strips every space from each element and drops elements that end up empty or are not
	 * strings. For example, [" 138 0000 ", "", "  "] becomes "1380000".
	 */
	private String joinWithoutSpaces(Collection<?> list, String sep) {
		StringBuilder s = new StringBuilder();
		if(list!=null){
			for (Object o : list) {
				String replaceStr = "";
				if(o instanceof String){
					replaceStr = ((String)o).replaceAll(" ", "");
				}
				if(!TextUtils.isEmpty(replaceStr)){
					if (s.length() > 0) {
						s.append(sep);
					}
					s.append(replaceStr);
				}
			}
		}
		return s.toString();
	}
}
