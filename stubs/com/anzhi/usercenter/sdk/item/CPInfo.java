// Stand-in for the Anzhi user center SDK (com.anzhi.usercenter.sdk), a sign-in and billing
// service that cannot be had here. Everything answers through the AnzhiCallback it was given:
// login an account made from the CPInfo app key, pay unpaid unless a test has called
// AnzhiUserCenter.answerPaid. Float icon, user center and role info are only kept.
package com.anzhi.usercenter.sdk.item;

public class CPInfo {

	private String appKey;

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setSecret(String secret) {
	}

	public void setChannel(String channel) {
	}

	public void setGameName(String gameName) {
	}
}
