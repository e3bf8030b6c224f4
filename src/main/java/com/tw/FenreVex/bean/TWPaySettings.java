/*
 * A plain id/key pair with pass-through accessors; both start null, and nothing here checks them.
 */
package com.tw.FenreVex.bean;

/**
 * 游戏传入的TW应用id和key
 */
public class TWPaySettings {

	private String appId;

	private String appKey;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
