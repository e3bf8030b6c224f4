/*
 * Four public string fields; unset ones appear as JSON null.
 */
package com.tw.FenreVex.bean;

/**
 * 支付结果，由Tools.ToJson转成回调的json
 */
public class PayResultBean {
	public String code;
	public String channelId;
	public String orderId;
	public String userId;
}
