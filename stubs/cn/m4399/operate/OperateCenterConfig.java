// Stand-in for the 4399 operate SDK (cn.m4399.operate), a sign-in and billing service that
// cannot be had here. Init answers success (with the account still signed in, if any); login
// answers an account made from the game key, or a failure once destroy has torn the SDK down;
// recharge answers unpaid unless a test has called OperateCenter.answerPaid.
package cn.m4399.operate;

import android.content.Context;

public class OperateCenterConfig {

	public enum PopLogoStyle {
		POPLOGOSTYLE_ONE
	}

	String gameKey;
	String gameName;

	public static class Builder {

		private final OperateCenterConfig config = new OperateCenterConfig();

		public Builder(Context context) {
		}

		public Builder setDebugEnabled(boolean debug) {
			return this;
		}

		public Builder setOrientation(int orientation) {
			return this;
		}

		public Builder setPopLogoStyle(PopLogoStyle style) {
			return this;
		}

		public Builder setSupportExcess(boolean support) {
			return this;
		}

		public Builder setGameName(String name) {
			config.gameName = name;
			return this;
		}

		public Builder setGameKey(String key) {
			config.gameKey = key;
			return this;
		}

		public OperateCenterConfig build() {
			return config;
		}
	}
}
