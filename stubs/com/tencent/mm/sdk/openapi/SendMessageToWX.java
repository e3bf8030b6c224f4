// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which the registry does not
// serve under this package: it checks and prints the share request it is handed; there is no
// WeChat app here to receive it.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;

		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;

		public int scene;
	}
}
