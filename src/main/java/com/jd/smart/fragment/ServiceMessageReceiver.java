/*
 * Receives broadcasts for TabMainFragment and dispatches on the intent action. The push action
 * calls the fragment's checkNewMessages, and a positive unread count shows the message dot. The
 * snapshot, subscription, scene and home-command actions carry JSON that is logged, parsed with
 * org.json and Gson, and passed to the fragment's homeCardsController. A JSONException is only
 * printed, and in the home-command branch the loading indicator is also hidden; actions that match
 * no branch are ignored.
 */
package com.jd.smart.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.home.Stream;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServiceMessageReceiver extends BroadcastReceiver {
	final TabMainFragment fragment;

	ServiceMessageReceiver(TabMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.jd.smart.push.message.receiver".equals(action)) {
			this.fragment.checkNewMessages();
		} else if ("com.jd.IM_JIMI_SEND_UNREAD_MSG_COUNT".equals(action)) {
			int msgCount = intent.getExtras().getInt("unreadMsgCount", 0);
			// A count of zero or less leaves the dot as it is; this receiver never hides it.
			if (msgCount > 0) {
				this.fragment.homeCardsController.setMsgDotVisible(true);
			}
			return;
		} else {
			if ("batch_sub_snapshot".equals(action)) {
				// A batch snapshot is only logged; no card is updated.
				String message = intent.getStringExtra("batch_sub_snapshot");
				JdLog.logAndPersist(this.fragment.className, "batch_sub_snapshot --> message = " + message);
			} else {
				if ("message_ACTION".equals(action)) {
					String feedid;
					String json = intent.getStringExtra("snapshot");
					JdLog.logAndPersist(this.fragment.className, "snapshot --> message = " + json);

					try {
						// Expected shape:
						// {"body":{"feed_id":..,"data":{"result":{"status":..,"streams":[..]}}}}.
						// The status falls back to "0" when its key is absent.
						JSONObject body = new JSONObject(json).optJSONObject("body");
						feedid = body.optString("feed_id");
						JSONObject data = body.optJSONObject("data");
						JSONObject result = data.optJSONObject("result");
						String status = result.optString("status", "0");
						String streamsJson = result.optString("streams");

						// The streams value is kept as raw JSON text and turned into Stream
						// objects by Gson via StreamListToken. It is then passed with false as the
						// third argument and the status as the last.
						Type type = new StreamListToken(this).getType();
						List<Stream> streamList = (List) new Gson().fromJson(streamsJson, type);
						this.fragment.homeCardsController.updateStream(feedid, streamList, false, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if ("gsubscribe".equals(action)) {
					String message = intent.getStringExtra("gsubscribe");
					JdLog.logAndPersist(this.fragment.className, "g_subscribe --> message = " + message);

					try {
						JSONObject body = new JSONObject(message).optJSONObject("body");
						// Topics are parsed only when body.result is "0"; no other field of the
						// subscription reply is read.
						if ("0".equals(body.optString("result"))) {
							Type type;
							String topicsJson = body.optString("topics");

							type = new TopicListToken(this).getType();
							List<String> topics = (List) new Gson().fromJson(topicsJson, type);
						}
					} catch (JSONException json) {
						json.printStackTrace();
					}
				} else if ("scene_status".equals(action)) {
					String power2;
					String scenceId;
					String sceneName;

					String json = intent.getStringExtra("scene_status");
					JdLog.logAndPersist(this.fragment.className, "scene_status --> message = " + json);

					try {
						JSONObject body = new JSONObject(json).optJSONObject("body");
						// The status, scene id and scene name go to onSceneResult unchanged;
						// optString turns any absent key into an empty string.
						power2 = body.optString("status");
						scenceId = body.optString("scene_id");
						sceneName = body.optString("scene_name");
						this.fragment.homeCardsController.onSceneResult(scenceId, sceneName, power2);
					} catch (JSONException json2) {
						json2.printStackTrace();
					}
				}
				else if ("com.jd.smart.action.home_command".equals(action)) {
					JSONObject resultJson;
					boolean print;
					String jdresult;

					String json = intent.getStringExtra("result");
					JdLog.logAndPersist(this.fragment.className, "home_commend --> result = " + json);

					try {
						JSONObject commandJson = new JSONObject(json); // 外层{"result":,"feedId":}
						String feedid = commandJson.optString("feedId");
						boolean power = commandJson.optBoolean("",true);
						// isControl defaults to false. When it is true, loading is hidden right
						// away, and an API failure is shown as a toast built from getApiErrorInfo.
						print = commandJson.optBoolean("isControl",false);
						if (print) {
							JDBaseFragment.hideLoading(this.fragment.activity);
						}
						jdresult = commandJson.optString("result");// 内层{"result":{"lan_status":,"streams":[]}},{"result":{"snapshot":[]}}
						// The inner result string decides success. On failure the method returns
						// without touching any card.
						if (ApiResponseHandler.isApiSuccess(this.fragment.activity, jdresult)) {
							resultJson = new JSONObject(jdresult);
							JSONObject resultBody = resultJson.optJSONObject("result");
							if (resultBody != null) {
								// The streams branch calls updateStream only for a non-empty
								// array; an empty or missing streams array changes nothing.
								if (power) {
									String lan_status = resultBody.optString("lan_status");
									JSONArray streamArray = resultBody.optJSONArray("streams");
									if ((streamArray != null) && (streamArray.length() > 0)) {
										ArrayList<Stream> streamList = new ArrayList();
										for (int i = 0; i < streamArray.length(); ++i) {
											// Each Stream gets only stream_id and current_value;
											// its other fields keep their defaults.
											Stream stream = new Stream();
											JSONObject streams = streamArray.optJSONObject(i);
											stream.setStream_id(streams.optString("stream_id"));
											stream.setCurrent_value(streams.optString("current_value"));
											streamList.add(stream);
										}
										this.fragment.homeCardsController.updateStream(feedid, streamList, power, lan_status);
									}
								} else {
									// getString throws when snapshot is absent. Unlike the streams
									// branch, that lands in the catch below and hides the loading
									// indicator.
									String snapshotJson = resultBody.getString("snapshot");
									Type type = new SnapshotStreamListToken(this).getType();
									List<Stream> snapshotStreams = (List) new Gson().fromJson(snapshotJson, type);
									this.fragment.homeCardsController.onStreamUpdated(feedid, snapshotStreams);
								}
							}
						} else {
							if (print) {
								JDBaseActivity.showToast(ApiResponseHandler.getApiErrorInfo(this.fragment.activity, jdresult));
							}
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						JDBaseFragment.hideLoading(this.fragment.activity);
					}
				}
			}
		}
	}
}
