/*
 * Runnable posted a second after an upload completes. It shows a success toast, notifies the
 * static upload listener when one is set, then calls the service's notifyAnima.
 */
package com.weltetia.cloud.jbox.http;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDFile;

class UploadSuccessTask implements Runnable {
	final UploadCallback callback;
	private final JDFile file;

	UploadSuccessTask(UploadCallback callback, JDFile file) {
		super();
		this.callback = callback;
		this.file = file;
	}

	@Override
	public void run() {
		callback.transmissionThread.service.showToast(file.getFileName()
				+ callback.transmissionThread.service.getString(R.string.success_upload_file));
		if (HttpTransmissionService.uploadSuccessListener != null) {
			HttpTransmissionService.uploadSuccessListener.onTaskUploadFinish(file);
		}
		callback.transmissionThread.service.notifyAnima();
	}
}
