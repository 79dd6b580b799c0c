/*
 * Uploads exception logs to the collector's exception endpoint in batches of five and, when the
 * shared sendEnabled flag is on, removes the ExceptionCache entries that the cache lists as sent.
 * sendExceptionBatches slices the array into length/5 full batches and a length%5 remainder and
 * hands each one to sendExceptionData. sendExceptionData posts the batch with an
 * ExceptionSendCallback. Both methods lock the single instance, and CrashLogTask calls
 * sendExceptionBatches from the crash worker thread.
 */
package com.ja.analytics.framework;

import android.content.Context;

import com.ja.analytics.cache.ExceptionCache;
import com.ja.analytics.net.HttpPoster;
import com.ja.analytics.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 异常日志处理的静态类，将发往服务器的逻辑全部放在这里
 */
public class ExceptionLogSender {

	static final String TAG = ExceptionLogSender.class.getName();
	/**
	 * Static and false until set; posting happens regardless of its value, and only cache deletion
	 * depends on it.
	 */
	private static boolean sendEnabled = false;
	private static ExceptionLogSender instance = new ExceptionLogSender();

	private ExceptionLogSender() {

	}

	public static ExceptionLogSender getInstance() {
		return instance;
	}

	public static void setSendEnabled(Boolean isPost) {
		ExceptionLogSender.sendEnabled = isPost;

	}

	public static Boolean getSendEnabled() {
		return sendEnabled;

	}

	/**
	 * Posts the batch array itself as the body, with no wrapper object. A null array posts
	 * nothing, and exceptions from HttpPoster.post are logged rather than thrown.
	 */
	public synchronized void sendExceptionData(Context context, JSONArray bodys) {
		Logger2.debug(
				TAG,
				" sendData() =>");


		if (bodys != null) { // 直接发送
			try {
					HttpPoster.post(
							// 接受数据接口
							context,
							"https://collector.example/maengine/jmalog/receiveExceptionLog.action", bodys,
							new ExceptionSendCallback(this));

			} catch (Exception e) {
				Logger2.logException(e);
			}

		}
	}

	/**
	 * Example: 7 entries give one full batch of entries 0–4, then after 100 ms a remainder of
	 * entries 5–6; 4 entries go out as a single batch of entries 0–3; null only logs.
	 */
	public synchronized void sendExceptionBatches(Context context, JSONArray ja) {

		Logger2.debug(
				TAG,
				" sendFiveExceptionDataToServer() =>");

		if (ja != null) {
			int length = ja.length();
			int a = length / 5;
			int b = length % 5;

			int index1 = 0;
			int index2 = 0;

			// 当日志总长度大于等于 5, 那么需要分批到服务器, 每 5 条一发
			if (length >= 5) {

				// Each pass fills a new five-item array from index1 and advances index1 for each
				// copied entry, so index1 reaches 5*a when every read succeeds.
				for (int j = 0; j < a; j++) {

					JSONArray jsonArray_for = new JSONArray();

					/** 发送到服务器 **/
					for (int i = 0; i < 5; i++) {
						try {
							jsonArray_for.put(i, ja.getJSONObject(index1));

							if (i < 5) {
								index1++;
							}
						} catch (JSONException e) {
							Logger2.error(
									TAG,
									e);
						}
					}

					sendExceptionData(context, jsonArray_for);
					if (com.ja.analytics.framework.ExceptionLogSender.getSendEnabled()) {
						int iDel = -1; // 用于表示是否要删除数据

						JSONArray jsonArray = new JSONArray();
						// An empty sent-index list breaks out of the batch loop, so the remaining
						// full batches are not posted; the remainder step below still runs.
						jsonArray = ExceptionCache.getSentIndexes();

						if (jsonArray.length() == 0) { // 错误发生了, 该数据并不存在

							break;

						}

						for (int i = 0; i < 5; i++) {
							try {
								// Each id read from position index2 is removed from the index and
								// its entry deleted; a failed read keeps iDel at -1, so that slot
								// is skipped.
								iDel = jsonArray.getInt(index2);
								if (i < 5) {
									index2++;
								}

							} catch (JSONException e) {
								Logger2.error(
										TAG,
										e);
							}
							
							// 删除已经成功发送的文件
							if (iDel != -1) { // 删除数据

								ExceptionCache.removeIndex(
										context, Integer.valueOf(iDel));

								ExceptionCache.deleteEntry(context, iDel);

								iDel = -1; // 删除完成数据，将 iDel mark 为 -1
								
							}
						}
					}
				}

				// 等待 100 ms
				try {
					// The 100 ms pause before the remainder is sent; an interruption is logged and
					// processing continues.
					Thread.sleep(100);

				} catch (InterruptedException e) {
					Logger2.error(TAG, e);
				}

				Logger2.debug(TAG, "剩下数据：index1: = "
						+ index1);
				Logger2.debug(TAG, "剩下数据：index2: = "
						+ index2);

				// 以下处理剩余 ( b ) 条数据
				JSONArray jsonArray_for02 = new JSONArray();
				int b_index = 0;
				// Copies entries index1 to index1+b-1 into positions starting at 0; with 7 entries
				// that is entries 5 and 6.
				for (int i = index1; i < index1 + b; i++) {

					/** 发送到服务器 **/
					try {
						jsonArray_for02.put(b_index, ja.getJSONObject(i));

					} catch (JSONException e) {
						Logger2.error(
								TAG,
								e);
					}

					b_index++;
				}

				// 剩余的数据不为0, 则上传到服务器
				if (jsonArray_for02.length() != 0) {

					sendExceptionData(context, jsonArray_for02);

					if (com.ja.analytics.framework.ExceptionLogSender.getSendEnabled()) {
						int iDel = -1; // 用于表示是否要删除数据

						JSONArray jsonArray = new JSONArray();
						jsonArray = ExceptionCache.getSentIndexes();
						// Unlike the full-batch loop, an empty sent-index list here returns from
						// the method.
						if (jsonArray.length() == 0) { // 错误发生了, 该数据并不存在

							return;

						}

						// The remainder ids are read from the sent-index list starting at position
						// index2.
						for (int i = index2; i < index2 + b; i++) {

							try {
								iDel = jsonArray.getInt(i);
							

							} catch (JSONException e) {
								Logger2.error(
										TAG,
										e);
							}


							// 删除已经成功发送的文件
							if (iDel != -1) { // 删除数据

								ExceptionCache.removeIndex(
										context, Integer.valueOf(iDel));

								ExceptionCache.deleteEntry(context, iDel);

								iDel = -1; // 删除完成数据，将 iDel mark 为 -1
								
							}

						}
					}
				}

			} else { // 日志总长度小于 5, 那么直接上传
						// 错误日志的总长度小于 5, 那么 a 应该是 0
						// index1 应该等于 index2 等于 0, index2 是找到要删除的是哪一个
				// a == 0, index1 == index2 == 0
				JSONArray jsonArray_for02 = new JSONArray();
				// With fewer than five entries a is 0 and b is the length, so entries 0 to b-1
				// form one batch; an empty input posts nothing.
				for (int i = 0; i < b; i++) {

					/** 发送到服务器 **/

					try {
						jsonArray_for02.put(i, ja.getJSONObject(i));

					} catch (JSONException e) {
						Logger2.error(
								TAG,
								e);
					}

				}

				// 剩余的数据不为0, 则上传到服务器
				if (jsonArray_for02.length() != 0) {

					sendExceptionData(context, jsonArray_for02);
					if (com.ja.analytics.framework.ExceptionLogSender.getSendEnabled()) {
						int iDel = -1; // 用于表示是否要删除数据

						JSONArray jsonArray = new JSONArray();
						jsonArray = ExceptionCache.getSentIndexes();

						if (jsonArray.length() == 0) { // 错误发生了, 该数据并不存在

							return;

						}

						// The ids are read starting at position 0 of the sent-index list.
						for (int i = 0; i < b; i++) { // 处理剩下的数据的时候
														// index2 要重新复位 =0，

							try {
								iDel = jsonArray.getInt(i);

							} catch (JSONException e) {
								Logger2.error(
										TAG,
										e);
							}

							// 删除已经成功发送的文件
							if (iDel != -1) { // 删除数据

								ExceptionCache.removeIndex(
										context, Integer.valueOf(iDel));

								ExceptionCache.deleteEntry(context, iDel);

								iDel = -1; // 删除完成数据，将 iDel mark 为 -1

							}
						}
					}
				}

			}

		} else {
			Logger2.debug(TAG, " if( ja == null ){");
		}

	}

}
