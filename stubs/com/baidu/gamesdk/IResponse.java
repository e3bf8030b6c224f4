// Stand-in for the Baidu game SDK (com.baidu.gamesdk, com.baidu.platformsdk), a sign-in and
// billing service that cannot be had here. Init answers success for an app id and key, login
// answers a token made from them, pay answers cancelled (-30) unless a test called
// BDGameSDK.answerPaid.
package com.baidu.gamesdk;

public interface IResponse<T> {

	void onResponse(int resultCode, String desc, T extra);
}
