/*
 * Opens the photo album screen, or a help screen on the first visit as tracked by a preference
 * flag; album name and id travel as intent extras either way.
 */
package com.weltetia.cloud.jbox.utils;

import android.content.Intent;
import android.content.SharedPreferences;

import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.activity.PsHelpActivity;
import com.weltetia.cloud.jbox.activity.StartPhotoActivity;

public class StartHelpUtils {

	/**
	 * 第一次进入相册功能时展示使用引导
	 */
	public static void chekIfNeedStartCloudPhotoHelpActivity(JDBaseActivity activity,long albumId,String albumName) {
		Intent i = null;
		if (activity != null && JDBaseActivity.getAppPreferences().getBoolean(
				"is_first_use_cloud_photo", true)) {
			// The flag is committed before the help screen starts, so later calls go straight to
			// StartPhotoActivity.
			SharedPreferences.Editor edit = JDBaseActivity.getAppPreferences().edit();
			edit.putBoolean("is_first_use_cloud_photo", false);
			edit.commit();
			i = new Intent(activity,PsHelpActivity.class);
		} else{
			i = new Intent(activity,StartPhotoActivity.class);
		}
		i.putExtra("albumName",albumName);
		i.putExtra("openAlbum",albumId);
		activity.startActivity(i);
	}
}
