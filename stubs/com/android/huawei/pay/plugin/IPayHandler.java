// Stand-in for the Huawei pay SDK (com.android.huawei.pay): how pay answers.
package com.android.huawei.pay.plugin;

import java.util.Map;

public interface IPayHandler {
	void onFinish(Map<String, String> payResp);
}
