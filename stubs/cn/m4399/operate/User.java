// Stand-in for the 4399 operate SDK (cn.m4399.operate), a sign-in and billing service that
// cannot be had here. Init answers success (with the account still signed in, if any); login
// answers an account made from the game key, or a failure once destroy has torn the SDK down;
// recharge answers unpaid unless a test has called OperateCenter.answerPaid.
package cn.m4399.operate;

public class User {

	private final String uid;
	private final String nick;
	private final String state;

	User(String uid, String nick, String state) {
		this.uid = uid;
		this.nick = nick;
		this.state = state;
	}

	public String getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getState() {
		return state;
	}
}
