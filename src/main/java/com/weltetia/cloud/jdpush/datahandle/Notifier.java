/*
 * Holds a context per instance and one time-seeded Random shared by all instances.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;

import java.util.Random;

/**
 * 通知器
 *
 */
public class Notifier {

	/**
	 * context对象
	 */
	private Context context;

	/**
	 * 随机生成器
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	public Notifier(Context context) {
		this.context = context;
	}
}
