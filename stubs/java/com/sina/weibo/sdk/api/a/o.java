// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), under the names the app calls it by: only
// those members. No Weibo app is on this machine, so nothing is sent.
package com.sina.weibo.sdk.api.a;

import android.content.Context;

/** Creates the share API for an app key. */
public class o {
	public static g a(Context context, String appKey) {
		return new g() {
			public boolean a(i request) {
				return false;
			}

			public boolean b() {
				return false;
			}
		};
	}
}
