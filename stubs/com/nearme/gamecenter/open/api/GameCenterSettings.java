// Stand-in for the nearme game center SDK (com.nearme.gamecenter.open.api, com.nearme.oauth.model),
// a sign-in and billing service that cannot be had here. Called members only: init keeps the
// settings, login answers an account made from the app id and package, pay opens a plain screen
// and answers unpaid (cancel, 1008) unless a test has called GameCenterSDK.answerPaid; answers go
// through the callbacks the adapter passes.
package com.nearme.gamecenter.open.api;

public abstract class GameCenterSettings {

	public static boolean isDebugModel;
	public static boolean isOritationPort;
	public static boolean proInnerSwitcher;

	final String appId;
	final String appKey;

	public GameCenterSettings(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public abstract void onForceUpgradeCancel();

	public abstract void onForceReLogin();
}
