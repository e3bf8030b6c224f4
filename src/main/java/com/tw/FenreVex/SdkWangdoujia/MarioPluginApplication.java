package com.tw.FenreVex.SdkWangdoujia;

import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;

/**
 * Holds the Wandoujia app key and security key that PayToolWangdoujia sets at init, and gives
 * the SDK's api made with them. Nothing here needs an Application, so the manifest does not name it.
 */
public class MarioPluginApplication {

	public static long APP_KEY;
	public static String SECURITY_KEY;

	/**
	 * Builds a new api from whatever keys are set at call time. Before init, APP_KEY is 0 and
	 * SECURITY_KEY is null.
	 */
	public static WandouGamesApi getWandouGamesApi() {
		return new WandouGamesApi(APP_KEY, SECURITY_KEY);
	}
}
