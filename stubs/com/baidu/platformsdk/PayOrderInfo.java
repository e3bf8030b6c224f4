// Stand-in for the Baidu game SDK (com.baidu.gamesdk, com.baidu.platformsdk), a sign-in and
// billing service that cannot be had here. Init answers success for an app id and key, login
// answers a token made from them, pay answers cancelled (-30) unless a test called
// BDGameSDK.answerPaid.
package com.baidu.platformsdk;

public class PayOrderInfo {

	private String orderSerial;
	private String productName;
	private long priceCent;
	private int ratio;
	private String extInfo;

	public void setCooperatorOrderSerial(String orderSerial) {
		this.orderSerial = orderSerial;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setTotalPriceCent(long priceCent) {
		this.priceCent = priceCent;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	@Override
	public String toString() {
		return "order " + orderSerial + " " + productName + " " + priceCent + " cents ratio " + ratio + " " + extInfo;
	}
}
