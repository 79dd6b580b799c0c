package com.zalnolio.smartsdk.network;

class RsaCertDownloadStateListener implements RsaCertDownloadThread.RsaCertDownloadCallback{
	final RsaCertInfoListener infoListener;

	RsaCertDownloadStateListener(RsaCertInfoListener infoListener) {
		this.infoListener = infoListener;
	}

	@Override
	public void onSuccess() {
		if (infoListener.requestThread.listener != null) {
			infoListener.requestThread.listener.onSuccess();
		}
	}

	@Override
	public void onFailure() {
		if (infoListener.requestThread.listener != null) {
			infoListener.requestThread.listener.onFailure();
		}
	}
}
