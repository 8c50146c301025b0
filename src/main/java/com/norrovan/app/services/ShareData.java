/*
 * Plain serializable holder for shared content: link, title, image, text and an enable flag.
 */
package com.norrovan.app.services;

import java.io.Serializable;

public class ShareData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String url;// 分享出去内容的详细地址
	public String title;// 标题
	public String image;// 分享图片的地址
	public boolean enable;// 是否开启分享
	public String key;// key
	public String content; // 分享主体显示的内容
	public String id;
}
