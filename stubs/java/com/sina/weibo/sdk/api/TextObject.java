// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), under the names the app calls it by: only
// those members. No Weibo app is on this machine, so nothing is sent.
package com.sina.weibo.sdk.api;

public class TextObject {
	/** the text */
	public String g;
}
