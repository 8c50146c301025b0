/*
 * Stanza error codes numbered from 0 without gaps: 0 means no error and 1 to 24 name specific
 * conditions. Being static final ints, the values are copied into each class that reads them when
 * that class is compiled, so renumbering needs those classes rebuilt.
 */
package com.norrovan.app.common;

class tagAccessError
{
    // 无错
    public static final int StanzaErrorNo = 0;
    // 错误的请求
    public static final int StanzaErrorBadRequest = 1;
    // 冲突
    public static final int StanzaErrorConflict = 2;
    // 没特性
    public static final int StanzaErrorFeatureNotImplemented = 3;
    // 禁止的
    public static final int StanzaErrorForbidden = 4;
    // 去掉
    public static final int StanzaErrorGone = 5;
    // 服务器内部错误
    public static final int StanzaErrorInternalServerError = 6;
    // 项目没有找到
    public static final int StanzaErrorItemNotFound = 7;
    // JID错误格式
    public static final int StanzaErrorJidMalformed = 8;
    // 不可接受
    public static final int StanzaErrorNotAcceptable = 9;
    // 不允许
    public static final int StanzaErrorNotAllowed = 10;
    // 没有授权
    public static final int StanzaErrorNotAuthorized = 11;
    // 没有修改
    public static final int StanzaErrorNotModified = 12;
    // 需要支付
    public static final int StanzaErrorPaymentRequired = 13;
    // 接收者不可用
    public static final int StanzaErrorRecipientUnavailable = 14;
    // 重定向
    public static final int StanzaErrorRedirect = 15;
    // 需要注册
    public static final int StanzaErrorRegistrationRequired = 16;
    // 远程服务未找到
    public static final int StanzaErrorRemoteServerNotFound = 17;
    // 远程服务超时
    public static final int StanzaErrorRemoteServerTimeout = 18;
    // 资源约束
    public static final int StanzaErrorResourceConstraint = 19;
    // 服务不可用
    public static final int StanzaErrorServiceUnavailable = 20;
    // 订阅是需要的
    public static final int StanzaErrorSubscribtionRequired = 21;
    // 未定义的情况
    public static final int StanzaErrorUndefinedCondition = 22;
    // 未期望的请求
    public static final int StanzaErrorUnexpectedRequest = 23;
    // 未知的发件人
    public static final int StanzaErrorUnknownSender = 24;
    
    /**
     * Codes 25 and 26 follow the last named condition, so a range check covering only the named
     * conditions is 1 to 24.
     */
    public static final int StanzaErrorNotSend = 25;
    
    public static final int StanzaErrorUndefined = 26;
}
