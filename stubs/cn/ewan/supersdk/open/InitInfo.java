// Stand-in for the Ewan super SDK (cn.ewan.supersdk.open), a sign-in and billing service that
// cannot be had here; see SuperPlatform for what it answers.
package cn.ewan.supersdk.open;

public class InitInfo {

	String appId, signKey, packetid;
	int debugMode;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public void setPacketid(String packetid) {
		this.packetid = packetid;
	}

	public void setDebugMode(int debugMode) {
		this.debugMode = debugMode;
	}

	public String toString() {
		return "app " + appId + " packet " + packetid + " debug " + debugMode;
	}
}
