/*
 * Plain data holder for one stream: id, title, type and URL.
 */
package com.jd.smart.dynamiclayout.model;

public class Stream2 {
	public String id;
	public String title;
	public String type;

	public String url;
}
