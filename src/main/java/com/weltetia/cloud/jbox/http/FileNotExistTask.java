/*
 * Runnable that shows the service's file-not-exist toast, taking both the text and the toast from
 * the given transmission thread's service.
 */
package com.weltetia.cloud.jbox.http;

import com.jd.smart.R;

class FileNotExistTask implements Runnable {
	final HttpTransmissionService.TransmissionThread transmissionThread;

	FileNotExistTask(HttpTransmissionService.TransmissionThread transmissionThread) {
		super();
		this.transmissionThread = transmissionThread;
	}

	@Override
	public void run() {
		transmissionThread.service.showToast(transmissionThread.service.getString(R.string.file_not_exsit));
	}
}
