package com.zalnolio.smartsdk.network;

import com.zalnolio.smartsdk.TcpConnection;

import java.io.IOException;

/**
 * Thread for polling TcpConnection receive data.
 * 
 */
public class PollingConnectionThread extends PollingThread {

	private TcpConnection connection;
	public PollingConnectionThread(TcpConnection connection) {
		this.connection = connection;
		setDaemon(true);
	}

	@Override
	public void poll() throws IOException {
		synchronized (this) {
			if (connection != null) {
				connection.receive();
			}
		}
	}
}
