// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), under the names the app calls it by: only
// those members. No Weibo app is on this machine, so nothing is sent.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	/** identify, title, description, action url, default text */
	public String c;
	public String d;
	public String e;
	public String a_4;
	public String g;
	public byte[] thumbData;

	/** sets the thumbnail */
	public void a(Bitmap bitmap) {
		thumbData = ImageObject.png(bitmap);
	}
}
