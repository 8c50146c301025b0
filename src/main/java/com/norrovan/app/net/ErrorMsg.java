/*
 * Maps server and network error codes, held as strings, to user-facing Chinese messages, and turns
 * a code into display text. A static initializer fills one shared map when the class loads.
 * getErrorMessage then looks codes up in that map. Because the initializer runs first, every call
 * sees the fully populated table.
 */
package com.norrovan.app.net;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Static lookup holder for error texts: all entries are added in the static block below, and
 * callers read them through getErrorMessage or the public map.
 */
public class ErrorMsg {
	private static Object lock = new Object();
	/**
	 * Keys are compared as exact strings, so "404", "4040" and "0404" are different entries. The
	 * map is public and mutable, so entries added or replaced elsewhere change what
	 * getErrorMessage returns for the rest of the process.
	 */
	public static HashMap<String, String> messages = new HashMap();

	static {
		// -------------------总体错误描述---------
		messages.put("0", "网络无法连接，请检查网络连接状况。");
		messages.put("2", "抱歉，网络连接超时，请退出重试。");
		// HTTP status entries mostly append the status in parentheses, so the user can still see
		// the number even when the wording is shared.
		messages.put("400", "抱歉，服务器遇到错误，无法完成请求（400）");
		messages.put("401", "亲，请重新登录");
		messages.put("403", "亲，请重新登录");
		messages.put("404", "抱歉，服务器找不到请求的网页（404）");
		messages.put("405", "网络不给力，请稍后再试（405）");
		messages.put("406", "网络不给力，请稍后再试（406）");
		messages.put("407", "网络不给力，请稍后再试（407）");
		messages.put("408", "服务器等候请求时发生超时");
		messages.put("409", "服务器在完成请求时发生冲突");
		messages.put("410", "网络不给力，请稍后再试（410）");
		messages.put("500", "抱歉，服务器遇到错误，无法完成请求（500）");
		messages.put("503", "抱歉，该页面暂无法响应，请退出重试或点击其他页面！");

		// -------------------接收报文参数检查错误--------------
		messages.put("10001", "格式错误");
		messages.put("10002", "最小长度错误");
		messages.put("10003", "最大长度错误");
		messages.put("10004", "非空参数为空的错误");
		messages.put("10005", "JSON参数格式错误");
		messages.put("10006", "APPKEY 错误");
		// -------------------接收报文参数检查错误结束--------------------------------------------------------
		// ------------------- 内部错误 ---------------
		messages.put("50000", "服务器内部错误");
		// ------------------- 20100 用户错误 ----------
		messages.put("20101", "用户邮箱注册邮箱为空");
		messages.put("20102", "用户手机注册手机为空");
		messages.put("20103", "用户的邮箱已经被占用");
		messages.put("20104", "用户的手机已经被占用");
		messages.put("20105", "用户的登录名被占用");
		messages.put("20106", "用户不存在");
		messages.put("20107", "用户密码为空");
		messages.put("20108", "组织与用户不匹配");
		messages.put("20109", "用户密码错误");
		messages.put("20110", "用户无所属组织");
		messages.put("20111", "用户已经绑定邮箱，无法修改");
		messages.put("20112", "用户邮箱已经绑定");
		messages.put("20113", "用户手机号已经绑定");
		messages.put("20114", "用户邮箱未绑定");
		messages.put("20115", "用户手机号未绑定");
		messages.put("20116", "用户已经在组织中");
		messages.put("20117", "用户已经提交了加入组织指定身份申请");
		messages.put("20118", "用户没有提交加入组织指定身份申请");
		messages.put("20119", "用户登录信息未找到");
		messages.put("20120", "用户不隶属于组织的该组织身份下");
		messages.put("20121", "用户不在相同的组织中");
		messages.put("20122", "用户昵称被占用");
		messages.put("20123", "用户不在组织的企业客户身份中");
		messages.put("20124", "用户不在相同的企业中");
		messages.put("20125", "用户不能访问其他组织订单");
		messages.put("20126", "用户没有绑定");
		messages.put("20127", "用户已经绑定");
		messages.put("20128", "第三方用户凭据错误");
		messages.put("20129", "用户名或密码错误");
		messages.put("20130", "用户未激活");
		messages.put("20131", "用户不是企业管理员");
		messages.put("20132", "用户不能将自己企业管理员身份取消");
		messages.put("20133", "申请的撤销人与申请人不一致");
		messages.put("20134", "用户已经提交了加入组织指定身份申请");
		messages.put("20135", "用户不在邀请的组织内部");
		messages.put("20136", "用户申请加入组织类型错误");
		messages.put("20137", "用户不能将自己踢出自己企业");
		// ------------------- 用户错误 结束
		// ------------------- 20300 服务错误 ----------
		messages.put("20301", "服务的跳转地址信息不存在");
		messages.put("20302", "用户邮箱注册邮箱为空");
		messages.put("20304", "搜索的应用Key不存在");
		messages.put("20305", "appKey没有访问权限 ");
		messages.put("20306", "应用不存在");
		messages.put("20307", "应用不支持试用");
		messages.put("20308", "应用不支持重复试用");
		messages.put("20309", "应用已经开通");
		messages.put("20310", "企业未订阅应用");
		messages.put("20311", "用户订阅授权已经存在");
		messages.put("20312", "亲，你还没有开通客户管家，请开通后再访问。");
		messages.put("20313", "用户订阅授权记录超出了许可数目");
		messages.put("20314", "亲，你还没有开通客户管家，请开通后再访问。");
		messages.put("20315", "用户已经是应用管理员");
		messages.put("20316", "用户不是应用管理员");
		messages.put("20317", "企业未订阅应用");
		messages.put("20318", "应用状态为停用");
		messages.put("20319", "应用销售状态为不销售");
		messages.put("20320", "计数型应用不能试用 ");
		messages.put("20321", "应用的试用与重复试用信息不一致");
		messages.put("20322", "应用名称已经存在");
		messages.put("20323", "应用状态非法");
		messages.put("20324", "应用销售状态非法");
		messages.put("20325", "应用申请的状态非法");
		messages.put("20326", "应用申请不存在");
		messages.put("20327", "应用的价格信息不存在");
		messages.put("20328", "应用的价格信息非法");
		messages.put("20329", "应用的试用信息非法");
		messages.put("20330", "应用只能被申请的ISV修改");
		messages.put("20331", "应用已经到期");
		messages.put("20332", "应用版本信息不存在");
		messages.put("20333", "应用套餐包不存在");
		messages.put("20334", "应用试用信息没有定义");
		// ------------------- 20500 订单错误 ----------
		messages.put("20501", "订单价格不正确");
		messages.put("20502", "订单不存在");
		messages.put("20503", "已支付的订单不能撤销");
		messages.put("20504", "续费订单类型非法");
		messages.put("20506", "订单支付状态错误");
		messages.put("20507", "非法的续订时间");
		messages.put("20508", "续订许可数变化");
		messages.put("20509", "没有找到对应的应用阶梯价");
		messages.put("20510", "非法的增订许可数");
		messages.put("20511", "续费的组织与下订单组织");
		messages.put("20512", "向CCS推送订阅时出错");
		messages.put("20513", "用户只能支付自己企业订单");
		messages.put("20514", "套餐包订单只允许按月定购");
		messages.put("20515", "订单通知异常");

		messages.put("20001", "注册来源不存在");
		messages.put("20002", "邮件发送异常");
		messages.put("20003", "短信发送错误");
		messages.put("20004", "激活记录不存在");
		messages.put("20005", "激活记录已经激活");
		messages.put("20006", "激活码不存在");
		messages.put("20007", "激活与注册的邮箱地址不匹配");
		messages.put("20008", "激活与注册的手机号不匹配");
		messages.put("20009", "注册与激活的方式不匹配");
		messages.put("20010", "注册码无效");
		messages.put("20011", "无效的第三方平台用户");

		messages.put("30001", "邮件模板错误");
		messages.put("30002", "外部系统通信错误");
		messages.put("30003", "获取消息客户端异常");
		messages.put("30004", "异步发送消息异常");
		messages.put("30005", "异步订阅消息异常");
		messages.put("30006", "redis服务器异常");

		// A later put with the same key replaces the earlier value. "20401" is put again further
		// down, so this text is overwritten before any lookup can see it.
		messages.put("20401", "增订的许可数量比原有的购买许可数小");

		messages.put("20201", "组织的邮箱已经被占用");
		messages.put("20202", "组织的手机已经被占用");
		messages.put("20203", "组织的账号被占用");
		messages.put("20204", "组织不存在");
		messages.put("20205", "组织指定身份不存在");
		messages.put("20206", "组织密码为空");
		messages.put("20207", "用户与组织不匹配");
		messages.put("20208", "组织密码错误");
		messages.put("20209", "组织邮箱已经绑定");
		messages.put("20210", "组织手机号已经绑定");
		messages.put("20211", "组织邮箱未绑定");
		messages.put("20212", "组织手机号未绑定");
		messages.put("20213", "组织指定身份已经提交了用户加入邀请");
		messages.put("20214", "组织指定身份没有提交加入用户邀请");
		messages.put("20215", "组织类型非法");
		messages.put("20216", "组织没有指定的类型");
		messages.put("20217", "组织不是企业类型");
		messages.put("20218", "组织不是ISV类型");
		messages.put("20219", "默认组织未找到");
		messages.put("20220", "ISV申请记录未找到");
		messages.put("20221", "组织不是经销商类型");
		messages.put("20222", "企业与经销商不匹配");
		messages.put("20224", "企业身份已经存在");
		messages.put("20225", "组织已经提交了身份申请");
		messages.put("20226", "组织没有提交身份申请");
		messages.put("20227", "组织认证信息不存在");
		messages.put("20228", "组织邀请用户加入记录状态错误");
		messages.put("20229", "组织邀请用户加入记录类型错误");
		messages.put("20230", "组织管理员禁止离开企业");

		// "20201" and "20202" were already put in the block above. These later calls replace those
		// texts, so lookups return these two messages.
		messages.put("20201", "组织不是企业");
		messages.put("20202", "组织不是ISV");
		messages.put("25030", "组织认证信息无效");
		messages.put("25031", "用户认证信息无效");
		messages.put("25032", "授权码没有对应的CIC值");
		messages.put("25033", "授权信息已经过期");

		messages.put("25011", "不支持的授权类型");
		messages.put("25012", "访问拒绝");
		messages.put("25013", "scope无效");
		messages.put("25014", "scope不足");
		messages.put("25015", "未授权的 客户端");
		messages.put("25016", "Oauth无效的令牌");
		messages.put("25017", "Oauth无效的请求");
		messages.put("25018", "Oauth错误的授权");
		messages.put("25019", "Oauth客户端错误凭据");
		messages.put("25020", "Oauth客户端不合法");
		messages.put("25021", "Oauth客户端跳转地址不匹配");
		messages.put("25022", "无效的用户AccessToken");
		messages.put("25023", "Oauth客户端与AccessToken不匹配");
		messages.put("25024", "无效的组织AccessToken");
		messages.put("25025", "Oauth客户端不存在");
		messages.put("25026", "Oauth的访问令牌对应的认证信息不存在");
		messages.put("25027", "Oauth不支持的响应类型");
		messages.put("25028", "用户被拒绝授权");

		messages.put("25003", "认证码与客户端不匹配");
		messages.put("25004", "认证码不存在");

		// This "20401" entry is the one that remains in the map, because it runs after the earlier
		// put of the same key.
		messages.put("20401", "用户所在企业没有开通指定服务");
		messages.put("20402", "抱歉，你的客户管家服务已到期，请续订服务。");
		messages.put("20403", "抱歉，该用户使用客户管家的权限已被终止。");

		messages.put("20901", "用户第三方账号错误");
		messages.put("20902", "第三方登录异常");
		messages.put("20903", "系统没有整合对应的第三方平台");
		messages.put("20904", "第三方平台用户id与第三方平台accessToKen不匹配");
		messages.put("20905", "第三方账号已经存在");

		messages.put("20601", "账户未找到");

		// The 900-series codes are three-digit keys next to the HTTP statuses, and each message
		// repeats its code in parentheses.
		messages.put("900", "服务器正在启动（900）");
		messages.put("901", "服务器正在恢复（901）");
		messages.put("902", "找不到服务器（902）");
		messages.put("903", "服务器正在重启（903）");
		messages.put("904", "服务器正在升级（904）");
		messages.put("905", "服务器启动成功（905）");
		messages.put("906", "服务器开通失败（906）");

		// A non-numeric key: callers must pass exactly "20024_LOGIN", apart from surrounding
		// whitespace. Passing plain "20024" gets the unknown-error fallback, because no such key
		// exists.
		messages.put("20024_LOGIN", "抱歉，您的登录错误次数超过限制，请15分钟后再登录");

		messages.put("20026", "内容含有敏感词");
		messages.put("70001", "敏感词服务异常");
		// Four-digit keys like "4040" and "4050" are separate entries from the HTTP "404" and
		// "405" because matching is by whole string.
		messages.put("4040", "工作记录附件错误");
		messages.put("4050", "客户头像上传错误");
		messages.put("4060", "评论的工作记录没有同步");
	}

	/**
	 * Returns the mapped text for a code, or a fallback that embeds the code. For example, " 404 "
	 * is trimmed to "404" and found, while "999" yields the unknown-error text ending in "(999)".
	 * A null code throws NullPointerException at trim before any lookup.
	 */
	public static String getErrorMessage(String code) {
		// Trimming lets codes copied from a response with stray spaces or newlines still match.
		// Keys themselves contain no surrounding whitespace.
		String msg = messages.get(code.trim());
		// TextUtils.isEmpty treats both a missing key (null) and an empty stored string as not
		// found, so either case falls back to the generic text.
		if (TextUtils.isEmpty(msg))
			msg = "未知错误:(" + code + ")";
		return msg;
	}

}
