package com.zalnolio.smartsdk.network;

import com.zalnolio.smartsdk.utils.Logger;

import java.io.IOException;

public abstract class PollingThread extends Thread {

	protected volatile boolean stopRequested = false;
	
	protected Logger logger = Logger.getInstance();
	public void requestStop(){
		stopRequested = true;
	}
	
	public abstract void poll() throws IOException;
	
	public boolean isStopRequested(){
		return stopRequested;
	}
	
	@Override
	public void run() {
		logger.d("Thread " + Thread.currentThread().getName() + " start");
		while (!stopRequested){
			try {
				poll();
			} catch (IOException e) {
				e.printStackTrace();
				requestStop();
			}
		}
		logger.d(Thread.currentThread().getName() + " stop");
	}
	
}
