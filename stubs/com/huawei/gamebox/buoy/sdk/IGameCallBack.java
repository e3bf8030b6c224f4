// Stand-in for the Huawei game buoy SDK (com.huawei.gamebox.buoy.sdk): how the buoy answers.
package com.huawei.gamebox.buoy.sdk;

public interface IGameCallBack {
	void onInitSuccessed();

	void onShowSuccssed();

	void onHidenSuccessed();
}
