package com.weltetia.cloud.jbox.activity;

import com.weltetia.cloud.jbox.domain.JDFile;

/**
 * Runs the upload off the main thread. onClick starts it at minimum priority.
 * Started by UploadFromAllActivity and by UploadFromPictureActivity; it runs the startTransfer of
 * the one that started it.
 */
class TransferThread extends Thread {
	
	final UploadFromAllActivity activity;
	private final UploadFromPictureActivity uploadFromPictureActivity;

	private final JDFile uploadPath;

	TransferThread(UploadFromAllActivity activity, JDFile uploadPath) {
		this.activity = activity;
		this.uploadFromPictureActivity = null;
		this.uploadPath = uploadPath;
	}

	TransferThread(UploadFromPictureActivity uploadFromPictureActivity,JDFile uploadPath) {
		this.activity = null;
		this.uploadFromPictureActivity = uploadFromPictureActivity;
		this.uploadPath = uploadPath;
	}

	@Override
	public void run() {
		// Runs startTransfer off the main thread, at minimum priority.
		if (activity != null) {
			activity.startTransfer(uploadPath);
		} else {
			this.uploadFromPictureActivity.startTransfer(uploadPath);
		}
	}
}
