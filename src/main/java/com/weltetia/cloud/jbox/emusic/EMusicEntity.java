/*
 * One displayable row per purchased song. The JDESong constructor copies the song's fields,
 * fillDate adds the order id and time, and getEMusicEntities joins the two to flatten orders into
 * songs.
 */
package com.weltetia.cloud.jbox.emusic;

import java.util.ArrayList;

public class EMusicEntity {
	public Long orderId;
	public Long musicId;
	public String musicName;
	public String imgUrl;
	public Double price;
	public Integer type;
	public String singerName;
	public String orderTime;

	public EMusicEntity() {

	}

	public EMusicEntity(JDESong src) {
		this.musicId = src.musicId;
		this.musicName = src.musicName;
		this.imgUrl = src.imgUrl;
		this.price = src.price;
		this.type = src.type;
		this.singerName = src.singerName;
	}

	/**
	 * Writes to dest, not to this instance, and also copies JDEOrder.count into the shared static
	 * count.
	 */
	public void fillDate(JDEOrder src, EMusicEntity dest) {
		dest.orderId = src.orderId;
		dest.orderTime = src.orderTime;
		count = JDEOrder.count;
	}

	/**
	 * Shared by all instances; it holds the last JDEOrder.count copied in fillDate and stays 0
	 * until a song is filled.
	 */
	public static int count = 0;

	/**
	 * Orders with two songs, one song and a null song list give three entities, in order.
	 */
	public ArrayList<EMusicEntity> getEMusicEntities(ArrayList<JDEOrder> orders) {
		ArrayList<EMusicEntity> list = new ArrayList<EMusicEntity>();
		ArrayList<JDESong> songs = null;
		for (JDEOrder order : orders) {
			songs = order.songs;
			// An order with a null songs list contributes no entities.
			if (songs == null) {
				continue;
			}
			for (JDESong song : songs) {
				EMusicEntity entity = new EMusicEntity(song);
				fillDate(order, entity);
				list.add(entity);
			}
		}
		return list;
	}
}
