/*
 * Holds one folder's cached listing: its file rows, the total count reported for it and a
 * needRefresh flag. CacheInstance keeps the count and flag in preferences as "total=flag" and the
 * files in CacheTable.
 */
package com.weltetia.cloud.jbox.domain;

import java.util.ArrayList;

public class CacheFileData {
	private ArrayList<JDFile> files;
	/**
	 * Set from the server's totalNums in refreshCache, which can be larger than files.size() when
	 * only one page was fetched.
	 */
	private int totalCount;
	private boolean needRefresh;
	
	public ArrayList<JDFile> getFiles() {
		return files;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public boolean isNeedRefresh() {
		return needRefresh;
	}
	public void setFiles(ArrayList<JDFile> files) {
		this.files = files;
	}
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
}
