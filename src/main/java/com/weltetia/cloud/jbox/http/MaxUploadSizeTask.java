/*
 * Runnable that shows a toast telling the user a local file exceeds the upload limit.
 */
package com.weltetia.cloud.jbox.http;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.utils.SizeUtils;
import com.weltetia.cloud.jbox.utils.UserUtils;

import java.io.File;

class MaxUploadSizeTask implements Runnable {
	final HttpTransmissionService.TransmissionThread transmissionThread;
	private final File localFile;

	MaxUploadSizeTask(HttpTransmissionService.TransmissionThread transmissionThread, File localFile) {
		super();
		this.transmissionThread = transmissionThread;
		this.localFile = localFile;
	}

	@Override
	public void run() {
		// The message is the file name, then the limit text, then UserUtils' single-file maximum
		// passed through SizeUtils.changByteSizeToString.
		transmissionThread.service.showToast(localFile.getName()
				+ transmissionThread.service.getString(R.string.file_max_uopload_length)
				+ SizeUtils.changByteSizeToString(UserUtils.getSingleFileMaxSize()));
	}
}
