// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), under the names the app calls it by: only
// those members. No Weibo app is on this machine, so nothing is sent.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
	public byte[] imageData;
	public byte[] thumbData;

	/** sets the image */
	public void a(Bitmap bitmap) {
		imageData = png(bitmap);
	}

	/** sets the thumbnail */
	public void b(Bitmap bitmap) {
		thumbData = png(bitmap);
	}

	static byte[] png(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
