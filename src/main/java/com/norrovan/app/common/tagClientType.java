package com.norrovan.app.common;

/**
 * Client type codes 0 to 8; the login resource string uses the APH prefix, matching Android Phone.
 */
class tagClientType
{
    // Web 客户端
    public static final int CSP_CLIENT_WEB  = 0;
    // Windows PC 客户端
    public static final int CSP_CLIENT_WPC  = 1;
    // Android Phone 客户端
    public static final int CSP_CLIENT_APH  = 2;
    // Android Pad 客户端
    public static final int CSP_CLIENT_APD  = 3;
    // iPhone 客户端
    public static final int CSP_CLIENT_IPH  = 4;
    // iPad 客户端
    public static final int CSP_CLIENT_IPD  = 5;
    // Windows Phone 客户端
    public static final int CSP_CLIENT_WPH  = 6;
    // Windows Pad 客户端
    public static final int CSP_CLIENT_WPD  = 7;
    // Mac 客户端
    public static final int CSP_CLIENT_Mac  = 8;
}
