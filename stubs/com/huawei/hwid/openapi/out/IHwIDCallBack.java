// Stand-in for the Huawei ID SDK (com.huawei.hwid.openapi.out): how login answers.
package com.huawei.hwid.openapi.out;

import java.util.HashMap;

public interface IHwIDCallBack {
	void onUserInfo(HashMap<String, Object> userInfo);
}
