package com.zalnolio.smartsdk.network;

import com.zalnolio.smartsdk.utils.FileDownloader;
import com.zalnolio.smartsdk.utils.RSAUtils_php;

class RsaCertDownloadListener implements FileDownloader.DownloadListener2 {
	final RsaCertDownloadThread downloadThread;

	RsaCertDownloadListener(RsaCertDownloadThread downloadThread) {
		this.downloadThread = downloadThread;
	}

	@Override
	public void onDownloaded(String url) {
		downloadThread.logger.d("download onSuccess");
		RSAUtils_php.initRSAPublicKey(downloadThread.context);
		if (downloadThread.listener != null) {
			downloadThread.listener.onSuccess();
		}
	}

	@Override
	public void onFailed(String url) {
		downloadThread.logger.d("download failed " + url);
		if (downloadThread.listener != null) {
			downloadThread.listener.onFailure();
		}
	}
}
