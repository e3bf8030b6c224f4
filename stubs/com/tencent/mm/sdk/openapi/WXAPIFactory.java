// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which the registry does not
// serve under this package: it checks and prints the share request it is handed; there is no
// WeChat app here to receive it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	/** Requests that passed the checks, in the order they were sent. */
	public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	private static final int MAX_THUMB_BYTES = 32 * 1024;

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			public boolean registerApp(String id) {
				registered = id;
				return id != null && id.equals(appId);
			}

			public boolean sendReq(BaseReq base) {
				// Only image SendMessageToWX.Req works here; other requests throw, unlike WeChat's
				// SDK, which sends other types.
				SendMessageToWX.Req req = (SendMessageToWX.Req) base;
				WXImageObject image = (WXImageObject) req.message.mediaObject;
				String scene = req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session";
				System.out.println("WeChat <- app " + registered + ", " + scene + ", transaction " + req.transaction
						+ ", image " + image.imagePath + ", thumbnail " + req.message.thumbWidth + "x"
						+ req.message.thumbHeight + " (" + req.message.thumbData.length + " bytes)");
				if (registered == null || req.transaction == null || !new File(image.imagePath).exists()
						|| req.message.thumbData.length > MAX_THUMB_BYTES) {
					System.out.println("WeChat: request refused");
					return false;
				}
				sent.add(req);
				return true;
			}
		};
	}
}
