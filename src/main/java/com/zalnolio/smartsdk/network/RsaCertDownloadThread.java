package com.zalnolio.smartsdk.network;

import android.content.Context;

import com.zalnolio.smartsdk.utils.FileDownloader;
import com.zalnolio.smartsdk.utils.Logger;

import java.io.File;

public class RsaCertDownloadThread extends Thread {

	Context context;
	Logger logger = Logger.getInstance();
	private final String filePath;
	private final String md5;
	private final String url;
	RsaCertDownloadCallback listener;

	public interface RsaCertDownloadCallback {
		void onSuccess();
		void onFailure();
	}

	public RsaCertDownloadThread(Context context, String url, String md5) {
		this.context = context;
		this.url = url;
		this.md5 = md5;
		File file = new File(context.getExternalFilesDir(null), "cc_rsa_public.cert");
		file.delete();
		filePath = file.getPath();
	}

	public RsaCertDownloadThread setListener(RsaCertDownloadCallback listener) {
		if (this.listener != listener) {
			this.listener = listener;
		}
		return this;
	}

	@Override
	public void run() {
		try {
			new FileDownloader(url, filePath, new RsaCertDownloadListener(this)).retry();
		} catch (Exception e) {
			e.printStackTrace();
			logger.d("request   exception = " + e.getMessage());
			if (listener != null) {
				listener.onFailure();
			}
		}
	}
}
