/*
 * Implements the micro-kernel update notifier with every callback left empty, so download
 * progress, failures and new-version notices are received and dropped.
 */
package com.tw.FenreVex.SdkHuawei;

import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;

public class UpdateCallBack implements IUpdateNotifier {
	/**
	 * Stored by the constructor, but no method here reads it.
	 */
	private MicroKernelFramework framework = null;

	public UpdateCallBack(MicroKernelFramework mfw) {
		framework = mfw;
	}

	@Override
	public void downloadFailed(ComponentInfo component, boolean arg1, int arg2) {

	}

	@Override
	public void downloaded(ComponentInfo component) {

	}

	@Override
	public void downloading(ComponentInfo component, long arg1, long arg2) {

	}

	@Override
	public void localIsRecent(ComponentInfo component) {

	}

	@Override
	public void startDownload(ComponentInfo component) {

	}

	@Override
	public void thereAreNewVersion(final ComponentInfo component, Runnable run,
			boolean isForced) {

	}
}
