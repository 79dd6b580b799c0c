/*
 * Runnable that shows a completion toast for a finished transfer, telling downloads from uploads
 * by whether the file has an upload path.
 */
package com.weltetia.cloud.jbox.http;

import android.text.TextUtils;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDFile;

class TransmissionSuccessTask implements Runnable {
	final HttpTransmissionService.TransmissionThread transmissionThread;
	private final JDFile file;

	TransmissionSuccessTask(HttpTransmissionService.TransmissionThread transmissionThread, JDFile file) {
		super();
		this.transmissionThread = transmissionThread;
		this.file = file;
	}

	@Override
	public void run() {
		if (TextUtils.isEmpty(this.file.getUploadFilePath())) {
			this.transmissionThread.service.showToast(this.file.getFileName()
					+ this.transmissionThread.service.getString(R.string.success_download_file));
		} else {
			this.transmissionThread.service.showToast(this.file.getFileName()
					+ this.transmissionThread.service.getString(R.string.success_upload_file));
			// Only uploads notify the static uploadSuccessListener, and only when one is
			// registered; a download ends with the toast alone.
			if (HttpTransmissionService.uploadSuccessListener != null) {
				HttpTransmissionService.uploadSuccessListener.onTaskUploadFinish(this.file);
			}
		}
	}
}
