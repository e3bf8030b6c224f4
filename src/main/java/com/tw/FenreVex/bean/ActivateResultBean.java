/*
 * The public fields stay null until set, and ToJson writes them as JSON null.
 */
package com.tw.FenreVex.bean;

/**
 * 激活码结果，由Tools.ToJson转成回调的json
 */
public class ActivateResultBean {
	public String code;
	public String resultContent;
}
