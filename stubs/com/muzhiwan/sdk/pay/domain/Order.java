// Stand-in for the MZW (muzhiwan) channel SDK's pay order: keeps what the game sets.
package com.muzhiwan.sdk.pay.domain;

public class Order {

	int money;
	String orderid;
	String productid;
	String productname;
	String productdesc;
	String extern;

	public void setMoney(int money) {
		this.money = money;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public void setProductdesc(String productdesc) {
		this.productdesc = productdesc;
	}

	public void setExtern(String extern) {
		this.extern = extern;
	}

	public String toString() {
		return orderid + " " + productname + " (" + productdesc + ") " + money + " extern " + extern;
	}
}
