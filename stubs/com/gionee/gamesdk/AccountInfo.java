// Stand-in for the Gionee game SDK (com.gionee.gamesdk): the account login answers.
package com.gionee.gamesdk;

public class AccountInfo {
	public String mPlayerId;
	public String mNickName;
	public String mToken;
}
