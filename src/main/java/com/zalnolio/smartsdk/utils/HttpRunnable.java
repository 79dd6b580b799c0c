/*
 * Runnable wrapper that lets HttpTask.start run execute on a newly created thread.
 */
package com.zalnolio.smartsdk.utils;

class HttpRunnable implements Runnable {

	HttpRunnable(HttpTask task) {
		this.task = task;
	}

	private final HttpTask task;

	public void run() {
		task.execute();
	}

}
