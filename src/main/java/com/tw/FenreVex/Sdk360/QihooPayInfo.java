/*
 * A mutable holder of eleven string fields. Each getter returns and each setter stores the value
 * exactly as given; nothing is validated or converted, and any field never set reads as null.
 */
package com.tw.FenreVex.Sdk360;

/**
 * 360支付参数：PayTool360设置后由getPayIntent读出放入支付Bundle
 */
public class QihooPayInfo {
	/**
	 * Every field is private and reachable only through its accessor pair, so the object can be
	 * filled step by step and read later.
	 */
	private String accessToken;
	private String qihooUserId;
	/**
	 * The amount and the rate are kept as text; any number format is up to whoever sets and reads
	 * them.
	 */
	private String moneyAmount;
	private String exchangeRate;
	private String productName;
	private String productId;
	private String notifyUri;
	private String appName;
	private String appUserName;
	private String appUserId;
	private String appOrderId;

	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	public String getQihooUserId() { return qihooUserId; }
	public void setQihooUserId(String qihooUserId) { this.qihooUserId = qihooUserId; }
	public String getMoneyAmount() { return moneyAmount; }
	public void setMoneyAmount(String moneyAmount) { this.moneyAmount = moneyAmount; }
	public String getExchangeRate() { return exchangeRate; }
	public void setExchangeRate(String exchangeRate) { this.exchangeRate = exchangeRate; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getNotifyUri() { return notifyUri; }
	public void setNotifyUri(String notifyUri) { this.notifyUri = notifyUri; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getAppUserName() { return appUserName; }
	public void setAppUserName(String appUserName) { this.appUserName = appUserName; }
	public String getAppUserId() { return appUserId; }
	public void setAppUserId(String appUserId) { this.appUserId = appUserId; }
	public String getAppOrderId() { return appOrderId; }
	public void setAppOrderId(String appOrderId) { this.appOrderId = appOrderId; }
}
