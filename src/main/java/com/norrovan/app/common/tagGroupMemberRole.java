/*
 * Role codes 0 to 5 for group members. Compare them only for equality, since the invalid-member
 * code 5 is larger than both the creator and admin codes.
 */
package com.norrovan.app.common;

class tagGroupMemberRole
{
    // 未知
    public static final int CSP_GROUP_ROLENONE = 0;
    // 访问者
    public static final int CSP_GROUP_VISTER = 1;
    // 成员
    public static final int CSP_GROUP_MEMBER = 2;
    // 创建者
    public static final int CSP_GROUP_CREATOR = 3;
    // 管理员
    public static final int CSP_GROUP_ADMIN = 4;
    // 无效成员
    public static final int CSP_GROUP_INVALIEDMEMBER = 5;
}
