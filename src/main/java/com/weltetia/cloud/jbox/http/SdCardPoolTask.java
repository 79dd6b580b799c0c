/*
 * Runnable that shows a toast made of the given name followed by the download_sd_card_size_pool
 * string, read through the transmission thread's service.
 */
package com.weltetia.cloud.jbox.http;

import com.jd.smart.R;

class SdCardPoolTask implements Runnable {
	final HttpTransmissionService.TransmissionThread transmissionThread;
	private final String name;

	SdCardPoolTask(HttpTransmissionService.TransmissionThread transmissionThread, String name) {
		super();
		this.transmissionThread = transmissionThread;
		this.name = name;
	}

	@Override
	public void run() {
		transmissionThread.service.showToast(this.name
				+ transmissionThread.service.getString(R.string.download_sd_card_size_pool));
	}
}
