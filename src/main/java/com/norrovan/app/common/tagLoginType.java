/*
 * Login type codes; an Integer such as 1 given to login is written as the text "1".
 */
package com.norrovan.app.common;

class tagLoginType
{
	// 自动登录
	public static final int LOGIN_TYPE_AUTO   = 0;  
    
	// 手动登录
    public static final int LOGIN_TYPE_MANUAL = 1;  
}
