// Stand-in for the Wandoujia game SDK (com.wandoujia.mariosdk.plugin.api), a sign-in and billing
// service that cannot be had here. Login answers an account made from the app key and the app it
// was given; pay answers unpaid (onPayFail) unless a test has called WandouGamesApi.answerPaid.
package com.wandoujia.mariosdk.plugin.api.model.model;

public class UnverifiedPlayer {

	private final String id;
	private final String token;

	public UnverifiedPlayer(String id, String token) {
		this.id = id;
		this.token = token;
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}
}
