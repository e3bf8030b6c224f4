// Stand-in for the nearme game center SDK (com.nearme.gamecenter.open.api, com.nearme.oauth.model),
// a sign-in and billing service that cannot be had here. Called members only: init keeps the
// settings, login answers an account made from the app id and package, pay opens a plain screen
// and answers unpaid (cancel, 1008) unless a test has called GameCenterSDK.answerPaid; answers go
// through the callbacks the adapter passes.
package com.nearme.oauth.model;

import org.json.JSONObject;

/** The account the game center answers, read from its JSON {id, username}. */
public class UserInfo {

	public String id;
	public String username;

	public UserInfo(String json) {
		JSONObject user = new JSONObject();
		try {
			user = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		id = user.optString("id", null);
		username = user.optString("username", null);
	}
}
