// Stand-in for the Wandoujia game SDK (com.wandoujia.mariosdk.plugin.api), a sign-in and billing
// service that cannot be had here. Login answers an account made from the app key and the app it
// was given; pay answers unpaid (onPayFail) unless a test has called WandouGamesApi.answerPaid.
package com.wandoujia.mariosdk.plugin.api.model.callback;

import com.wandoujia.mariosdk.plugin.api.model.model.PayResult;

public interface OnPayFinishedListener {

	void onPaySuccess(PayResult payResult);

	void onPayFail(PayResult payResult);
}
