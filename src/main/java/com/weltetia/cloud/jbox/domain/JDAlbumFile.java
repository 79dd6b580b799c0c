/*
 * Describes an album by id and name and collects the ids of its photos without repeats. Two
 * instances are equal when their album ids are equal.
 */
package com.weltetia.cloud.jbox.domain;

import java.util.ArrayList;
import java.util.List;

public class JDAlbumFile {
	private String albumName;
	private String albumId;
	private List<Long> photoIds;
	
	/**
	 * The list is created on the first add, so getPhotoIds returns null until then; contains keeps
	 * each id once at linear cost per add.
	 */
	public void addPhotoIds (long photoId) {
		if (photoIds == null){
			photoIds = new ArrayList<Long>();
		}
		if (!photoIds.contains(photoId)){
			photoIds.add(photoId);
		}
		
	}
	public String getAlbumId() {
		return albumId;
	}
	public String getAlbumName() {
		return albumName;
	}
	
	public List<Long> getPhotoIds() {
		return photoIds;
	}
	
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	
	
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		JDAlbumFile other = (JDAlbumFile) o;
		// Compares by albumId alone; name and photo ids play no part.
		if (!albumId.equals(other.getAlbumId()))
			return false;
		return true;
	}
	
}
