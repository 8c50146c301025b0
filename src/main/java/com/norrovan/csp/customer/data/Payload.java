/*
 * Push message body that Jackson fills from JSON, ignoring unknown properties; minVersion defaults
 * to an empty string when absent.
 */
package com.norrovan.csp.customer.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Payload implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String command;
	public String commandName;
	public long date;
	public String title;
	public String content;
	public String url;
	public String picture;
	public String minVersion="";
}
