/*
 * Shows a first-run choice for photo backup: copy all photos, copy only new ones, or decide later.
 * The first two choices store a value in newphoto_taketime, then ask the server whether this
 * device already has a cloud album. If it does, syncing is switched on through a user-setting
 * request; if not, a new album is created. When either request succeeds, is_photo_sync is saved
 * and HttpTransmissionService is started with the album id. Every click dismisses the dialog and
 * calls the optional listener at once, without waiting for the network replies.
 */
package com.weltetia.cloud.jbox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.StatisticsReportUtil;
import com.weltetia.cloud.jbox.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GuidePageAlbumSettingDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * context supplies strings and starts the service; activity is whatever
	 * JDApplication.currentActivity was at construction and receives all savePreference writes.
	 */
	Context context = null;
	JDBaseActivity activity = null;
	private LinearLayout copyAllPhoto = null;
	private LinearLayout copyNewPhoto = null;
	private LinearLayout laterToSay = null;

	private OnGuidePageAlbumButtonClickListener mListener = null;

	public GuidePageAlbumSettingDialog(Context context) {
		super(context);
		this.context = context;
		this.activity = JDApplication.currentActivity;
	}

	/**
	 * Errors only raise a toast on the UI thread, so after a failed lookup syncing is neither
	 * enabled nor created.
	 */
	private void checkIsCreateCloudAlbum() {
		JSONObject params = new JSONObject();
		try {
			// If put throws, the stack trace is printed and the request is still sent without
			// uuId.
			params.put("uuId", StatisticsReportUtil.readDeviceUUID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CommonHttpUtils.post("https://cloud-album.example//s2c/getCloudPhoto.html", params,
				new HttpCallBackListenerImpl() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onEnd(JSONObjectProxy response) {
						// An existing cloud album only needs syncing switched on
						Integer count = response.getIntOrNull("totalCount");
						// A missing totalCount counts as no album: 0 or absent leads to
						// createCloudAlbum, while 3 leads to setUserSettingStatus(true).
						if (count != null && count > 0) {
							setUserSettingStatus(true);
						} else {
							createCloudAlbum();
						}
					}

					@Override
					public void onError(final int errorno, final String msg) {
						JDBaseActivity.postToUiHandler(new Runnable() {

							@Override
							public void run() {
								JDBaseActivity.showToast(msg);
							}
						});
					}
				}, -1);
	}

	/**
	 * Names the folder device model plus the localized album suffix, under parentId -1. The
	 * success reply is not checked for a success flag before it is treated as the new album.
	 */
	final void createCloudAlbum() {
		JSONObject requestParams = new JSONObject();
		try {
			requestParams.put("parentId", -1);
			requestParams.put("fileName", StatisticsReportUtil.getDeviceModel()
					+ context.getString(R.string.cloud_album_name));
			requestParams.put("uuId", StatisticsReportUtil.readDeviceUUID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CommonHttpUtils.post("https://gateway.example"
				+ CommonConstant.URI_SAVE_CLOUD_PHOTODIR, requestParams,
				new HttpCallBackListenerImpl() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onEnd(final JSONObjectProxy response) {
						// The handler posts all of its work to the UI thread, so the preference
						// write, the cache invalidation and the service start happen in that order
						// there.
						JDBaseActivity.postToUiHandler(new Runnable() {

							@Override
							public void run() {
								JDBaseActivity.showToast("已开启");
								activity.savePreference("is_photo_sync", true);
								CacheInstance
										.setNeedRefresh(JDFile.ROOT_FILE_ID);
								try {
									// The reply gains userId and uuId before it joins the
									// service's album list, and it is added only if that list
									// exists.
									if (HttpTransmissionService.cloudAlbums != null) {
										response.put("userId",
												UserUtils.getUserPin());
										response.put("uuId", StatisticsReportUtil
												.readDeviceUUID());

										HttpTransmissionService.cloudAlbums
												.add(response);
									}

									Intent i = new Intent();
									i.putExtra("album_id",
											response.getLongOrNull("fileId"));
									i.setClass(context,
											HttpTransmissionService.class);
									i.setAction("_open_album_success");
									context.startService(i);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

					@Override
					public void onError(final int errorno, final String msg) {
						JDBaseActivity.postToUiHandler(new Runnable() {

							@Override
							public void run() {
								JDBaseActivity.showToast(msg);
							}
						});
					}
				}, -1);
	}

	private void initListener() {
		copyAllPhoto.setOnClickListener(this);
		copyNewPhoto.setOnClickListener(this);
		laterToSay.setOnClickListener(this);
	}

	private void initUI() {
		copyAllPhoto = (LinearLayout) findViewById(R.id.copyallphoto);
		copyNewPhoto = (LinearLayout) findViewById(R.id.copynewphoto);
		laterToSay = (LinearLayout) findViewById(R.id.later_to_say);
	}

	/**
	 * true enables syncing and false disables it, sent as setting type -4.
	 */
	final void setUserSettingStatus(final boolean status) {
		JSONObject params = new JSONObject();
		try {
			params.put("type", -4);
			params.put("status", status);
			params.put("uuId", StatisticsReportUtil.readDeviceUUID());
		} catch (JSONException e1) {
			if (JLog.E) {
				e1.printStackTrace();
			}
		}
		CommonHttpUtils.post("https://gateway.example"
				+ CommonConstant.URI_SET_USER_SETTING_STATUS, params,
				new HttpCallBackListenerImpl() {

					@Override
					public void onEnd(JSONObjectProxy response) {
						boolean status1 = response.optBoolean("success");
						// The preference is saved from the callback thread whatever the reply's
						// success flag says, and only the toast is posted to the UI thread.
						activity.savePreference("is_photo_sync", status);
						final String msg = status ? "打开" : "关闭";
						JDBaseActivity.postToUiHandler(new Runnable() {

							@Override
							public void run() {
								if (msg.equals("打开")) {
									JDBaseActivity.showToast("已启用");
								} else {
									JDBaseActivity.showToast("已关闭");
								}
							}
						});

						// The service starts only when success is true. Only enabling sets
						// _open_album_success, so disabling starts the service with no action.
						if (status1) {
							Intent i = new Intent();
							i.putExtra("album_id",
									response.getLongOrNull("fileId"));
							i.setClass(activity, HttpTransmissionService.class);
							if (status) {
								i.setAction("_open_album_success");
							}
							context.startService(i);
						}
					}

					@Override
					public void onError(final int errorno, final String msg) {
						JDBaseActivity.postToUiHandler(new Runnable() {

							@Override
							public void run() {
								JDBaseActivity.showToast(msg);
							}
						});
					}
				}, -1);
	}

	@Override
	public void onClick(View v) {
		// The two copy choices differ only in the stored newphoto_taketime, 0 or the current epoch
		// millis. Both clear the per-user _photo flag.
		switch (v.getId()) {
		case R.id.copyallphoto:
			activity.savePreference("newphoto_taketime", 0L);
			// The key is the stored user_name plus "_photo". With no name stored it is just
			// "_photo".
			activity.savePreference(
					(String) PreferenceUtil.getValue(context, "pref_user", "user_name",
							"") + "_photo", false);
			checkIsCreateCloudAlbum();
			break;
		case R.id.copynewphoto:
			activity.savePreference("newphoto_taketime",
					System.currentTimeMillis());
			activity.savePreference(
					(String) PreferenceUtil.getValue(context, "pref_user", "user_name",
							"") + "_photo", false);
			checkIsCreateCloudAlbum();
			break;
		// This choice makes no network call. It sets the per-user flag and turns syncing off
		// locally.
		case R.id.later_to_say:
			activity.savePreference(
					(String) PreferenceUtil.getValue(context, "pref_user", "user_name",
							"") + "_photo", true);
			activity.savePreference("is_photo_sync", false);
			break;
		default:
			break;
		}
		// Any request started above keeps running after dismissal. Its callbacks still use context
		// and activity.
		this.dismiss();
		if (mListener != null) {
			mListener.onGuidePageAlbumButtonClick();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the title feature to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guidepagealbumsetting);
		// The views must be looked up before initListener attaches click handlers to them.
		initUI();
		initListener();
	}

	public void setOnGuidePageAlbumButtonClickListener(
			OnGuidePageAlbumButtonClickListener l) {
		this.mListener = l;
	}

	public interface OnGuidePageAlbumButtonClickListener {
		public void onGuidePageAlbumButtonClick();
	}
}
