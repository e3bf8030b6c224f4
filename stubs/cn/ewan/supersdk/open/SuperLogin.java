// Stand-in for the Ewan super SDK (cn.ewan.supersdk.open), a sign-in and billing service that
// cannot be had here; see SuperPlatform for what it answers.
package cn.ewan.supersdk.open;

public class SuperLogin {

	private final String openid, username, token;

	SuperLogin(String openid, String username, String token) {
		this.openid = openid;
		this.username = username;
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public String getOpenid() {
		return openid;
	}

	public String getUsername() {
		return username;
	}
}
