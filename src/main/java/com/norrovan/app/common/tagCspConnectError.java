/*
 * Connection error codes numbered 0 to 19 without gaps. Because 0 means no error, any nonzero
 * value is a failure. Java copies these static final ints into each reading class at compile time,
 * so a changed number takes effect elsewhere only after those classes are rebuilt.
 */
package com.norrovan.app.common;

/**
 * Package-private, so only classes in com.norrovan.app.common can name these constants.
 */
class tagCspConnectError
{
    // 无错误
    public static final int ConnNoError                 = 0;
    // 流错误
    public static final int ConnStreamError             = 1;
    // 版本错误
    public static final int ConnStreamVersionError      = 2;
    // 链接关闭
    public static final int ConnStreamClosed            = 3;
    // 请求代理认证
    public static final int ConnProxyAuthRequired       = 4;
    // 代理认证失败
    public static final int ConnProxyAuthFailed         = 5;
    // 代理不支持的认证
    public static final int ConnProxyNoSupportedAuth    = 6;
    // IO错误
    public static final int ConnIoError                 = 7;
    // 分析错误
    public static final int ConnParseError              = 8;
    // 连接拒绝
    public static final int ConnConnectionRefused       = 9;
    // 服务器查找错误
    public static final int ConnDnsError                = 10;
    // 内存溢出
    public static final int ConnOutOfMemory             = 11;
    // 服务器验证错误
    public static final int ConnNoSupportedAuth         = 12;
    // TLS错误
    public static final int ConnTlsFailed               = 13;
    // TLS不可用
    public static final int ConnTlsNotAvailable         = 14;
    // 压缩错误
    public static final int ConnCompressionFailed       = 15;
    // 认证失败
    public static final int ConnAuthenticationFailed    = 16;
    // 用户断开链接
    public static final int ConnUserDisconnected        = 17;
    // 未链接
    public static final int ConnNotConnected            = 18;
    // 资源冲突
    public static final int ConnStreamErrorConflict     = 19;
}
