/*
 * Receives the loader's completion message on the looper of the thread that built it, which is the
 * thread that creates the activity, and refreshes the grid with the activity's newly built picture
 * list.
 */
package com.weltetia.cloud.jbox.activity;

import android.os.Handler;
import android.os.Message;

import com.weltetia.cloud.jbox.log.JLog;

class PictureHandler extends Handler {
	private static final String TAG = "UploadFromPictureActivity";

	private static final int MSG_SUCCESS = 0;

	private final UploadFromPictureActivity uploadFromPictureActivity;

	PictureHandler(UploadFromPictureActivity uploadFromPictureActivity) {
		this.uploadFromPictureActivity = uploadFromPictureActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only code 0 does anything; any other code, such as the activity's code 1, falls to the
		// empty default branch.
		switch (msg.what) {
			case MSG_SUCCESS:{
			
				JLog.d(TAG, "handleMessage size="
						+ this.uploadFromPictureActivity.subbmplist.size());
				this.uploadFromPictureActivity.adapter.setData(this.uploadFromPictureActivity.subbmplist);
				this.uploadFromPictureActivity.adapter.notifyDataSetChanged();
			}
				break;
			default:
				break;
		}
	}
}
