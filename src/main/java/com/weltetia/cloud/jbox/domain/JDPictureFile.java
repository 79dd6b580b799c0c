/*
 * Holds one picture's state for display: its path, id, time text, a showTitle value, whether it is
 * selected and an align value.
 */
package com.weltetia.cloud.jbox.domain;

public class JDPictureFile {
	private String path;
	private long picId;
	private String time;
	private int showTitle;
	private boolean isSelected;
	/**
	 * Stays -1 until setAlign is called.
	 */
	private int align = -1;

	public int getAlign() {
		return align;
	}

	public String getPath() {
		return path;
	}
	
	/**
	 * Reads the time field; setPhotoTime writes it.
	 */
	public String getPhotoTime() {
		return time;
	}
	
	public long getPicId() {
		return picId;
	}
	
	public int getShowTitle() {
		return showTitle;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public void setPhotoTime(String time) {
		this.time = time;
	}
	
	public void setPicId(long picId) {
		this.picId = picId;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public void setShowTitle(int showTitle) {
		this.showTitle = showTitle;
	}
	
}
