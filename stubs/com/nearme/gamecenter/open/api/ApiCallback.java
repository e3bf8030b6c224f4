// Stand-in for the nearme game center SDK (com.nearme.gamecenter.open.api, com.nearme.oauth.model),
// a sign-in and billing service that cannot be had here. Called members only: init keeps the
// settings, login answers an account made from the app id and package, pay opens a plain screen
// and answers unpaid (cancel, 1008) unless a test has called GameCenterSDK.answerPaid; answers go
// through the callbacks the adapter passes.
package com.nearme.gamecenter.open.api;

public interface ApiCallback {
	void onSuccess(String content, int code);

	void onFailure(String content, int code);
}
