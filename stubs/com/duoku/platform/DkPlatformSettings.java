// Stand-in for the Duoku platform SDK (com.duoku.platform), a sign-in and billing service that
// cannot be had here. Login and pay open plain screens; login answers an account made from the
// app id and key init was given, pay answers unpaid (a state other than "0") unless a test
// called DkPlatform.answerPaid.
package com.duoku.platform;

public class DkPlatformSettings {

	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

	public enum GameCategory { ONLINE_Game }

	GameCategory category;
	String appid;
	String appkey;
	int orient;

	public void setGameCategory(GameCategory category) {
		this.category = category;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setOrient(int orient) {
		this.orient = orient;
	}
}
