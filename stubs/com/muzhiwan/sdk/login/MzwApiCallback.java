// Stand-in for the MZW (muzhiwan) channel SDK's callback: onResult(code, data), code 1 success.
package com.muzhiwan.sdk.login;

public interface MzwApiCallback {

	void onResult(int code, Object data);
}
