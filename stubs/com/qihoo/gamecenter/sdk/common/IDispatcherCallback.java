// Stand-in for the 360 game SDK (com.qihoo.gamecenter.sdk), a sign-in and billing service that
// cannot be had here. Init keeps the app; each invokeActivity opens the plain
// ContainerActivity and answers through the callback it was given: login an access token made
// from the app, pay unpaid (cancel) unless a test has called Matrix.answerPaid, quit "exit".
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

	void onFinished(String data);
}
