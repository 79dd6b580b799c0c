/*
 * Receives the SDK's packet broadcasts and hands the BaseMessage carried under
 * "jd_im_sdk_packet_key" to every registered PacketListener. onReceive splits by action: received
 * packets go through handlePacketReceived, which filters by message type and treats the auth reply
 * specially, while sent packets go through handlePacketSend and are all dispatched. An auth reply
 * updates the aid on the ForegroundAppSetting singleton instead of reaching listeners. Listeners
 * sit in a copy-on-write list, so registering or unregistering while a dispatch is running does
 * not disturb that dispatch.
 */
package com.jd.mobiledd.sdk.foreground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.protocol.chat.ChatConstants;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.TimeUtil;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * JD Pop Client IM 接收/发送服务器消息的处理类
 * 
 * Description ：接收消息收发的广播，并把消息分发给已注册的监听者。
 * 
 */
public class ForegroundPacketListenerBroadcast extends BroadcastReceiver{

	/**
	 * Iteration works on a snapshot, so a listener added or removed during dispatchMessage only
	 * takes effect from the next message.
	 */
	private CopyOnWriteArrayList<PacketListener> listeners = new  CopyOnWriteArrayList<PacketListener>();
	
	public ForegroundPacketListenerBroadcast(){
		Logger.verbose("ForegroundPacketListenerBroadcast", "ForegroundPacketListenerBroadcast()------>");
	}
	/**
	 *  注册监听服务。
	 *  
	 * @Description		注册消息处理类，已注册的不再重复添加。
	 *  
	 * @param 			messageHandler 	用于接收服务端的消息，并进行注册的消息处理类
	 * 
	 */
	public final void registerListener(PacketListener messageHandler) {
		Logger.d("ForegroundPacketListenerBroadcast", "registForegroundPacketListener() --->,  messageHandler: " + messageHandler.toString());
		// The contains check uses equals, so registering the same listener twice still delivers
		// each message to it once.
		if ((messageHandler != null) && (!listeners.contains(messageHandler))){
			try {
				listeners.add(messageHandler);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * 广播消息
	 * 
	 * @Description 	把消息依次分发给所有已注册的监听者。
	 * 
	 * @param message 	服务端传递过来的消息。
	 */
	public final void dispatchMessage(BaseMessage message) {
		if (message == null) {
			return;
		}
		// Delivery is synchronous, on the caller's thread, in registration order. An exception
		// from one listener skips the listeners after it and propagates to the caller; both
		// handlers below catch it and log only its message.
		for (PacketListener hlr : listeners) {
			Logger.d("ForegroundPacketListenerBroadcast", "dispatcherMessage(), hlr: " + hlr.toString());
			hlr.onHandlePacketMsg(message);
		}
	}
	/**
	 * 注销监听服务。
	 * 
	 * @Description 	注销监听服务的代码。
	 * 
	 * @param messageHandler 待接收，待注销的消息处理类。
	 */
	public final void unregisterListener(PacketListener messageHandler) {
		Logger.d("ForegroundPacketListenerBroadcast", "unregistForegroundPacketListener() --->,  messageHandler: " + messageHandler.toString());
		// Removal also matches by equals, so an unregistered handler is simply ignored.
		if ((messageHandler != null) && (listeners.contains(messageHandler))){
			try {
				listeners.remove(messageHandler);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	@Override
	public void onReceive(Context paramContext, Intent intent) {
		String str = intent.getAction();
		Logger.info("ForegroundPacketListenerBroadcast", "ForegroundPacketListenerBroadcast.onReceive()...action is="+ str);
		// Any other action is ignored without logging beyond the line above.
		if ("jd.im.sdk.packet.receive".equals(str)) {
			handlePacketReceived(intent);
		} else if ("jd.im.sdk.packet.send"
				.equals(str)) {
			handlePacketSend(intent);
		}
	}
	/**
	 *  对收到服务器消息进行处理.
	 *  
	 * @Description 	解析是否收到服务端消息，得到服务器端发送过来的消息，进行相应处理。
	 *  
	 * @param 			paramIntent 	收到的服务端的消息(BaseMessage类型)以检验是否成功收到消息
	 * 
	 */
	private void handlePacketReceived(Intent paramIntent) {
		if (paramIntent != null) {
			Bundle extras = paramIntent.getExtras();
			
			Serializable serializable = extras.getSerializable("jd_im_sdk_packet_key");
			if ((serializable instanceof BaseMessage)) {
				Logger.info("ForegroundPacketListenerBroadcast",
						"ForegroundPacketListenerBroadcast.onReceive mesage is ===="
								+ ((BaseMessage) serializable).toString());
				BaseMessage obj = (BaseMessage) serializable;
				try {
					// For "m_auth" the message is cast to TcpDownAuth and its aid is stored on the
					// settings singleton; if no singleton exists yet, getInstance throws and the
					// catch below logs it.
					if (obj.type.equals("m_auth")) {
						TcpDownAuth resMessage = (TcpDownAuth) obj;
						ForegroundAppSetting.getInstance().aid = resMessage.aid;
					} else if (obj.type.equals("m_answer")) {
						Logger.verbose("ForegroundPacketListenerBroadcast", "ForegroundBackgroundProtocol.MESSAGE_DOWN_ANSWER   ServerTime="
										+ TimeUtil.getServerTime());
						Logger.d("ForegroundPacketListenerBroadcast", "dispatcherMessage() ---> m_answer:" + obj);
						// When answerFlag is null or empty, every answer is dispatched; when it is
						// set, only the value "1" lets the answer through, so "0" drops it
						// silently.
						if (!TextUtils.isEmpty(ChatConstants.answerFlag)) {
							if (ChatConstants.answerFlag.equals("1")) {
								dispatchMessage(obj);
							}
						} else {
							dispatchMessage(obj);
						}
					} else if (obj.type.equals("m_chat_error")) {
						Logger.verbose("ForegroundPacketListenerBroadcast", "ForegroundBackgroundProtocol.MESSAGE_DOWN_CHATERROR   ServerTime="
										+ TimeUtil.getServerTime());
						Logger.d("ForegroundPacketListenerBroadcast", "dispatcherMessage() ---> m_chat_error:" + obj);
						dispatchMessage(obj);
					} else if (obj.type.equals("m_ask_result")) {
						Logger.verbose("ForegroundPacketListenerBroadcast", "ForegroundBackgroundProtocol.MESSAGE_DOWN_ASK_RESULT   ServerTime="
										+ TimeUtil.getServerTime());
						Logger.d("ForegroundPacketListenerBroadcast", "dispatcherMessage() ---> m_ask_result:" + obj);
						dispatchMessage(obj);
					} else if (obj.type.equals("m_answer_seller")) {
						Logger.verbose("ForegroundPacketListenerBroadcast", "ForegroundBackgroundProtocol.MESSAGE_DOWN_ASK_RESULT   ServerTime="
								+ TimeUtil.getServerTime());
						Logger.d("ForegroundPacketListenerBroadcast", "dispatcherMessage() ---> m_answer_seller:" + obj);
						dispatchMessage(obj);
					} else if (obj.type.equals("m_ask_seller_result")) {
						Logger.verbose("ForegroundPacketListenerBroadcast", "ForegroundBackgroundProtocol.MESSAGE_DOWN_ASK_RESULT   ServerTime="
								+ TimeUtil.getServerTime());
						Logger.d("ForegroundPacketListenerBroadcast", "dispatcherMessage() ---> m_ask_seller_result:" + obj);
						dispatchMessage(obj);
					} else if (obj.type.equals("m_waiter_status")) {
						Logger.verbose("ForegroundPacketListenerBroadcast", "ForegroundBackgroundProtocol.MESSAGE_DOWN_WAITER_SATUS   ServerTime="
										+ TimeUtil.getServerTime());
						Logger.d("ForegroundPacketListenerBroadcast", "dispatcherMessage() ---> m_waiter_satus:" + obj);
						dispatchMessage(obj);
					} else if (obj.type.equals("m_waiter_switch")) {
						Logger.verbose("ForegroundPacketListenerBroadcast", "ForegroundBackgroundProtocol.MESSAGE_DOWN_WAITER_SWITCH   ServerTime="
										+ TimeUtil.getServerTime());
						Logger.d("ForegroundPacketListenerBroadcast", "dispatcherMessage() ---> m_waiter_satus:" + obj);
						dispatchMessage(obj);
					} else if (obj.type.equals("iq_recent_contact_get_result")) {
						// 最近联系人获取成功或失败
						dispatchMessage(obj);
					} else if (obj.type.equals("message_chat")) {
						dispatchMessage(obj);
					} else if (obj.type.equals("message_file")) {
						dispatchMessage(obj);
					} else if (obj.type.equals("iq_user_info_get_result")) {
						dispatchMessage(obj);
					}
				} catch (Exception ex) {
					// Catches casting errors and listener failures alike and logs only the
					// exception message, so the stack trace is lost.
					Logger.e("ForegroundPacketListenerBroadcast", "ForegroundPacketListenerBroadcast.onReceive异常: "+ ex.getMessage());
				}
			} else {
				// Payloads that are not a BaseMessage are logged and never reach the listeners.
				Logger.e("ForegroundPacketListenerBroadcast",
						"ForegroundPacketListenerBroadcast.onReceive mesage is error : "
								+ serializable.toString());
			}
		}
	}
	/**
	 *  对发送服务器消息进行处理.
	 *  
	 * @Description 	解析已发送的消息，并分发给已注册的监听者。
	 *  
	 * @param 			paramIntent 	接收发送的服务端的消息(BaseMessage类型)以检验是否成功发送消息
	 * 
	 */
	private void handlePacketSend(Intent paramIntent) {
		// Unlike received packets, sent packets are not filtered by type; every BaseMessage is
		// dispatched.
		if (paramIntent != null) {
			Serializable localSerializable = paramIntent.getExtras()
					.getSerializable(
							"jd_im_sdk_packet_key");
			if ((localSerializable instanceof BaseMessage)) {
				Logger.info("ForegroundPacketListenerBroadcast",
						"ForegroundPacketListenerBroadcast.onSend mesage is:"
								+ ((BaseMessage) localSerializable).toString());
				BaseMessage message = (BaseMessage) localSerializable;
				try {
						dispatchMessage(message);
				} catch (Exception ex) {
					Logger.e("ForegroundPacketListenerBroadcast", "ForegroundPacketListenerBroadcast.onSend异常: "+ ex.getMessage());
				}
			} else {
				Logger.e("ForegroundPacketListenerBroadcast",
						"ForegroundPacketListenerBroadcast.onSend mesage is error : "
								+ localSerializable.toString());
			}
		}
	}
	
}
