package com.weltetia.cloud.jbox.activity;

import com.weltetia.cloud.jbox.domain.JDFile;

class TransferThread extends Thread {
	
	final UploadFromAllActivity activity;

	private final JDFile uploadPath;

	TransferThread(UploadFromAllActivity activity, JDFile uploadPath) {
		this.activity = activity;
		this.uploadPath = uploadPath;
	}

	@Override
	public void run() {
		// Runs startTransfer off the main thread, at minimum priority.
		activity.startTransfer(uploadPath);
	}
}
