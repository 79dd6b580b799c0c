/*
 * Runnable that carries one crash log array to ExceptionLogSender on the crash worker thread,
 * sending only when ExceptionCache.open returns non-null for the stored context. With a null
 * context the constructor leaves every field at its default, so run hands null to
 * ExceptionCache.open.
 */
package com.ja.analytics.crash;

import android.content.Context;

import com.ja.analytics.cache.ExceptionCache;
import com.ja.analytics.framework.ExceptionLogSender;
import com.ja.analytics.util.Logger2;

import org.json.JSONArray;

class CrashLogTask implements Runnable {

	private Context context;
	private JSONArray ja;
	private int numprocess;
	public static final String TAG = CrashLogTask.class.getName();

	CrashLogTask(Context context, JSONArray ja, int numprocess) {

		Logger2.debug(TAG, " SendCrashLogSubthread constructor!!");
		if (context != null) {

			this.context = context;
			this.ja = new JSONArray();
			this.ja = ja;

			this.numprocess = numprocess;
		}
	}

	@Override
	public void run() {

		synchronized (this) {
			if (ExceptionCache.open(context) != null) {

				ExceptionLogSender.getInstance().sendExceptionBatches(context,
						ja);

			}
		}

	}
}
