/*
 * Runnable that reports a failed transfer with a toast, choosing download or upload wording by
 * whether the file has an upload path.
 */
package com.weltetia.cloud.jbox.http;

import android.text.TextUtils;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDFile;

class TransmissionFailedTask implements Runnable {
	private final String errorInfo;
	private final JDFile file;
	final HttpTransmissionService.TransmissionThread transmissionThread;

	TransmissionFailedTask(HttpTransmissionService.TransmissionThread transmissionThread, JDFile file,
			String errorInfo) {
		super();
		this.transmissionThread = transmissionThread;
		this.file = file;
		this.errorInfo = errorInfo;
	}

	@Override
	public void run() {
		// No upload path means the failed task was a download
		if (TextUtils.isEmpty(this.file.getUploadFilePath())) {
			// A non-empty errorInfo is shown as is, replacing the file name and generic failure
			// text. An empty or null errorInfo falls back to the name plus the download-failure
			// string.
			if (TextUtils.isEmpty(this.errorInfo)) {
				this.transmissionThread.service.showToast(this.file.getFileName()
						+ this.transmissionThread.service.getString(R.string.faild_download_file));
			} else {
				this.transmissionThread.service.showToast(this.errorInfo);
			}
		} else {
			// Same rule as the download branch, with the upload-failure string.
			if (TextUtils.isEmpty(this.errorInfo)) {
				this.transmissionThread.service.showToast(this.file.getFileName()
						+ this.transmissionThread.service.getString(R.string.faild_upload_file));
			} else {
				this.transmissionThread.service.showToast(this.errorInfo);
			}
		}
	}
}
