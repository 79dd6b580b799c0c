/*
 * Reacts to the album loader's result codes on the activity's handler: 0 reveals the empty view, 1
 * hands the albums list to the adapter and hides the empty view.
 */
package com.weltetia.cloud.jbox.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class AlbumsMessageHandler extends Handler {
	
	final UploadFromAlbumsActivity activity;

	AlbumsMessageHandler(UploadFromAlbumsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.empty_view.setVisibility(View.VISIBLE);
			break;
		case 1:
			// The adapter is null after onStop, so a result arriving while stopped is dropped.
			if(activity.albumAdapter != null){
				activity.albumAdapter.setData(activity.albums);
				activity.albumAdapter.notifyDataSetChanged();
				if(activity.empty_view.getVisibility() == View.VISIBLE)
					activity.empty_view.setVisibility(View.GONE);
			}
			break;
		}
	}
}
