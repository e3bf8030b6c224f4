// Stand-in for the Baidu game SDK (com.baidu.gamesdk, com.baidu.platformsdk), a sign-in and
// billing service that cannot be had here. Init answers success for an app id and key, login
// answers a token made from them, pay answers cancelled (-30) unless a test called
// BDGameSDK.answerPaid.
package com.baidu.gamesdk;

public class BDGameSDKSetting {

	public enum Domain { DEBUG, RELEASE }

	public enum Orientation { LANDSCAPE, PORTRAIT }

	int appId;
	String appKey;
	Domain domain;
	Orientation orientation;

	public void setAppID(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
}
