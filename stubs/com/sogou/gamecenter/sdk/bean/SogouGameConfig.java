// Stand-in for the Sogou game center SDK (com.sogou.gamecenter.sdk), a sign-in and billing service
// that cannot be had here. Called members only: init answers success, login answers
// an account made from the game id and package, pay opens a plain screen and answers unpaid
// (cancel, 10002) unless a test has called SogouGamePlatform.answerPaid; answers go through the
// listeners the adapter passes.
package com.sogou.gamecenter.sdk.bean;

public class SogouGameConfig {
	public boolean devMode;
	public int gid;
	public String appKey;
	public String gameName;
}
