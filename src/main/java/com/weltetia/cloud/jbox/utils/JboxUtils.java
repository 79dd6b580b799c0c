/*
 * Checks a remote service for a newer app package and drives the upgrade prompt. checkJboxUpgrade
 * hands the work to a background runner, which posts the platform and OS version and reads the
 * upgrade code, version, url and size from the reply. The reply is checked in order (current
 * activity, upgrade code, url, installed version), and each failure ends in a STATE_CANCEL
 * callback. Code 301 shows an optional dialog and 302 a forced prompt. Both compare the offered
 * version with one saved in preferences to choose between installing a file already on disk and
 * downloading anew. Listener results are posted to the UI handler, and the static fields changs
 * and isMustDowning are shared between checks.
 */
package com.weltetia.cloud.jbox.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.fragment.TabJBoxFragment;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JboxUtils {

	private static final String TAG = "JboxUtils";
	/**
	 * These are the JSON keys read from the reply, while SAVED_VERSION is the preference key
	 * holding the last version the user agreed to fetch.
	 */
	private static final String KEY_UPGRADE = "upgrade";
	private static final String KEY_VERSION_CODE = "versionCode";
	private static final String KEY_URL = "url";
	private static final String KEY_SIZE = "size";
	private static final String KEY_CHANGES = "changes";
	private static final String SAVED_VERSION = "saved_version";
	/**
	 * Set when the forced prompt is confirmed and cleared when that dialog is dismissed.
	 */
	static boolean isMustDowning=false;
	/**
	 * Dialog text shared between the background reply handler and the UI runnable; it is reset for
	 * each reply.
	 */
	static String changs = null;
	public interface OnUpgradeCheckListener{
		/**不升级：0，立即升级：1，使用最新版：2*/
		int STATE_CANCEL = 0 , STATE_UPGRADE = 1 , STATE_NEWEST = 2;

		/**
		 * Called on the UI thread with one of the three states; the helpers below skip the call
		 * when the listener is null.
		 */
		void onCheckOver(int state);
	}

	/**
	 * Posts STATE_CANCEL to the UI thread, so a caller still gets its result there when the check
	 * fails in the background.
	 */
	static void cancelUpgradeCallBack(final OnUpgradeCheckListener l){
		JDBaseActivity.postToUiHandler(new Runnable(){
			@Override
			public void run() {
				if(l != null){
					l.onCheckOver(OnUpgradeCheckListener.STATE_CANCEL);
				}
			}
		});
	}

	public static void checkJboxUpgrade(final OnUpgradeCheckListener l){
		BackgroundHandler.run(new Runnable() {

			@Override
			public void run() {
				checkJboxUpgradeInBackgroud(l);
			}
		});
	}

	/**
	 * Sends the request on the calling thread; if building the body throws, it returns without any
	 * listener callback.
	 */
	static void checkJboxUpgradeInBackgroud(final OnUpgradeCheckListener l){
		final String url = "https://update.example/cui/findByPlatform.html_old";
		JSONObject data = new JSONObject();
		try {
			data.put("platform", StatisticsReportUtil.getPlatform());
			data.put("osVersion", StatisticsReportUtil.getOsVersion());
		} catch (JSONException e) {
			if(JLog.E)e.printStackTrace();
			return;
		}

		CommonHttpUtils.postInCurrentThread(url, data, new HttpCallBackListenerImpl() {

			@Override
			public void onStart(String url) {

			}

			@Override
			public void onEnd(JSONObjectProxy json) {
				final JDBaseActivity activity = JDApplication.currentActivity;
				// Without a foreground activity no dialog can be shown, so the check is cancelled.
				if(activity == null){
					cancelUpgradeCallBack(l);
					return;
				}
				MobJaAgentProxy.onEvent(activity, "UPGRADE_APP");
				Integer upgradeCode = json.getIntOrNull(KEY_UPGRADE);
				if(upgradeCode == null){
					cancelUpgradeCallBack(l);
					return;
				}
				Integer lastedVersion = json.getIntOrNull(KEY_VERSION_CODE);
				final String url = json.getStringOrNull(KEY_URL);
				if(TextUtils.isEmpty(url)){
					cancelUpgradeCallBack(l);
					return;
				}

				changs = null;
				// A reply without a size is offered all the same; -1 is DownloadApk's unknown size.
				final Long size = json.getLongOrNull(KEY_SIZE) == null ? Long.valueOf(-1) : json.getLongOrNull(KEY_SIZE);
				 // The reply's changes text is not read; the tip always comes from a string
				 // resource, so the isEmpty fallbacks later take effect only if that resource is
				 // empty.
				 changs = JDApplication.getInstance().getString(R.string.upgrade_tip);
				if(JLog.D){
					JLog.d(TAG, (new StringBuilder("upgradeCode:").append(upgradeCode)
							.append(" --> versionCode:").append(lastedVersion)
							.append(" --> url:").append(url)
							.append(" ---> size:").append(size)
							.append(" --->chages:").append(changs)).toString());
				}
				// A missing version code counts as 1, so against the fixed current version of 1755
				// the check ends as STATE_NEWEST.
				if(lastedVersion == null){
					lastedVersion = 1;
				}
				final int intValue=lastedVersion;
				final Integer l_lastedVersion = lastedVersion;
				final SharedPreferences sp = JDBaseActivity.getAppPreferences();
				// Defaults to 1 when no version has been saved yet.
				final int savedVersion = sp.getInt(SAVED_VERSION, 1);
				PackageManager manager = activity.getPackageManager();
				try {
					manager.getPackageInfo(activity.getPackageName(), 0);
					int currentVersion = 1755;
					// For example, a reply with versionCode 1800 goes on to the dialogs, while
					// 1755 or lower reports STATE_NEWEST.
					if(currentVersion>= lastedVersion){
						newestCallBack(l);
						return ;
					}
				} catch (PackageManager.NameNotFoundException e) {
					if(JLog.E)e.printStackTrace();
					cancelUpgradeCallBack(l);
					return;
				}
				JDBaseActivity.postToUiHandler(new Runnable(){

					@Override
					public void run() {
						if(activity == null)	{
							cancelUpgradeCallBack(l);
							return;
						}
						// Unboxes the upgrade code. 301 and 302 equal CODE_NEED_UPGREAD and
						// CODE_MUST_UPGREAD, and any other value, such as 300, cancels.
						switch(upgradeCode){
						case 301://跳转到提示更新界面
							if(TextUtils.isEmpty(changs)){
								changs = activity.getString(R.string.software_need_update_msg);
							}
							DialogUtils.showDialog(activity, changs,
									new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											MobJaAgentProxy.onEvent(activity, "UPGRADE_SUCCESS_APP");
											boolean go2Down = true;
											// If this version matches the last one confirmed, the
											// package may already be on disk; directUpgrade
											// returns false once it has started the installer.
											// Otherwise the new version is stored before
											// downloading.
											if(savedVersion == l_lastedVersion){
												go2Down = directUpgrade(l,size);
											}else{
												go2Down = true;
												SharedPreferences.Editor edit = sp.edit();
												edit.putInt(SAVED_VERSION, l_lastedVersion);
												edit.commit();
											}

											if(go2Down){
												// false marks the upgrade as optional, so the finish
												// of the download reports STATE_CANCEL.
												dowloadJboxApk(activity, url, size, intValue, l,false);
											}
										}

									},
									new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											MobJaAgentProxy.onEvent(activity, "UPGRADE_CANCEL_APP");
											cancelUpgradeCallBack(l);
										}
									});
							break;
						case 302://强制更新
							if(TextUtils.isEmpty(changs)){
								changs = activity.getString(R.string.software_must_update_msg);
							}
							// The forced prompt has only a confirm listener; dismissing it without
							// confirming sends no listener callback.
							final PromptDialog dialog=new PromptDialog(activity);
							dialog.message = changs;
							dialog.show();
							dialog.setConfirmListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									isMustDowning=true;
									boolean go2Down = true;
									if(savedVersion == l_lastedVersion){
										go2Down = directUpgrade(l,size);
									}else{
										SharedPreferences.Editor edit = sp.edit();
										edit.putInt(SAVED_VERSION, l_lastedVersion);
										edit.commit();
										go2Down = true;
									}

									if(go2Down){
										// true marks the upgrade as forced, so onFinish sends no
										// cancel callback.
										dowloadJboxApk(activity, url, size, intValue, l,true);
									}
								}
							});
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									if(isMustDowning){
										isMustDowning=false;
									}
								}
							});
							break;
							default:	//不跳转升级
								cancelUpgradeCallBack(l);
								break;
						}
					}});
			}

			@Override
			public void onError(int code, String err) {
				cancelUpgradeCallBack(l);
			}
		});
	}

	/**直接升级下载信息已存在时*/
	static boolean directUpgrade(final OnUpgradeCheckListener l,long size){
		// The file counts as complete only when its length equals the expected size exactly; with
		// size -1 from a reply without a size, length minus -1 is never 0, so a download follows.
		String path = FileUtils.getAppDataPath() + "/Jbox.apk";
		java.io.File file = new java.io.File(path);
		if(file.exists() && file.length() - size == 0){
			upgradeCallBack(l);
			Intent promptInstall = new Intent(Intent.ACTION_VIEW);
			promptInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			JDApplication.currentActivity.startActivity(promptInstall);
			TabJBoxFragment.initialized = true;
			return false;
		}
		return true;
	}

	static void dowloadJboxApk(final JDBaseActivity activity,String url,long size,int versionCode,
			final OnUpgradeCheckListener l,final boolean isMustUpgrade){
		// Reports STATE_UPGRADE before the download starts; the same value 3 is given to the
		// constructor and to setDownloadUrl.
		upgradeCallBack(l);
		DownloadApk downloadApk = new DownloadApk(activity, 3);
		downloadApk.setVersionCode(versionCode);
		downloadApk.setDownloadUrl(3, url);
		downloadApk.setSize(size);
		downloadApk.start(new DownloadApk.DownloadApkStateListener(){
			@Override
			public void onFinish() {
				if(!isMustUpgrade){
					cancelUpgradeCallBack(l);
				}
			}});
	}

	/**
	 * Posts STATE_NEWEST on the UI thread when the installed version is not older than the offered
	 * one.
	 */
	static void newestCallBack(final JboxUtils.OnUpgradeCheckListener l){
		JDBaseActivity.postToUiHandler(new Runnable(){
			@Override
			public void run() {
				if(l != null){
					l.onCheckOver(OnUpgradeCheckListener.STATE_NEWEST);
				}
			}
		});
	}

	/**
	 * Posts STATE_UPGRADE when an install or download begins.
	 */
	private static void upgradeCallBack(final JboxUtils.OnUpgradeCheckListener l){
		JDBaseActivity.postToUiHandler(new Runnable(){
			@Override
			public void run() {
				if(l != null){
					l.onCheckOver(OnUpgradeCheckListener.STATE_UPGRADE);
				}
			}
		});
	}

	/**
	 * Upgrade codes sent by the service; the switch matches 301 and 302 as literals, not through
	 * these constants.
	 */
	public static final int CODE_NO_UPGREAD = 300;
	public static final int CODE_NEED_UPGREAD = 301;
	public static final int CODE_MUST_UPGREAD = 302;
}
