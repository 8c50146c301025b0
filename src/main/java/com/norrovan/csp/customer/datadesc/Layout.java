/*
 * Plain holder pairing a name with a list of FlexForm attributes, both set and read through
 * accessors without checks.
 */
package com.norrovan.csp.customer.datadesc;

import com.norrovan.csp.widgets.flexform.FlexForm;

import java.util.List;

public class Layout {
	private String name;
	private List<FlexForm.Attribute> attributes;
	public List<FlexForm.Attribute> getAttributes() {
		return attributes;
	}
	public void setAttributes(List<FlexForm.Attribute> attributes) {
		this.attributes = attributes;
	}
	public String getName() {
		return name;
	}
	/**
	 * Returns the same name field as getName.
	 */
	public String getGroupName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
