// Stand-in for the Wandoujia game SDK (com.wandoujia.mariosdk.plugin.api), a sign-in and billing
// service that cannot be had here. Login answers an account made from the app key and the app it
// was given; pay answers unpaid (onPayFail) unless a test has called WandouGamesApi.answerPaid.
package com.wandoujia.mariosdk.plugin.api.model.model;

public class PayResult {

	private final String orderId;

	public PayResult(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}
}
