// Stand-in for the nearme game center SDK (com.nearme.gamecenter.open.api, com.nearme.oauth.model),
// a sign-in and billing service that cannot be had here. Called members only: init keeps the
// settings, login answers an account made from the app id and package, pay opens a plain screen
// and answers unpaid (cancel, 1008) unless a test has called GameCenterSDK.answerPaid; answers go
// through the callbacks the adapter passes.
package com.nearme.gamecenter.open.api;

public class FixedPayInfo {

	private final String order;
	final String attach;
	final int amount;
	String productDesc;
	String productName;
	String callbackUrl;
	int goodsCount;

	public FixedPayInfo(String order, String attach, int amount) {
		this.order = order;
		this.attach = attach;
		this.amount = amount;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public String getOrder() {
		return order;
	}
}
