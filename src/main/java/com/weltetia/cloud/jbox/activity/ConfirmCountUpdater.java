/*
 * Refreshes the upload screen's title bar for one selection count; it is posted to the handler
 * from selectlistChanged, so the view changes run on the handler's thread.
 */
package com.weltetia.cloud.jbox.activity;

import android.view.View;

import com.jd.smart.R;

class ConfirmCountUpdater implements Runnable {
	
	final UploadFromAllActivity activity;

	private final int count;

	ConfirmCountUpdater(UploadFromAllActivity activity, int count) {
		this.activity = activity;
		this.count = count;
	}

	@Override
	public void run() {
		// With a nonzero count the toggle shows the deselect-all text only when every item is
		// selected, e.g. 5 of 5, and select-all otherwise, e.g. 3 of 5.
		if (count != 0) {
			activity.confirm.setEnabled(true);
			activity.title.setText("已选择" + count + "个");
			if(count ==activity.adapter.getCount())
				activity.btn.setText(R.string.all_no_choose);
			else
				activity.btn.setText(R.string.all_check);
		} else {
			activity.confirm.setEnabled(false);
			activity.btn.setText(R.string.all_check);
			// With nothing selected the title falls back: at root (one path on the stack) the
			// default prompt without spinner, deeper the folder name with it.
			if (activity.parent_Path.size() == 1) {
				activity.title.setText(R.string.choose_upload_file);
				activity.spinner.setVisibility(View.GONE);
			} else {
				activity.title.setText( activity.titleContent);
				activity.spinner.setVisibility(View.VISIBLE);
			}
		}
		
	}
}
