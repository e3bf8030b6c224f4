/*
 * Mutable holder for app, channel and SDK settings; AppUpdate fills one from an asset file through
 * Tools.getFromAssets, may overwrite the app id and key, and reads the channel SDK id when it
 * checks for a newer version. Every field starts null and is set only by the nine-argument
 * constructor or by the setters.
 */
package com.tw.FenreVex.bean;

public class PaySetBean {

	private String twAppId;

	private String twAppKey;

	private String twAppSdkVersion;

	private String twChannelSdkVersion;

	private String twChannelSdkId;

	private String twGoodsVersion;

	private String channelClass;

	private String appid;

	private String appkey;

	private String landScape;

	/**
	 * Named with a capital first letter, so setNotifyUrl can assign it without "this." because its
	 * parameter differs in case.
	 */
	private String NotifyUrl;

	private String twAppServerId;

	/**
	 * Leaves every field null; callers fill the values through the setters.
	 */
	public PaySetBean() {

	}

	/**
	 * Sets nine of the twelve fields; twAppKey, NotifyUrl and twAppServerId stay null until their
	 * setters are called.
	 */
	public PaySetBean(String twAppId, String twAppSdkVersion, String twChannelSdkVersion, String twChannelSdkId,
			String twGoodsVersion, String channelClass, String appid, String appkey, String landScape) {
		this.twAppId = twAppId;
		this.twAppSdkVersion = twAppSdkVersion;
		this.twChannelSdkVersion = twChannelSdkVersion;
		this.twChannelSdkId = twChannelSdkId;
		this.twGoodsVersion = twGoodsVersion;
		this.channelClass = channelClass;
		this.appid = appid;
		this.appkey = appkey;
		this.landScape = landScape;
	}

	public String getTwAppId() {
		return twAppId;
	}
	
	public String getNotifyUrl() {
		return NotifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		NotifyUrl = notifyUrl;
	}

	public void setTwAppId(String twAppId) {
		this.twAppId = twAppId;
	}

	public String getTwAppKey() {
		return twAppKey;
	}

	public void setTwAppKey(String twAppKey) {
		this.twAppKey = twAppKey;
	}

	public String getTwAppSdkVersion() {
		return twAppSdkVersion;
	}

	public void setTwAppSdkVersion(String twAppSdkVersion) {
		this.twAppSdkVersion = twAppSdkVersion;
	}

	public String getTwChannelSdkVersion() {
		return twChannelSdkVersion;
	}

	public void setTwChannelSdkVersion(String twChannelSdkVersion) {
		this.twChannelSdkVersion = twChannelSdkVersion;
	}

	public String getTwChannelSdkId() {
		return twChannelSdkId;
	}

	public void setTwChannelSdkId(String twChannelSdkId) {
		this.twChannelSdkId = twChannelSdkId;
	}

	public String getTwGoodsVersion() {
		return twGoodsVersion;
	}

	public void setTwGoodsVersion(String twGoodsVersion) {
		this.twGoodsVersion = twGoodsVersion;
	}

	public String getChannelClass() {
		return channelClass;
	}

	public void setChannelClass(String channelClass) {
		this.channelClass = channelClass;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getLandScape() {
		return landScape;
	}

	public void setLandScape(String landScape) {
		this.landScape = landScape;
	}

	public String getTwAppServerId() {
		return twAppServerId;
	}

	public void setTwAppServerId(String twAppServerId) {
		this.twAppServerId = twAppServerId;
	}

}
