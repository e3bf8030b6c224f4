/*
 * Five public string fields; ToJson emits every key, with unset ones as JSON null.
 */
package com.tw.FenreVex.bean;

/**
 * 登录结果，由Tools.ToJson转成回调的json
 */
public class LoginResultBean {
	public String code;
	public String channelId;
	public String sessionId;
	public String userId;
	public String userName;
}
