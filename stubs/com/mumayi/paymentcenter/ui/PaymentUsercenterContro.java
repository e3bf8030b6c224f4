// Stand-in for the Mumayi payment center SDK (com.mumayi.paymentcenter), a sign-in and billing
// service that cannot be had here. Called members only: login answers an account made from the
// app key and package, pay opens a plain screen and answers unpaid (trade code 0) unless a test
// has called PaymentUsercenterContro.answerPaid; answers go through the listeners the game set.
package com.mumayi.paymentcenter.ui;

import android.content.Context;
import android.content.Intent;

public class PaymentUsercenterContro {

	private static boolean paid;
	private final PaymentCenterInstance center;

	PaymentUsercenterContro(PaymentCenterInstance center) {
		this.center = center;
	}

	/** For tests only: pay answers paid (trade code 1) instead of failed (0). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** Opens the pay screen; the order the game passed as detail comes back as "orderId". */
	public void pay(Context context, String name, String money, String detail) {
		System.out.println("Mumayi pay " + name + " " + money + " yuan, detail " + detail);
		open(context, new Intent().putExtra("page", "pay").putExtra("name", name).putExtra("money", money)
				.putExtra("detail", detail));
		Intent data = new Intent().putExtra("orderId", detail);
		center.tradeListener.onTradeFinish("MMY" + detail, paid ? 1 : 0, data);
	}

	public void go2Ucenter() {
		open(center.context, new Intent().putExtra("page", "ucenter"));
	}

	public void go2CompleteInfo() {
		open(center.context, new Intent().putExtra("page", "completeInfo"));
	}

	private void open(Context context, Intent extras) {
		context.startActivity(new Intent(context, PaymentCenterActivity.class).putExtras(extras));
	}
}
