/*
 * Dispatches broadcasts that drive the push connection. A command broadcast carries a JSON string
 * in the "extra_msg_of_intent" extra. Its integer "action" field selects what to do: handle a jump
 * message, record the package hosting the service after a connection succeeds, send a heartbeat,
 * restart the service, or take over registration and app info from another app. A connectivity
 * broadcast starts the connection when a network is connected, and otherwise marks the network
 * unavailable for heartbeats. Any exception while handling a command is printed and dropped.
 */
package com.weltetia.cloud.jdpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltetia.cloud.jdpush.connect.ConnectionStarter;
import com.weltetia.cloud.jdpush.datahandle.HeartbeatHandler;
import com.weltetia.cloud.jdpush.datahandle.JumpMessageHandler;
import com.weltetia.cloud.jdpush.db.PushAppDbUtil;
import com.weltetia.cloud.jdpush.log.PushLog;
import com.weltetia.cloud.jdpush.entity.PushApp;
import com.weltetia.cloud.jdpush.message.PushInfoBuilder;
import com.weltetia.cloud.jdpush.message.RegistrationHandler;
import com.weltetia.cloud.jdpush.util.PushUtils;
import com.weltetia.cloud.jdpush.util.PushPrefs;
import com.weltetia.cloud.jdpush.util.PushBroadcaster;

import org.json.JSONException;
import org.json.JSONObject;

public class JDPushReceiver extends BroadcastReceiver {
    private static final String TAG = JDPushReceiver.class.getSimpleName();
	
    private final String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";
    
    /**
     * Starts the connection only when the connect service class is not running, so a running
     * service is left alone.
     */
    private static void keepServiceAlive(Context context){
        if (!PushUtils.isServiceRunning(context, JDPushConnectService_Cloud.class)) {
    		//服务未开启则开启服务
    		PushLog.debug(TAG, "keepServiceAlive() Push service is not running ...");
    		ConnectionStarter.start(context);
    	}
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PushLog.info(TAG, "onReceive action == "+action);
		
		if("com.weltetia.push.msg.sendtosdkreceiver.action".equals(action)){//服务下发的一些指令、命令等
			try{
				String content = intent.getStringExtra("extra_msg_of_intent");
				// A missing or malformed extra throws here, and the catch at the end swallows it,
				// so the broadcast is ignored.
				JSONObject jo = new JSONObject(content);
				// Stays 0 when the "action" key is absent, which falls to the default branch and
				// does nothing.
				int type = 0;
				if(jo.has("action")){
					type = jo.getInt("action");
				}
				switch(type){
					case 1://JMP消息，从服务下发
						PushLog.debug(TAG, "onReceive type == ACTION_TYPE_JMP_MSG");
						JumpMessageHandler parse=new JumpMessageHandler();
						parse.handle(context,content);
						break;					
					case 3://长连接成功
						PushLog.debug(TAG, "onReceive type == ACTION_TYPE_SOCKET_CONNECT_SUCCESS");
						// Stores this app's own package as the service host. It then broadcasts
						// the built push info on the action that SendMsgReceiver listens for,
						// passing this package as the last argument.
						PushPrefs.put(context, "servic_packagename", PushUtils.getPackageName(context));
						PushBroadcaster.send(context, "com.weltetia.push.msg.sendtojmp.action",
								PushInfoBuilder.build(context), PushUtils.getPackageName(context));
						break;
					case 8://发送心跳
						PushLog.debug(TAG, "onReceive type == ACTION_TYPE_SEND_HEARTBEAT");
						HeartbeatHandler.sendHeartbeat(context);
						break;
					case 9://保证JDPushConnectService保活
						PushLog.debug(TAG, "onReceive type == ACTION_TYPE_KEEP_SERVICE_ALIVE");
						keepServiceAlive(context);
						break;
					// Handled exactly like type 9.
					case 10://保证JDPushConnectService保活
						PushLog.debug(TAG, "onReceive type == ACTION_TYPE_KEEP_SERVICE_ALIVE");
						keepServiceAlive(context);
						break;
					case 6://其他应用登录的通知，记录服务所在应用并转发注册消息
						PushLog.debug(TAG, "onReceive type == ACTION_TYPE_NOTIFY_OTHER_LOGIN");
						if(jo.has("servic_packagename")){
							String pName = jo.getString("servic_packagename");
							// If the notifying app is this app, the break leaves the switch before
							// any stored value changes, so an app's own notice is ignored.
							if (PushUtils.getPackageName(context).equals(pName)) {
								PushLog.info(TAG, "send the ACTION_TYPE_NOTIFY_OTHER_LOGIN is me,return!");
								break;
							}
							// Otherwise the other app's package becomes the stored service host. A
							// given registId is stored, and a registration message built from it
							// is sent on the command action. The package read back from prefs is
							// pName, which was just stored.
							PushPrefs.put(context, "servic_packagename", pName);
							if(jo.has("registId")){
								String registId = jo.getString("registId");
								String registMsg = RegistrationHandler.createMessage(context, registId);
								PushPrefs.put(context, "jd_push_registId", registId);
								PushBroadcaster.send(context, "com.weltetia.push.msg.sendtosdkreceiver.action",
										registMsg, PushPrefs.get(context, "servic_packagename", ""));
							}
						}
						break;
					case 7://其他应用通知广播
						PushLog.debug(TAG, "onReceive type == ACTION_TYPE_RECEIVE_OTHER_LOGIN");
						if(jo.has("extra")){
							// Saves the other app's info to the local database first. Only then is
							// its optional "data" string forwarded on the jump action.
							PushApp appInfo = PushApp.fromJson(jo.getString("extra"));
							PushAppDbUtil iafDbUtil = new PushAppDbUtil(context);
							iafDbUtil.updateApp(appInfo);
							PushLog.info(TAG, "receiverOtherLogin save app info success!");
							if(jo.has("data")){
								PushBroadcaster.send(context, "com.weltetia.push.msg.sendtojmp.action",
										jo.getString("data"),PushUtils.getTargetPackageName(context));
								PushLog.info(TAG, "receiverOtherLogin send other login info success!");
							}
						}
						break;
					default:
						break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(connectivityAction.equals(action)){// 监听网络变化,如果网络连接状态变为可用，就连接
			ConnectivityManager connectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectManager.getActiveNetworkInfo();
			// A null active network counts as disconnected, so only a connected network calls
			// ConnectionStarter. In every other case the heartbeat handler is told the network is
			// unavailable.
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
				//连接长连接
				ConnectionStarter.start(context);
			}else{
				HeartbeatHandler.setNetworkAvailable(context, false);
			}
		}
	}

}
