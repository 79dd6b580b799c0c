package com.zalnolio.smartsdk.network;

import android.content.Context;

import com.zalnolio.smartsdk.utils.HttpTask;
import com.zalnolio.smartsdk.utils.Logger;

public class RsaCertRequestThread extends Thread {
	
	Context context;
	Logger logger = Logger.getInstance();
	Thread thread = null;
	RsaCertRequestCallback listener;

	public interface RsaCertRequestCallback {
		void onSuccess();
		void onFailure();
	}
	
	public RsaCertRequestThread(Context context) {
		this.context = context;
	}
	
	private void requestRsaCert() {
		HttpTask httpRequest = new HttpTask("POST", "http://api.vendor.example/C2C/index.php/home/server/getCRIRSA", null, new RsaCertInfoListener(this));
		httpRequest.start();
	}

	public RsaCertRequestThread setListener(RsaCertRequestCallback listener) {
		if(this.listener != listener) {
			this.listener = listener;
		}
		return this;
	}
	
	@Override
	public void run() {
		requestRsaCert();
	}
	
}
