// Stand-in for the Sogou game center SDK (com.sogou.gamecenter.sdk), a sign-in and billing service
// that cannot be had here. Called members only: init answers success, login answers
// an account made from the game id and package, pay opens a plain screen and answers unpaid
// (cancel, 10002) unless a test has called SogouGamePlatform.answerPaid; answers go through the
// listeners the adapter passes.
package com.sogou.gamecenter.sdk.bean;

public class UserInfo {

	private final Long userId;
	private final String user;
	private final String sessionKey;

	public UserInfo(Long userId, String user, String sessionKey) {
		this.userId = userId;
		this.user = user;
		this.sessionKey = sessionKey;
	}

	public Long getUserId() {
		return userId;
	}

	public String getUser() {
		return user;
	}

	public String getSessionKey() {
		return sessionKey;
	}
}
