package com.jd.smart.model;

/**
 * The newest app version as findSmartByPlatform returns it: version code, upgrade strategy
 * ("301" may update, "302" must update), download url and the list of changes.
 */
public class VersionModel {
	private String versionCode;
	private String upgrade;
	private String url;
	private String changes;

	public String getVersionCode() {
		return versionCode;
	}

	public String getUpgrade() {
		return upgrade;
	}

	public String getUrl() {
		return url;
	}

	public String getChanges() {
		return changes;
	}
}
