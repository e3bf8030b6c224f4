// Stand-in for the Ewan super SDK (cn.ewan.supersdk.open), a sign-in and billing service that
// cannot be had here; see SuperPlatform for what it answers.
package cn.ewan.supersdk.open;

public class CollectInfo {

	private final String text;

	public CollectInfo(int dataType, String serverId, String serverName, String roleId, String roleName,
			String roleLevel, String extra) {
		text = "type " + dataType + " server " + serverId + " " + serverName + " role " + roleId + " " + roleName
				+ " level " + roleLevel + " " + extra;
	}

	public String toString() {
		return text;
	}
}
