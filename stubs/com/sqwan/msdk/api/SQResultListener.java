// Stand-in for the SQwan channel SDK's result listener (the SDK spells onFailture so).
package com.sqwan.msdk.api;

import android.os.Bundle;

public interface SQResultListener {

	void onSuccess(Bundle bundle);

	void onFailture(int code, String msg);
}
