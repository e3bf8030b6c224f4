// Stand-in for the Anzhi user center SDK (com.anzhi.usercenter.sdk), a sign-in and billing
// service that cannot be had here. Everything answers through the AnzhiCallback it was given:
// login an account made from the CPInfo app key, pay unpaid unless a test has called
// AnzhiUserCenter.answerPaid. Float icon, user center and role info are only kept.
package com.anzhi.usercenter.sdk.item;

public class UserGameInfo {

	public String appName, gameArea, gameLevel, memo, nickName, uid, userRole;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setGameArea(String gameArea) {
		this.gameArea = gameArea;
	}

	public void setGameLevel(String gameLevel) {
		this.gameLevel = gameLevel;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
}
