package com.norrovan.csp.customer.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain mutable holder. The phones list starts empty and is never null unless a caller replaces
 * it.
 */
public class PhoneContact {
	public String name;
	public String phone;
	public String mobile;
	public String email;
	public List<String> phones = new ArrayList<String>();
	public int type;
	// pinyin of the name, for sorting and the index bar
	public String sortKey;
}
