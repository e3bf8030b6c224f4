// Stand-in for the Huawei game buoy SDK (com.huawei.gamebox.buoy.sdk): what the buoy is set up with.
package com.huawei.gamebox.buoy.sdk;

public class InitParams {
	final String appId, cpId;
	final IGameCallBack callBack;

	public InitParams(String appId, String cpId, String privateKey, IGameCallBack callBack) {
		this.appId = appId;
		this.cpId = cpId;
		this.callBack = callBack;
	}
}
