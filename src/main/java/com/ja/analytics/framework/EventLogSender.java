/*
 * Uploads event logs to the collector in batches of five and, when sending is enabled, removes the
 * EventCache entries that the cache reports as sent. sendEventLogs splits the array into length/5
 * full batches plus a remainder of length%5. postEventBatch wraps each batch under "bodys" in a
 * request body from EventDataBuilder and posts it with an EventSendCallback. The static
 * sendEnabled flag is read after each post to decide whether cleanup runs, and both methods lock
 * the single instance, so calls from different threads run one after another.
 */
package com.ja.analytics.framework;

import android.content.Context;

import com.ja.analytics.cache.EventCache;
import com.ja.analytics.data.EventDataBuilder;
import com.ja.analytics.net.HttpPoster;
import com.ja.analytics.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogSender {

	private static final String TAG = EventLogSender.class.getName();
	/**
	 * Shared by all callers and false until setSendEnabled is called; it never stops a post, it
	 * only gates deletion of cache entries after each batch.
	 */
	private static boolean sendEnabled = false;
	private static EventLogSender instance = new EventLogSender();

	private EventLogSender() {

	}

	public static EventLogSender getInstance() {
		return instance;
	}

	/**
	 * The Boolean argument is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public static void setSendEnabled(Boolean isPost) {
		EventLogSender.sendEnabled = isPost;

	}
	public static Boolean getSendEnabled() {
		return sendEnabled;

	}
	
	/**
	 * Takes the common body from EventDataBuilder and adds the batch under "bodys". A failure to
	 * add the key is only printed, and any exception from HttpPoster.post is logged rather than
	 * thrown, so the caller goes on to its next step either way.
	 */
	private synchronized void postEventBatch(Context context, JSONArray body) {

		Logger2.debug(TAG,
				"sendData() --->");

		JSONObject ev_json = new JSONObject();
		ev_json = EventDataBuilder.getInstance().buildRequestBody(context);
		try {
			ev_json.put("bodys", body);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
					// 直接发送
					HttpPoster.post(
							context,
							"https://collector.example/maengine/jmalog/receiveMobileAppLog.action",
							ev_json, new EventSendCallback(this)
					// 这挑可以作为回调在接收发送结果的时候好做接口

					);

		} catch (Exception e) {
			Logger2.logException(e);
		}

	}

	/**
	 * A null array logs and returns at once; every other array, including an empty one, goes
	 * through the five-per-batch split below.
	 */
	public synchronized void sendEventLogs(Context context, JSONArray ja) {

		// 2.1 校验 ja == null
		Logger2.debug(TAG,
				" sendFiveEventLog() --->");
		if (ja == null) {

			Logger2.debug(TAG,
					" if( ja == null ){");

			return;

		} else {

			// 发送日志到服务器
			int length = ja.length();
			// Example: 12 entries give a = 2 full batches (entries 0–4 and 5–9), then after a 100
			// ms pause a remainder of b = 2 (entries 10–11); 3 entries give a = 0 and b = 3 and
			// take the short path.
			int a = length / 5;
			int b = length % 5;

			int iDel = -1; // 用于表示是否要删除数据
			int index1 = 0; // 事件总日志文件跟index1 个数。。。
			int index2 = 0; // 事件发送到服务器后，用于删除事件的跟index2 个数。。。

			Logger2.debug(TAG,
					" ja.length() ==: " + ja.length());

			// 当日志总长度大于等于 5, 那么需要分批到服务器, 每 5 条一发
			if (length >= 5) {

				// Each pass copies the next five objects starting at index1, advancing index1
				// after each successful copy, so index1 ends at 5*a when every read succeeds.
				for (int j = 0; j < a; j++) {

					/** 发送到服务器 **/
					JSONArray ja02 = new JSONArray();
					for (int i = 0; i < 5; i++) {
						try {
							ja02.put(i, ja.getJSONObject(index1));

							if (i < 5) {
								index1++;
							}
						} catch (JSONException e) {
							Logger2.error(
									TAG,
									e);
						}
					}

					Logger2.debug(TAG, "index1: = "
							+ index1);

					postEventBatch(context, ja02);
					
					if (com.ja.analytics.framework.EventLogSender.getSendEnabled()) {

						iDel = -1; // 用于表示是否要删除数据

						JSONArray jsonArray = new JSONArray();
						// An empty sent-index list ends the full-batch loop, so later full batches
						// are neither posted nor cleaned up, but the remainder below is still
						// sent.
						jsonArray = EventCache.getSentIndexes();

						if (jsonArray.length() == 0) { // 错误发生了, 该数据并不存在

							break;

						}

						/** 删除已经发送了的数据 **/
						for (int i = 0; i < 5; i++) { // 用于处理
														// 发送
														// 5
														// 条
														// 事件
														// 对应要
														// 删除
														// 的缓存文件

							try {
								// Ids are read from position index2 onward, and each one is both
								// removed from the index and deleted as an entry; a failed read
								// leaves iDel at -1, so that slot deletes nothing.
								iDel = jsonArray.getInt(index2);
								if (i < 5) {
									index2++;
								}
							} catch (JSONException e) {
								Logger2.error(
										TAG,
										e);
							}

							if (iDel != -1) { // 删除数据

								Logger2
										.debug(TAG,
												"更新: index2= "
														+ index2
														+ ", iDel=:"
														+ iDel);

								EventCache.removeIndex(
										context, Integer.valueOf(iDel));
								EventCache.deleteEntry(context, iDel);

								iDel = -1; // 删除完成数据，将 iDel mark 为 -1
							}
						}// 删除已经发送了的数据
					}
				}

				// 等待 100 ms
				try {
					// A 100 ms pause sits between the full batches and the remainder; an
					// interruption is only logged, and the remainder is still sent.
					Thread.sleep(100);

				} catch (InterruptedException e) {
					Logger2.error(TAG, e);
				}

				// 以下处理剩余 ( b ) 条数据
				JSONArray ja_02 = new JSONArray();
				int b_index = 0;
				// Copies entries index1 to index1+b-1 into a new array starting at position 0;
				// with 12 entries that is entries 10 and 11.
				for (int i = index1; i < index1 + b; i++) { // 处理剩下的数据的时候

					/** 发送到服务器 **/
					try {
						ja_02.put(b_index, ja.getJSONObject(i));

						Logger2
								.debug(TAG,
										"剩下数据：ja.getJSONObject("
												+ i
												+ "): = "
												+ ja.getJSONObject(i));

					} catch (JSONException e) {
						Logger2.error(
								TAG,
								e);
					}

					b_index++;
				}

				Logger2.debug(TAG,
						" ja02.length() ==: " + ja_02.length());

				// 剩余的数据不为0, 则上传到服务器
				if (ja_02.length() == 0) {
					return;

				} else {

					postEventBatch(context, ja_02);

					if (com.ja.analytics.framework.EventLogSender.getSendEnabled()) {
						iDel = -1; // 用于表示是否要删除数据

						JSONArray jsonArray = new JSONArray();
						jsonArray = EventCache.getSentIndexes();

						Logger2.debug(TAG,
								" jsonArray.length() ==: "
										+ jsonArray.length());
						if (jsonArray.length() == 0) { // 错误发生了, 该数据并不存在

							return;

						}

						/** 删除已经发送了的数据 **/
						for (int i = index2; i < index2 + b; i++) {

							try {
								iDel = jsonArray.getInt(i);

							} catch (JSONException e) {
								Logger2.error(
										TAG,
										e);
							}

							if (iDel != -1) { // 删除数据

								EventCache.removeIndex(
										context, Integer.valueOf(iDel));
								EventCache.deleteEntry(context, iDel);

								iDel = -1; // 删除完成数据，将 iDel mark 为 -1
							}
						}// 删除已经发送了的数据
					}

				}// 上传剩余的数据

			} else { // 日志总长度小于 5, 那么直接上传
						// 错误日志的总长度小于 5, 那么 a 应该是 0
						// index1 应该等于 index2 等于 0, index2 是找到要删除的是哪一个
						// a == 0, index1 == index2 == 0
				JSONArray ja_02 = new JSONArray();
				// With fewer than five entries a is 0 and b equals the length, so every entry goes
				// into one batch; an empty input gives b = 0 and returns without posting.
				for (int i = 0; i < b; i++) {

					try {
						/** 发送到服务器 **/
						ja_02.put(i, ja.getJSONObject(i));

					} catch (JSONException e) {
						Logger2.error(
								TAG,
								e);
					}
				}

				Logger2.debug(TAG,
						" ja02.length() ==: " + ja_02.length());

				// 剩余的数据不为0, 则上传到服务器
				if (ja_02.length() == 0) {

					return;
				} else {

					postEventBatch(context, ja_02);
					if (com.ja.analytics.framework.EventLogSender.getSendEnabled()) {
						iDel = -1; // 用于表示是否要删除数据

						JSONArray jsonArray = new JSONArray();
						jsonArray = EventCache.getSentIndexes();

						if (jsonArray.length() == 0) { // 错误发生了, 该数据并不存在

							return;

						}
						// In this path the ids are read starting at position 0 of the sent-index
						// list.
						for (int i = 0; i < b; i++) {

							try {
								iDel = jsonArray.getInt(i);

							} catch (JSONException e1) {
								Logger2
										.error(TAG,
												e1);
							}

							if (iDel != -1) { // 删除数据

								EventCache.removeIndex(
										context, Integer.valueOf(iDel));
								EventCache.deleteEntry(context, iDel);

								iDel = -1; // 删除完成数据，将 iDel mark 为 -1
							}
						}// 删除已经发送了的数据
					}

				}// 上传剩余的数据

			}// 日志总长度小于 5, 那么直接上传

			Logger2.debug(TAG,
					" sendFiveEventLog() <---");

		}// 2.2 结束 校验 ja == null

	}

}
