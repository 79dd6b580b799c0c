package com.weltetia.cloud.jbox.activity;

import com.weltetia.cloud.jbox.domain.JDFile;

/**
 * Runs the upload off the main thread. onClick starts it at minimum priority.
 */
class TransferThread extends Thread {
	private final UploadFromPictureActivity uploadFromPictureActivity;
	private final JDFile uploadPath;

	TransferThread(UploadFromPictureActivity uploadFromPictureActivity,JDFile uploadPath) {
		this.uploadFromPictureActivity = uploadFromPictureActivity;
		this.uploadPath = uploadPath;
	}

	@Override
	public void run() {
		this.uploadFromPictureActivity.startTransfer(uploadPath);
	}
}
