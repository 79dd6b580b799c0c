// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), under the names the app calls it by: only
// those members. No Weibo app is on this machine, so nothing is sent.
package com.sina.weibo.sdk.api.a;

/** The share API: b() registers the app, a(request) sends a share; both false with no Weibo app. */
public interface g {
	boolean a(i request);

	boolean b();
}
