// Stand-in for the Anzhi user center SDK (com.anzhi.usercenter.sdk), a sign-in and billing
// service that cannot be had here. Everything answers through the AnzhiCallback it was given:
// login an account made from the CPInfo app key, pay unpaid unless a test has called
// AnzhiUserCenter.answerPaid. Float icon, user center and role info are only kept.
package com.anzhi.usercenter.sdk.item;

public class UserInfo {

	private final String uid;

	public UserInfo(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}
}
