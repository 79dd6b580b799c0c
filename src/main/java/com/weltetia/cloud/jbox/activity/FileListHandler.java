/*
 * Shows a directory listing sent by FileListLoader: an empty result reveals the empty view,
 * otherwise the adapter receives the list. UPLOAD_ERROR from startTransfer shows a toast instead.
 */
package com.weltetia.cloud.jbox.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

import java.io.File;
import java.util.ArrayList;

class FileListHandler extends Handler {
	
	final UploadFromAllActivity activity;

	FileListHandler(UploadFromAllActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case UploadFromAllActivity.MSG_SUCCESS:
			activity.filelist.addAll(((ArrayList<File>) msg.obj));
			if (activity.filelist.size() <= 0) {
				activity.empty_view.setVisibility(View.VISIBLE);
				// hideLoading is called on both branches, so the indicator that initListView
				// started is ended whatever the result.
				JDBaseActivity.hideLoading(activity);
			} else {
				activity.adapter.setFileList(activity.filelist);
				activity.adapter.notifyDataSetChanged();
				JDBaseActivity.hideLoading(activity);
			}
			break;
		case UploadFromAllActivity.UPLOAD_ERROR:
			JDBaseActivity.showToast(activity.getResources().getString(R.string.upload_unselect_msg));
			break;
		}
	}
}
