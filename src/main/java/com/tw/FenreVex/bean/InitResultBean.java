/*
 * Two public string fields; ToJson emits both keys even when they are null.
 */
package com.tw.FenreVex.bean;

/**
 * 初始化及通用结果（code、渠道id），由Tools.ToJson转成回调的json
 */
public class InitResultBean {
	public String code;
	public String channelId;
}
