/*
 * Reads eight string extras once, in the constructor, and exposes them through getters only, so
 * the values cannot change afterward. Values that look numeric, such as level or balance, stay
 * strings.
 */
package com.tw.FenreVex.bean;

import android.content.Intent;

/**
 * 游戏角色信息，读取UnityActivity.CallTalkWebSendUserInfo放入Intent的字段
 */
public class GameRoleBean {

	private String roleId;

	private String roleName;

	private String roleLevel;

	private String serverId;

	private String serverName;

	private String vipLevel;

	private String balance;

	private String partyName;

	/**
	 * An extra missing from the Intent leaves its field null; a null intent throws
	 * NullPointerException on the first read.
	 */
	public GameRoleBean(Intent intent) {
		roleId = intent.getStringExtra("roleId");
		roleName = intent.getStringExtra("roleName");
		roleLevel = intent.getStringExtra("roleLevel");
		serverId = intent.getStringExtra("serverId");
		serverName = intent.getStringExtra("serverName");
		vipLevel = intent.getStringExtra("vipLevel");
		balance = intent.getStringExtra("balance");
		partyName = intent.getStringExtra("partyName");
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public String getBalance() {
		return balance;
	}

	public String getPartyName() {
		return partyName;
	}
}
