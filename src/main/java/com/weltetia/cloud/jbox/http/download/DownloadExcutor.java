/*
 * Shared contract of the download executors: the state codes they use, starting a download,
 * reading the file in progress, and stopping it with STOP or PAUSE.
 */
package com.weltetia.cloud.jbox.http.download;

import com.weltetia.cloud.jbox.domain.JDFile;

public interface DownloadExcutor {
	static  final int INIT = 1 ;
	static  final int STOP = 2 ;
	static  final int DOWNLOADING = 3;
	static  final int SUCCESS = 4;
	static  final int PAUSE = 5;
	public void startDownloadFile(JDFile file,DownloadProgressListener listener);

	public JDFile getDownloadFile();

	public void stopDownloadFile(int state);

	/**
	 * Callbacks through which a download reports start, progress and its final outcome.
	 */
	interface DownloadProgressListener {

		public void onProgress(JDFile jdFile);

		public void onCompleted(JDFile jdFile);

		public void onError(JDFile jdFile);
		
		public void onPause(JDFile jdFile);
		
		public void onStart(JDFile jdFile);
		
		public void onStop(JDFile jdFile);

	}
}
