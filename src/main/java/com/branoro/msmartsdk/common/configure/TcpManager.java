/*
 * Sends one appliance message over a TCP channel and waits for the reply that carries the same
 * message id. One lazily created instance holds the open channel, the id of the last sent message
 * and two atomic values that the request thread and the receive callback share. send checks its
 * arguments and queues a SendRequest on the internal client. Its runRequest opens or reuses the
 * channel, records the id, writes the bytes and waits until onReceive marks a reply or the timeout
 * passes. Each outcome reaches a callback and then releases the channel and clears the shared
 * state.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.Context;
import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.IDataHeaderAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.socket.Channel;
import com.branoro.msmartsdk.common.net.socket.ChannelTcp;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class TcpManager implements ITcpManager, IDataHeaderAppliances, IReceiver {

	private static TcpManager instance;

	private Context context;

	private Channel channel;

	private InternalClient client;
	
	/**
	 * Set by onReceive when a reply with the recorded id arrives; after the wait, runRequest reads
	 * this flag to tell success from timeout.
	 */
	private AtomicBoolean responseReceived = new AtomicBoolean();

	/**
	 * Holds the first matching reply until runRequest puts it in the success bundle; resetState
	 * sets it back to null.
	 */
	private AtomicReference<DataMessageAppliances> receivedAppliances = new AtomicReference<DataMessageAppliances>();
	
	/**
	 * Id of the message last written to the channel, or -1 before any send; onReceive compares
	 * every parsed reply against it.
	 */
	private int sentMessageId = -1;

	private TcpManager(Context context) {
		this.context = context;
		client = new InternalClient(true);
	}

	/**
	 * 释放当前连接的通道
	 */
	private void releaseChannel() {
		if (channel != null) {
			channel.uninit();
			LogUtils.d("releaseChannel :" + ",channel" + channel);
			channel = null;
		}
	}

	private void resetState() {
		responseReceived.set(false);
		receivedAppliances.set(null);
	}

	/**
	 * Builds the instance only on the first call with a non-null context, so later calls keep the
	 * first context; a null context returns false and leaves any existing instance unchanged.
	 */
	public static boolean create(Context context) {
		if (context == null) {
			return false;
		} else {
			if (instance == null) {
				instance = new TcpManager(context);
			}
			return true;
		}
	}

	/**
	 * Returns null before create and after release.
	 */
	public static TcpManager getInstance() {
		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int onReceive(byte[] message) {
		if (message != null) {
			LogUtils.d("receive data :" + com.branoro.msmartsdk.common.utils.Util.bytesToSpaceHexString(message));
		}
		// Returns 1 when the bytes do not parse and 0 otherwise. A reply with another id is logged
		// and dropped. Only the first matching reply is stored, so a duplicate reply with the same
		// id leaves the stored one in place.
		DataMessageAppliances appliances = Util.parse(message);
		if (appliances == null) {
			LogUtils.e("onReceive  parse bytes:" + message);
			return 1;
		} else if (appliances.mMessageType == -32645) {
			// this message type is not matched against the pending request
			return 0;
		} else {
			if (this.sentMessageId == appliances.mMessageId) {
				LogUtils.d("Receive : " + Util.bytesToSpaceHexString(new BodyManager().parcel(appliances)) + "\nMessageId : " + appliances.mMessageId);

				if (!responseReceived.get()) {
					LogUtils.d("set send task finished");
					receivedAppliances.set(appliances);
					// The reply is stored before the flag is set, so the waiting request reads a
					// non-null reply once it sees true.
					responseReceived.set(true);
				}
			} else {
				LogUtils.e("message id not match,sendID =" + this.sentMessageId + ",receiveID=" + appliances.mMessageId);
			}
			// This overwrites the id on the parsed object itself; a stored reply is the same
			// object, so the bundle handed to the caller carries -1 as its id.
			appliances.mMessageId = -1;
			return 0;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() {
		// reset runs while client is still set, because it cancels the client's requests; clearing
		// instance means create must run again before getInstance returns a manager.
		reset(null);
		client.release();
		client = null;
		context = null;
		instance = null;
		
		LogUtils.d("release");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset(final RequestCallback<Void> callback) {
		// Pending requests are cancelled before the channel is closed and the flags cleared, and
		// success is then reported with no further checks.
		client.cancelAllRequests();

		releaseChannel();

		resetState();

		Util.callOnSuccess(callback, null);
		
		LogUtils.d("reset success");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void send(String ip, int port, final int timeout, DataMessageAppliances sendData, final RequestCallback<Bundle> callBack) {
		Util.notNull(callBack, "send callBack");

		// A null host or message, or a port outside 0..65535, fails at once with the
		// params-invalid code and never reaches the client.
		if (ip == null || sendData == null || port < 0 || port > 0xFFFF) {
			LogUtils.e("send failed : " + Code.getCodeMessage(Code.ERROR_TCP_SEND_PARAMS_INVALID));
			Util.callOnFailure(callBack, Code.ERROR_TCP_SEND_PARAMS_INVALID);
			return;
		}

		// The handle turns the request's bundle into the caller's result: success passes the
		// bundle through, and failure takes out the MSmartError stored under BUNDLE_KEY_ERROR.
		client.execute(context, new SendRequest(new InternalAsyncHandle() {

			@Override
			public final void onSuccess(Bundle bundle) {
				LogUtils.i("execute send task success :" + bundle.toString());
				Util.callOnSuccess(callBack, bundle);
			}

			@Override
			public final void onFailure(Bundle bundle) {
				MSmartError error = (MSmartError) bundle
						.getSerializable(Code.BUNDLE_KEY_ERROR);
				LogUtils.e("execute send task failed :" + error.toString());
				Util.callOnFailure(callBack, error);
			}
		}, ip, port, timeout, sendData, callBack));

	}

	/**
	 * This holds the callback of the most recently built SendRequest.
	 */
	RequestCallback<Bundle> callback;

	/**
	 * One send-and-wait job. Its constructor stores the caller's callback in the outer field and
	 * clears responseReceived, so the wait starts from false.
	 */
	final class SendRequest extends InternalRequest {

		private String host;

		private int port;

		private int timeout;

		private DataMessageAppliances appliances;

		private String sentDataType = "";

		public SendRequest(InternalHandleInterface h, String host, int port, int timeout, DataMessageAppliances appliances, RequestCallback<Bundle> callBack) {
			super(h);
			this.host = host;
			this.port = port;
			this.timeout = timeout;
			this.appliances = appliances;
			callback = callBack;
			// sentDataType is used only in the success log, which prints the class of the sent
			// body beside the class of the received one.
			sentDataType = appliances.mDataBody.getClass().getName();
			responseReceived.set(false);
		}

		@Override
		protected final void runRequest() throws Throwable {
			boolean connected = false;

			// There are three cases. With no channel, a new one is opened. A channel to the same
			// host and port is reused, or reinitialised if it is not ok. A channel to another
			// endpoint is uninitialised and initialised for the new one. A non-zero init or reinit
			// result counts as failure and drops the channel.
			if (channel == null) {
				LogUtils.i(TAG, "ChanelTcp is null");
				channel = new ChannelTcp();
				whetherCancelRequest();
				if (channel.init(host, port) != 0) {
					LogUtils.i(TAG, "ChanelTcp init failed");
					channel.uninit();
					channel = null;
				} else {
					LogUtils.i("new :" + host + ":" + port + ",channel" + channel);
					// Registering the manager as receiver routes incoming bytes to onReceive.
					channel.setReceiver(TcpManager.this);
					connected = true;
				}
			} else if (channel.match(host, port)) {
				whetherCancelRequest();
				if (!channel.isOk()) {
					if (channel.reinit() != 0) {
						LogUtils.i("reinit :" + host + ":" + port + ",channel" + channel);
						channel.uninit();
						channel = null;
					} else {
						connected = true;
					}
				} else {
					LogUtils.i("match :" + host + ":" + port + ",channel" + channel);
					connected = true;
				}
			} else {
				whetherCancelRequest();
				channel.uninit();
				if (channel.init(host, port) != 0) {
					LogUtils.d("init :" + host + ":" + port + ",channel" + channel);
					channel.uninit();
					channel = null;
				} else {
					connected = true;
				}
			}

			whetherCancelRequest();
			LogUtils.i(TAG, "-----result=" + connected);
			// A failed connection reports ERROR_CHANNEL_INVALID and clears the channel and flags
			// before returning.
			if (!connected) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(Code.ERROR_CHANNEL_INVALID));
				callOnFailed(bundle);
				releaseChannel();
				resetState();
				return;
			}

			int result;
			// A null parcel result is treated as a failed write, with result 1.
			byte[] data = Util.parcel(appliances, true);
			if (data == null) {
				result = 1;
			} else {
				if (channel != null) {
					// The id is recorded before sending, so onReceive matches replies against
					// this request from here on.
					sentMessageId = appliances.mMessageId;
					// A non-zero write result leads to one reinit and one retry. Any non-zero
					// final result, including 55 when no channel is present, reports
					// ERROR_CHANNEL_INVALID.
					result = channel.send(data);
					if (result != 0) {
						LogUtils.d("sendDataMessage  DEVICE_IO resend result:" + result);
						result = channel.reinit();
						if (result == 0) {
							result = channel.send(data);
						}
					}

					LogUtils.i("Send    : " + Util.bytesToSpaceHexString(new BodyManager().parcel(appliances)) + "\nMessageId : " + appliances.mMessageId);
				} else {
					result = 55;
				}
			}

			boolean isSendDataSucceed = result == 0;

			whetherCancelRequest();

			if (!isSendDataSucceed) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(Code.ERROR_CHANNEL_INVALID));
				callOnFailed(bundle);
				releaseChannel();
				resetState();
			} else {
				// After the wait, the flag decides the outcome: still false means timeout, true
				// means the stored reply is returned.
				waitForNextMove(responseReceived, timeout);

				if (!responseReceived.get()) {
					Bundle bundle = new Bundle();
					bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(Code.ERROR_TCP_SEND_TIMEOUT));
					callOnFailed(bundle);
					releaseChannel();
					resetState();
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable(Code.BUNDLE_KEY_DATA, receivedAppliances.get());
					callOnSuccess(bundle);
					LogUtils.i(TAG, "TCP receive normal data type = " + receivedAppliances.get().mDataBody.getClass().getName() + "\nsend data type =" + sentDataType);

					// The channel is closed after success too, not only after failures.
					releaseChannel();
					resetState();
				}
			}
		}

	}

}
