/*
 * Runs MSC-mode network configuration of a device as a state machine held in the step field.
 * startConfigure checks its arguments, stores the router credentials and callback, and starts
 * takeStep. takeStep sends multicast packets carrying the credentials, then waits for a UDP
 * broadcast from the device with the matching SSID. If the device still has the default ID, it
 * writes a new device ID over TCP, and it then reads the A0 information to get the subtype and
 * protocol version. Each async callback sets step and calls takeStep again, and failures go
 * through errorProcess, which re-runs the current step until the retry budget is used up.
 */
package com.branoro.msmartsdk.middleware.third.configure.msc;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;

public class ConfigureMSCDeviceManager implements IAddMSCDeviceManager {

	/**
	 * Device found from the UDP broadcast; set by udpResponseCallback and used by the later TCP
	 * steps. It is null before that and after reset.
	 */
	DataDevice device;

	private String ssid;

	String routerSsid;

	String routerPassword;

	String routerBssid;

	/**
	 * Counts retries of the current step; errorProcess gives up once it reaches 5, and
	 * reportProgress sets it back to 0 so that each stage of progress gets a fresh budget.
	 */
	int retryCount=0;

	ConfigureMSCDeviceStep step;

	/**
	 * Number of enum constants, reported to the caller as totalStep.
	 */
	private int stepCount = ConfigureMSCDeviceStep.values().length;

	RequestCallback<Bundle> configureCallback;

	/**
	 * Set by releaseResources and reset; errorProcess checks it so that a callback arriving after
	 * teardown does not start another retry.
	 */
	boolean cancelled;

	private final String createChannelAction = "time_action_create_channel_msc";
	private int sendCount = 0;
	/**
	 * Set only when GET_AO_INFORMATION completes; it makes reportProgress include the device and
	 * release all resources.
	 */
	boolean finished = false;
	MSCManager mscManager = new MSCManager();

	/**
	 * Runs the work for the current step. Steps move forward only through their callbacks, which
	 * set step before calling this again, so errorProcess can re-run a failed step by calling this
	 * with step unchanged.
	 */
	void takeStep() {



	LogUtils.d("ConfigureMSCDeviceManager", "takeStep mStep:" + step);
	switch (step) {
	case MSC_MULTI_BROADCAST:
		reportProgress();
		LogUtils.i("ConfigureMSCDeviceManager", "start send MSC multi-broadcast packets");

		mscManager.startSendMulticast(routerSsid,
									  routerPassword,
									  "",
									  new RequestCallback() {
			                              @Override
			                              public void onComplete(Object result) {

			                              }

			                              @Override
			                              public void onError(MSmartError error) {
				                              LogUtils.e("ConfigureMSCDeviceManager", "send MSC multi-broadcast failed : " + error.toString());
			                              }
		                              });
		step = ConfigureMSCDeviceStep.GET_UDP_RESPONSE;
		// go on to wait for the UDP response right away
		takeStep();
		break;
	case GET_UDP_RESPONSE:
		LogUtils.i("ConfigureMSCDeviceManager", "start get udp response");

		// Scanning must be running before the listener is registered, or no broadcasts would reach
		// udpResponseCallback.
		BroadcastManager.getInstance().startScan();

		BroadcastFilter filter = new BroadcastFilter();
		// Only broadcasts whose SSID matches the device hotspot name given to startConfigure are
		// passed to the listener.
		filter.addRules("SSID", ssid);
		BroadcastManager.getInstance()
				.registerListenerByPeriod(10, udpResponseCallback, filter);

		break;
	case WRITE_DEVICE_ID:
		LogUtils.i("ConfigureMSCDeviceManager",
				"start write deviceID:" + device.toString());
		// A new ID is written only when the device still has the value that Util.getDeviceId
		// returns for null inputs; any other ID is kept and the step is skipped.
		if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
			TcpManager manager = TcpManager.getInstance();
			String ip = device.getIP();
			int port = device.getPort();
			byte type = device.getType();
			// This local variable hides the ssid field; from here on it holds the SSID the device
			// reported, not the hotspot name passed to startConfigure.
			String ssid = device.getSSID();
			String sn = device.getSN();
			DataBodyNetAssignDevIDRequest body = new DataBodyNetAssignDevIDRequest();
			// The new ID is derived from the SSID and serial number the device reported.
			body.mDeviceID = Util.getDeviceId(ssid, sn);
			body.mDeviceSN = sn;

			DataMessageAppliances message = new DataMessageAppliances(
					type,
					Util.getDeviceId(null, null),
					(byte) 0x0,
					(short) 0x0,
					(short) 67);
			message.mDataBody = body;

			manager.send(ip, port, 5000, message,
					new RequestCallback() {

						@Override
						public void onError(MSmartError error) {
							LogUtils.e(
									"ConfigureMSCDeviceManager",
									"write deviceId failed : "
											+ error.toString());
							step = ConfigureMSCDeviceStep.GET_UDP_RESPONSE;
							MSmartError smartError = new MSmartError(
									Code.ERROR_WRITE_DEVICE_ID_TIMEOUT);
							errorProcess(smartError);
						}

						@Override
						public void onComplete(Object result) {
							Bundle bundle = (Bundle) result;
							DataMessageAppliances message = (DataMessageAppliances) bundle
									.getSerializable(Code.BUNDLE_KEY_DATA);
							LogUtils.d(
									"ConfigureMSCDeviceManager",
									"write deviceID success : deviceID="
											+ message.mDeviceID
											+ "\nresponse = "
											+ message.toString());
							// The ID taken from the reply, not the one sent, becomes the device ID
							// for the A0 request.
							device.setDeviceId(message.mDeviceID);
							step = ConfigureMSCDeviceStep.GET_AO_INFORMATION;
							reportProgress();
							takeStep();
						}
					});
		} else {
			LogUtils.d("ConfigureMSCDeviceManager",
					"no need to write deviceId : " + device.getHexDeviceId());
			step = ConfigureMSCDeviceStep.GET_AO_INFORMATION;
			takeStep();

		}
		break;
	case GET_AO_INFORMATION:
		LogUtils.i("ConfigureMSCDeviceManager", "start get a0 information");
		if (device != null) {
			TcpManager manager = TcpManager.getInstance();
			String ip = device.getIP();
			int port = device.getPort();
			DataMessageAppliances message = new DataMessageAppliances(
					device.getType(),
					device.getHexDeviceId(),
					device.getProtocolVersion(),
					device.getSubType(),
					(short) 32);
			DataBodyDevGetInformationRequest body = new DataBodyDevGetInformationRequest();
			message.mDataBody = body;
			manager.send(ip, port, 5000, message,
					new RequestCallback() {

						@Override
						public void onError(MSmartError error) {
							LogUtils.e("ConfigureMSCDeviceManager", "get a0 information failed : " + error.toString());
							// A send timeout is treated as success: the subtype and protocol
							// version default to 0 and configuration finishes. Any other error
							// retries this step.
							if(error.getErrorCode() == Code.ERROR_TCP_SEND_TIMEOUT){
								LogUtils.w("ConfigureMSCDeviceManager", "a0 has no response,set value by default(0)");
								device.setSubType((short)0);
								device.setProtocolVersion((byte)0);
								finished = true;
								reportProgress();

							} else {
								step = ConfigureMSCDeviceStep.GET_AO_INFORMATION;
								errorProcess(error);
							}
						}

						@Override
						public void onComplete(Object result) {
							Bundle bundle = (Bundle) result;
							DataMessageAppliances response = (DataMessageAppliances) bundle
									.getSerializable(Code.BUNDLE_KEY_DATA);
							LogUtils.d(
									"ConfigureMSCDeviceManager",
									"get a0 information success : response = "
											+ response.toString());
							try {
								DataBodyDevGetInformationResponse dataBody = (DataBodyDevGetInformationResponse) response
										.mDataBody;
								// If the reply body is not an information response, the cast fails
								// and the catch block retries this step.
								device.setSubType(dataBody.mDeviceSubType);
								device.setProtocolVersion(response.mDeviceProtocol);
								finished = true;
								reportProgress();
							} catch (ClassCastException e) {
								LogUtils.e("ConfigureMSCDeviceManager",
										"getA0Information failed : "
												+ e.toString());

								step = ConfigureMSCDeviceStep.GET_AO_INFORMATION;
								MSmartError smartError = new MSmartError(
										4008);
								errorProcess(smartError);

							}
						}
					});
		}
		break;
	default:
		break;
	}
}

	     /**
	      * Tells the caller how far configuration has got. For a step at ordinal 2, currentStep is
	      * 3 out of totalStep. It calls the callback before releasing resources, so the finished
	      * report still arrives while the device is in hand.
	      */
	     void reportProgress(){
	    	 retryCount = 0;
		if (configureCallback != null) {
			Bundle result = new Bundle();
			result.putInt("totalStep", stepCount);
			result.putInt("currentStep",
					step.ordinal() + 1);
			result.putString("currentStepDescription", step.toString());
			result.putBoolean("isFinished", finished);

			if (finished) {
				result.putSerializable("device", device);
			}

			configureCallback.onComplete(result);
		}
		if (finished) {
			releaseResources();
		}
	}

	/**
	 * Stops every channel this class opened: TCP, Wi-Fi, the UDP listener and scan, and multicast.
	 * Setting cancelled first stops retries from callbacks that are still pending.
	 */
	void releaseResources() {
		LogUtils.d("ConfigureMSCDeviceManager", "reset");
		cancelled = true;
		TcpManager.getInstance().reset(null);
		WifiConnectivityManager.getInstance().reset(null);
		BroadcastManager.getInstance().unregisterListener(udpResponseCallback);
		BroadcastManager.getInstance().stopScan();
		mscManager.stopSendMulticast();
		LogUtils.d("ConfigureMSCDeviceManager", "reset end");
	}

		     /**
		      * Retries are counted per stage. For example, once five retries have raised
		      * retryCount to 5, the next failure reports this error to the caller and releases
		      * resources instead of calling takeStep.
		      */
		     void errorProcess(MSmartError error){
		LogUtils.w("ConfigureMSCDeviceManager", "retry mRetryCount:"+retryCount);
		if(cancelled){
			LogUtils.w("ConfigureMSCDeviceManager", "task is cancelled,no need to retry");
		}else{
			if(retryCount>=5){
				LogUtils.e("ConfigureMSCDeviceManager", "call on failure : " + error.toString() + "   start reconnect router ap : " + routerSsid);
				Util.callOnFailure(configureCallback, error);
				releaseResources();
				releaseResources();

			}else{
				retryCount++;
				LogUtils.i("ConfigureMSCDeviceManager", "retry :" + step + "  times:"+ retryCount);
				takeStep();
			}

		}
	}

	
	
	/**
	 * Called by BroadcastManager with the devices it found and remainTimes. While remainTimes is
	 * above 0 and the list is empty, it does nothing and waits for the next call.
	 */
	RequestCallback<Bundle> udpResponseCallback = new RequestCallback(){

		@Override
		public void onComplete(Object result) {
			Bundle bundle = (Bundle) result;
			@SuppressWarnings("unchecked")
			ArrayList<DataDevice> list = (ArrayList<DataDevice>) bundle.getSerializable("result_list");
			int remainTimes = bundle.getInt("remainTimes");
			if (remainTimes > 0) {
				if (list.size() > 0) {
					// The first matching device is used. Stopping the listener and the multicast
					// here means later broadcasts cannot replace it.
					device = list.get(0);
					BroadcastManager.getInstance().unregisterListener(
							udpResponseCallback);
					LogUtils.d("ConfigureMSCDeviceManager", "get UDP response success!");
					mscManager.stopSendMulticast();

					// If the device needs identification, progress is reported and nothing in this
					// class moves the step on from there.
					if (device.getIdentificationTimeOut() == 0) { // no
																	// identification
																	// is
																	// needed
						step = ConfigureMSCDeviceStep.WRITE_DEVICE_ID;
						takeStep();
						reportProgress();
					} else { // need identification
						LogUtils.d("ConfigureMSCDeviceManager", "need identification");
						reportProgress();
					}
				}
			} else {
				// When remainTimes reaches 0 with no device found, the listener is removed and the
				// UDP wait is retried through errorProcess.
				LogUtils.d("ConfigureMSCDeviceManager", "get UDP response timeout!");
				BroadcastManager.getInstance().unregisterListener(
						udpResponseCallback);
				step = ConfigureMSCDeviceStep.GET_UDP_RESPONSE;
				MSmartError error = new MSmartError(
						Code.ERROR_BROADCAST_GET_MSC_UDP_INFO_TIMEOUT);
				errorProcess(error);
			}

		}

		@Override
		public void onError(MSmartError error) {

			BroadcastManager.getInstance().unregisterListener(
					udpResponseCallback);
			LogUtils.d("ConfigureMSCDeviceManager", "get UDP response errror!  errorMsg= "
					+ error.getErrorMsg()+",errorCode ="+error.getErrorCode());
			step = ConfigureMSCDeviceStep.GET_UDP_RESPONSE;

			errorProcess(error);

		}
		
	};

	@Override
	public void reset(final RequestCallback<Void> callback) {
		LogUtils.d("ConfigureMSCDeviceManager", "start reset");
		cancelled = true;
		TcpManager.getInstance().reset(null);
		WifiConnectivityManager.getInstance().reset(null);
		BroadcastManager.getInstance().unregisterListener(udpResponseCallback);
		BroadcastManager.getInstance().stopScan();
		mscManager.stopSendMulticast();

		LogUtils.d("ConfigureMSCDeviceManager", "reset success");
		routerSsid = null;
		routerBssid = null;
		routerPassword = null;
		retryCount = 0;
		device = null;

		cancelled = false;
		LogUtils.d("ConfigureMSCDeviceManager", "clean info");
		Util.callOnSuccess(callback, null);

	}

	@Override
	public void startConfigure(String ssid, String routerSsid, String routerPassword,
							   String routerBssid, RequestCallback<Bundle> configureCallback){
		Util.notNull(configureCallback, "startConfigure callBack");
		// An empty router password is allowed here, since only null is rejected, and routerBssid
		// may be null. A missing hotspot SSID, password or router SSID makes it return an error
		// without running any step.
		if(TextUtils.isEmpty(ssid)||routerPassword==null||routerSsid==null){
			LogUtils.e("ConfigureMSCDeviceManager", "start configure failed : " + Code.getCodeMessage(Code.ERROR_START_CONFIGURE_PARAMS_INVALID));
			Util.callOnFailure(configureCallback, Code.ERROR_START_CONFIGURE_PARAMS_INVALID);
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(createChannelAction);
		this.ssid = ssid;
		this.routerSsid = routerSsid;
		this.routerPassword = routerPassword;
		this.routerBssid = routerBssid;
		this.configureCallback = configureCallback;



		// The counters and flags below are reset before the first step runs.
		sendCount = 0;


		retryCount = 0;
		cancelled = false;
		finished = false;
		// Every run starts from the multicast step, whatever step a previous run stopped at.
		step = ConfigureMSCDeviceStep.MSC_MULTI_BROADCAST;
		takeStep();
	}

}
