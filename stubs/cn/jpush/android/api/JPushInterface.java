// Stand-in for the JPush push service SDK (cn.jpush.android.api.JPushInterface): keeps its
// init, pause and resume state; nothing is sent or received.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static boolean debugMode;
	public static boolean initialised;
	public static boolean resumed;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		initialised = true;
	}

	public static void onResume(Context context) {
		resumed = true;
	}

	public static void onPause(Context context) {
		resumed = false;
	}
}
