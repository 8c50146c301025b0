/*
 * Status codes as long constants. Zero means success, -1 means a general failure, and the
 * component-frame errors lie in a block starting at 0x20000001. The values are not in declaration
 * order: CPFERR_COM_NOT_LOADED is 0x20000009 but is listed before 0x20000006.
 * CspPlatform.ExecuteCommand reads a numeric reply as an error code only when it is -1 or greater
 * than 0x20000001.
 */
package com.norrovan.app.common;

public class CspComError {
	
	public final static long CPFERR_SUCCESS = 0;			// 成功
	public final static long CPFERR_FAILURE	= -1L;			// 失败	

	public final static long CPFERR_UNKNOWN_ERROR		= 0x20000001;	// 未知错误
	public final static long CPFERR_NOT_INITIALIZED		= 0x20000002;	// COM未初始化
	public final static long CPFERR_NOT_DUPLICATE_COMID = 0x20000003;	// COM的ID重复
	public final static long CPFERR_NOT_LOAD_FAILED		= 0x20000004;	// COM加载失败
	public final static long CPFERR_INVALID_COM			= 0x20000005;	// COM无效
	public final static long CPFERR_COM_NOT_LOADED		= 0x20000009;	// COM模块未加载
	public final static long CPFERR_INIT_FAILED			= 0x20000006;	// COM初始化失败
	public final static long CPFERR_GET_INFO_FAILED		= 0x20000007;	// COM获取基本信息失败
	public final static long CPFERR_UNINIT_FAILED		= 0x20000008;	// COM反初始化失败
	public final static long CPFERR_COM_ID_INVALID		= 0x2000000A;	// COM的ID无效
	public final static long CPFERR_HANDLER_INVALID		= 0x2000000B;	// 命令处理对象无效
	public final static long CPFERR_HANDLER_NOT_EXIST	= 0x2000000C;	// COM中不存在命令处理对象
	public final static long CPFERR_EXP_NOT_FOUND	= 0x2000000D;		// 指定COM没注册处理回调
	public final static long CPFERR_NULL_ARG	= 0x2000000E;			// 参数为空
	public final static long CPFERR_TOOSHORT_ARGBUFF	= 0x2000000F;	// 传入数据的buffer太小
	public final static long CPFERR_NO_ENOUGH_MEMORY	= 0x20000010;	// 内存分配失败
}
