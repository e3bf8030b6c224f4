// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which the registry does not
// serve under this package: it checks and prints the share request it is handed; there is no
// WeChat app here to receive it.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

	public IMediaObject mediaObject;

	public byte[] thumbData;

	public int thumbWidth;

	public int thumbHeight;

	public void setThumbImage(Bitmap thumb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
		thumbWidth = thumb.getWidth();
		thumbHeight = thumb.getHeight();
	}
}
