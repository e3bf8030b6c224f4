package com.tw.FenreVex.SdkHuawei;

import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;

public class UpdateCallBack implements IUpdateNotifier {
	private MicroKernelFramework framework = null;

	public UpdateCallBack(MicroKernelFramework mfw) {
		framework = mfw;
	}

	@Override
	public void downloadFailed(ComponentInfo arg0, boolean arg1, int arg2) {

	}

	@Override
	public void downloaded(ComponentInfo arg0) {

	}

	@Override
	public void downloading(ComponentInfo arg0, long arg1, long arg2) {

	}

	@Override
	public void localIsRecent(ComponentInfo arg0) {

	}

	@Override
	public void startDownload(ComponentInfo arg0) {

	}

	@Override
	public void thereAreNewVersion(final ComponentInfo component, Runnable run,
			boolean isForced) {

	}
}
