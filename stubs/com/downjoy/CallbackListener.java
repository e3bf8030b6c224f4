// Stand-in for the Downjoy channel SDK (com.downjoy): the listener its dialogs answer through.
package com.downjoy;

import android.os.Bundle;

public class CallbackListener {

	public void onLoginSuccess(Bundle bundle) {
	}

	public void onLoginError(DownjoyError error) {
	}

	public void onMemberCenterBack() {
	}

	public void onMemberCenterError(DownjoyError error) {
	}

	public void onPaymentSuccess(String signMsg) {
	}

	public void onPaymentError(DownjoyError error, String extInfo) {
	}

	public void onError(Error error) {
	}
}
