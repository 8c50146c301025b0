/*
 * Group types as single-bit flags (1, 2, 4, 8) that can be OR-combined. CSP_GROUPTYPE_ALL is 0xFF,
 * which covers them all, and NONE is zero.
 */
package com.norrovan.app.common;

class tagGroupType
{
    // 未知类型
    public static final int CSP_GROUPTYPE_NONE          = 0x00000000;

    // 会议群
    public static final int CSP_GROUPTYPE_MEETING       = 0x00000001;

    // 公开固定群
    public static final int CSP_GROUPTYPE_OPENFIXED     = 0x00000002;

    // 固定群
    public static final int CSP_GROUPTYPE_FIXED         = 0x00000004;

    // 预置群
    public static final int CSP_GROUPTYPE_PRESET        = 0x00000008;

    // 所有类型
    public static final int CSP_GROUPTYPE_ALL           = 0x000000FF;
}
