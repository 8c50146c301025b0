/*
 * Member state codes 0 to 5. Unknown (3) falls between the membership changes (0 to 2) and the
 * pending request and invitation (4 and 5), so these values cannot be tested as one range.
 */
package com.norrovan.app.common;

class tagGroupMemberState
{
    /**
     * 成员已加入
     */
    public static final int CSP_GROUP_MEMBER_STATE_JOINED = 0;
    
    /**
     * 成员状态已更新
     */
    public static final int CSP_GROUP_MEMBER_STATE_MODIFY = 1;
    
    /**
     * 成员已退出
     */
    public static final int CSP_GROUP_MEMBER_STATE_EXIT = 2;
    
    /**
     * 成员未知
     */
    public static final int CSP_GROUP_MEMBER_STATE_UNKNOW = 3;
    
    /**
     * 有新的入群请求
     */
    public static final int CSP_GROUP_MEMBER_STATE_REQUEST = 4;
    
    /**
     * 有新的群邀请
     */
    public static final int CSP_GROUP_MEMBER_STATE_INVITE = 5;
}
