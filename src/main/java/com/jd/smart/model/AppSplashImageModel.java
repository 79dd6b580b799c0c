package com.jd.smart.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One start-screen picture from getLoadingLinks: the image shown on the splash and the page a tap
 * on it opens. Kept serialized in the preferences until the next start.
 */
public class AppSplashImageModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String img_url;
	private String link_url;

	public String getImg_url() {
		return img_url;
	}

	public String getLink_url() {
		return link_url;
	}

	/**
	 * A null object gives a model with no urls.
	 */
	public static AppSplashImageModel parserJson(JSONObject json) {
		AppSplashImageModel model = new AppSplashImageModel();
		if (json != null) {
			model.img_url = json.optString("img_url", "");
			model.link_url = json.optString("link_url", "");
		}
		return model;
	}
}
