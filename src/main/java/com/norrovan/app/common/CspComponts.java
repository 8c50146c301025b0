/*
 * Identifiers for the native components driven through CspPlatform. Each nested class gives a
 * component's GUID id, its shared library name, its command ids and, for all but the platform, its
 * notification ids. Command ranges start at a base of 0, 100, 300 or 400, and each COUNT is base +
 * 99, which gives blocks such as 100–199 for register. Every component numbers its notifications
 * from 4095, so the same numbers recur across components, and a listener must check the comId
 * passed to OnMessageNotify to tell them apart.
 */
package com.norrovan.app.common;

public class CspComponts {

	/**
	 * The frame itself; it has no library name and no notification ids here.
	 */
	public static class CspPlatformCom {
		// Platform com id
		public static final String CSP_CSPPLATFORM_ID						= "{F4479676-2616-4AD6-94D2-D9086EC6D5F9}";

		// Platform com command ID range
		public static final int CSP_CSPPLATFORM_CMD_BASEID					= 0;
		/**
		 * The NONE value equals the base, so real commands start at base + 1.
		 */
		public static final int CSP_CSPPLATFORM_CMD_NONE						= CSP_CSPPLATFORM_CMD_BASEID;

		// Platform com command
		public static final int CSP_CSPPLATFORM_CMD_LOG_CONFIG				= 1;

	}

	public static class CspMessageComInfo
	{
		// Message Center
		public final static String CSP_MESSAGE_ID							= "{8707C1E3-1768-4FA4-9686-E40DE6C85072}";
		/**
		 * Passed to CspPlatform.LoadSharedCom, which resolves it to lib/libCspMessageCom.so beside
		 * the given file.
		 */
		public final static String MESSAGECOM_NAME							= "libCspMessageCom";

		public final static int CSP_MESSAGE_CMD_BASEID						= 300;
		public final static int CSP_MESSAGE_CMD_NONE						= CSP_MESSAGE_CMD_BASEID;
		public final static int CSP_MESSAGE_CMD_SEND						= 301;	// 发送消息
		public final static int CSP_MESSAGE_CMD_CREATE_SESSION				= 302;	// 创建会话
		public final static int CSP_MESSAGE_CMD_PARSE_MSG					= 303;	// 解析消息
		public final static int CSP_MESSAGE_CMD_GET_SESSION_LIST			= 304;	// 获取会话列表
		/**
		 * 300 + 99 = 399, the top of the message command block.
		 */
		public final static int CSP_MESSAGE_CMD_COUNT						= CSP_MESSAGE_CMD_BASEID + 99;

		/**
		 * Notifications start at 4095 so that they cannot clash with command ids, which all stay
		 * below 500.
		 */
		public final static int CSP_MESSAGE_NTF_BASEID						= 4095;
		public final static int CSP_MESSAGE_NTF_NONE						= CSP_MESSAGE_NTF_BASEID;
		public final static int CSP_MESSAGE_NTF_RECEIVED					= 4096;	// 消息接收
		public final static int CSP_MESSAGE_NTF_MESSAGE_SEND				= 4097;	// 消息发送
		public final static int CSP_MESSAGE_NTF_PUSHMSG_RECEIVED			= 4098;	// 推送消息接收
		public final static int CSP_MESSAGE_NTF_GET_SESSIONLIST_RESULT		= 4099;	// 获取会话列表结果
		public final static int CSP_MESSAGE_NTF_EXC_MSG_RECVIVED			= 4100;	// 企信消息接收
	}

	public static class CspRegisterComInfo
	{
		// 客户端登录登出 Com id
		public final static String CSP_REGISTER_ID							= "{05F0ECD5-CAD9-43BC-A80E-71697487EA98}";	
		/**
		 * LoadSharedCom turns this into lib/libCspRegisterCom.so.
		 */
		public final static String REGISTERCOM_NAME							= "libCspRegisterCom";

		public final static int CSP_REGISTER_CMD_BASEID						= 100;
		public final static int CSP_REGISTER_CMD_NONE						= CSP_REGISTER_CMD_BASEID;
		public final static int CSP_REGISTER_CMD_LOGIN						= 101;	// 空间登录
		public final static int CSP_REGISTER_CMD_LOGOUT						= 102;	// 空间登出
		public final static int CSP_REGISTER_CMD_RELOGIN					= 103;	// 重新登录
		public final static int CSP_REGISTER_CMD_SET_PRESENCE				= 104;	// 设置状态
		/**
		 * 100 + 99 = 199, which closes the register block below the message base of 300.
		 */
		public final static int CSP_REGISTER_CMD_COUNT						= CSP_REGISTER_CMD_BASEID + 99;

		public final static int CSP_REGISTER_NTF_BASEID						= 4095;
		public final static int CSP_REGISTER_NTF_NONE						= CSP_REGISTER_NTF_BASEID;
		/**
		 * These values also appear as message and group notification ids, so they only make sense
		 * together with CSP_REGISTER_ID.
		 */
		public final static int CSP_REGISTER_NTF_LOGIN						= 4096;  //登陆通知
		public final static int CSP_REGISTER_NTF_DISC						= 4097; //断开链接通知
		public final static int CSP_REGISTER_NTF_LOGIN_OTHERPLACE			= 4098;
	}

	public static class CspGroupComInfo {

		public static final String CSP_GROUP_ID 							= "{E05A96F9-DFFC-4F1A-865D-A1B0C62D24AF}";
		/**
		 * LoadSharedCom turns this into lib/libCspGroupCom.so.
		 */
		public static final String GROUPCOM_NAME 							= "libCspGroupCom";

		public static final int CSP_GROUP_CMD_BASEID 						= 400;
		public static final int CSP_GROUP_CMD_NONE 							= CSP_GROUP_CMD_BASEID;
		public static final int CSP_GROUP_CMD_CREATE 						= 401;
		public static final int CSP_GROUP_CMD_MEMBER_INVITE 				= 402;
		public static final int CSP_GROUP_CMD_MEMBER_INVITE_ACCEPT 			= 403;
		public static final int CSP_GROUP_CMD_MEMBER_INVITE_DECLINE 		= 404;
		public static final int CSP_GROUP_CMD_LEAVE 						= 405;
		public static final int CSP_GROUP_CMD_MEMBER_KICK 					= 406;
		public static final int CSP_GROUP_CMD_DESTROY 						= 407;
		public static final int CSP_GROUP_CMD_GET_GROUP_LIST 				= 408;
		public static final int CSP_GROUP_CMD_SEARCH_GROUP 					= 409;
		public static final int CSP_GROUP_CMD_MEMBER_GET_MEMBER_LIST 		= 410;
		public static final int CSP_GROUP_CMD_MEMBER_SET_AFFILIATION 		= 411;
		public static final int CSP_GROUP_CMD_GET_CONFIG_INFO 				= 412;	//获取配置信息
		public static final int CSP_GROUP_CMD_SUBMIT_CONFIG_INFO			= 413;	//提交配置信息 
		public static final int CSP_GROUP_CMD_MESSAGE_SEND					= 414;	//发送消息  
		public static final int CSP_GROUP_CMD_PARSE_MSG						= 415;	//解析消息 
		public static final int CSP_GROUP_CMD_GET_BASE_INFO 				= 416;	//获取基本信息 
		public static final int CSP_GROUP_CMD_MODIFY 						= 417;
		public static final int CSP_GROUP_CMD_GET_SESSION_LIST 				= 418;
		/**
		 * 400 + 99 = 499; the defined group commands use 401–418.
		 */
		public static final int CSP_GROUP_CMD_COUNT 						= CSP_GROUP_CMD_BASEID + 99;

		public static final int CSP_GROUP_NTF_BASEID 						= 4095;
		public static final int CSP_GROUP_NTF_NONE 							= CSP_GROUP_NTF_BASEID;
		/**
		 * Group notifications run without gaps from 4096 to 4114.
		 */
		public static final int CSP_GROUP_NTF_CREATE 						= 4096;
		public static final int CSP_GROUP_NTF_GET_GOURP_LIST 				= 4097;
		public static final int CSP_GROUP_NTF_SEARCH_GROUP 					= 4098;
		public static final int CSP_GROUP_NTF_MEMBER_GET_MEMBER_LIST 		= 4099;
		public static final int CSP_GROUP_NTF_MESSAGE_RECEIVED 				= 4100;
		public static final int CSP_GROUP_NTF_MESSAGE_SEND 					= 4101;
		public static final int CSP_GROUP_NTF_MEMBER_INFO 					= 4102;
		public static final int CSP_GROUP_NTF_MEMBER_INVITE_DECLINED 		= 4103;
		public static final int CSP_GROUP_NTF_INVITE_RESULT 				= 4104;
		public static final int CSP_GROUP_NTF_UPDATE 						= 4105;
		public static final int CSP_GROUP_NTF_GET_BASE_INFO 				= 4106;
		public static final int CSP_GROUP_NTF_MODIFY_RESULT 				= 4107;
		public static final int CSP_GROUP_NTF_LEAVE_RESULT 					= 4108;
		public static final int CSP_GROUP_NTF_KICK_RESULT 					= 4109;
		public static final int CSP_GROUP_NTF_MODIFY 						= 4110;
		public static final int CSP_GROUP_NTF_MEMBER_INVITE 				= 4111;
		public static final int CSP_GROUP_NTF_MEMBER_LEAVE 					= 4112;
		public static final int CSP_GROUP_NTF_MEMBER_KICKED 				= 4113;
		public static final int CSP_GROUP_NTF_GET_SESSIONLIST_RESULT 		= 4114;

	}
}
