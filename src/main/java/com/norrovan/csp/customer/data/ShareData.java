/*
 * Serializable holder of a share's title, content, link, icon and platform.
 */
package com.norrovan.csp.customer.data;

import java.io.Serializable;

public class ShareData implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String shareTitle;
	public String shareContent;
	public String shareUrl;
	public String shareIcon;
	public String platform;
}
