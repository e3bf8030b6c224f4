// Stand-in for the Mumayi payment center SDK (com.mumayi.paymentcenter), a sign-in and billing
// service that cannot be had here. Called members only: login answers an account made from the
// app key and package, pay opens a plain screen and answers unpaid (trade code 0) unless a test
// has called PaymentUsercenterContro.answerPaid; answers go through the listeners the game set.
package com.mumayi.paymentcenter.business.dao;

import android.content.Intent;

public interface onTradeListener {
	void onTradeFinish(String transactionNum, int tradeCode, Intent data);
}
