/*
 * Filename filter that accepts entries whose name contains uSDKServer anywhere, case-sensitively;
 * it rejects null or empty names and ignores the directory argument.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

class ServerFileFilter implements FilenameFilter {

	final SdkManager host;

	ServerFileFilter(SdkManager host) {
		this.host = host;
	}

	public boolean isServerFile(String filename) {

		if (TextUtils.isEmpty(filename)) {
			return false;
		} else {
			return filename.contains("uSDKServer");
		}
	}

	@Override
	public boolean accept(File dir, String filename) {
		return isServerFile(filename);
	}
};
