// Stand-in for the Ewan super SDK (cn.ewan.supersdk.open), a sign-in and billing service that
// cannot be had here; see SuperPlatform for what it answers.
package cn.ewan.supersdk.open;

public class PayInfo {

	private float price;
	private String serverId, productName, productDesc;
	private int goods;
	String cutsomInfo;

	public void setPrice(float price) {
		this.price = price;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setGoods(int goods) {
		this.goods = goods;
	}

	public void setCutsomInfo(String cutsomInfo) {
		this.cutsomInfo = cutsomInfo;
	}

	public String toString() {
		return goods + " x " + productName + " (" + productDesc + ") " + price + " yuan, server " + serverId
				+ ", order " + cutsomInfo;
	}
}
