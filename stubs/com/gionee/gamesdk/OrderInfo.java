// Stand-in for the Gionee game SDK (com.gionee.gamesdk): the order handed to GamePayer.pay.
package com.gionee.gamesdk;

public class OrderInfo {
	String apiKey, outOrderNo, submitTime;

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setOutOrderNo(String outOrderNo) {
		this.outOrderNo = outOrderNo;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
}
