/*
 * Group message send results. Here failure is 0 and success is 1, unlike the error tables in this
 * package, where 0 means no error.
 */
package com.norrovan.app.common;

class tagSendGroupMsgResult
{
    /**
     * 失败
     */
    public static final int GROUP_SEND_MSG_FAIL = 0;
    
    /**
     * 成功
     */
    public static final int GROUP_SEND_MSG_SUCCESS = 1;
    
    /**
     * 群组禁止操作
     */
    public static final int GROUP_SEND_MSG_FORBID = 2;
    
    /**
     * 群组不存在
     */
    public static final int GROUP_SEND_MSG_NOGROUP = 3;
}
