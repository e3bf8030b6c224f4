// Stand-in for the Huawei game buoy SDK (com.huawei.gamebox.buoy.sdk): the float window over the
// game. It keeps whether it is shown and answers through the IGameCallBack it was set up with.
package com.huawei.gamebox.buoy.sdk;

import android.content.Context;

public class GameBuoy {

	private InitParams params;
	private boolean shown;

	public void init(Context context, InitParams params) {
		this.params = params;
		System.out.println("Huawei buoy init app " + params.appId + " cp " + params.cpId);
		params.callBack.onInitSuccessed();
	}

	public void showSamllWindow(Context context) {
		shown = params != null;
		if (shown) {
			params.callBack.onShowSuccssed();
		}
	}

	public void hideSmallWindow(Context context) {
		if (shown) {
			shown = false;
			params.callBack.onHidenSuccessed();
		}
	}

	public boolean isShown() {
		return shown;
	}
}
