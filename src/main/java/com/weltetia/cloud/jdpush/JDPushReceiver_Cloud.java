/*
 * A single broadcast receiver that drives the push connection from outside the service. Internal
 * broadcasts carry a JSON message whose "action" number selects a step. The steps are keeping the
 * connection service alive, sending a heartbeat, reporting device info after the socket connects,
 * handling jump messages, and tracking which installed app hosts the shared service. Connectivity
 * changes start the connection when a network is up and mark the network unavailable otherwise.
 * The connection service registers this receiver during its startup.
 */
package com.weltetia.cloud.jdpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.weltetia.cloud.jdpush.connect.ConnectionStarter;
import com.weltetia.cloud.jdpush.datahandle.HeartbeatHandler;
import com.weltetia.cloud.jdpush.datahandle.JumpMessageHandler;
import com.weltetia.cloud.jdpush.db.PushAppDbUtil;
import com.weltetia.cloud.jdpush.log.PushLog;
import com.weltetia.cloud.jdpush.message.PushInfoBuilder;
import com.weltetia.cloud.jdpush.message.RegistrationHandler;
import com.weltetia.cloud.jdpush.entity.PushApp;
import com.weltetia.cloud.jdpush.util.PushBroadcaster;
import com.weltetia.cloud.jdpush.util.PushPrefs;
import com.weltetia.cloud.jdpush.util.PushRegistry;
import com.weltetia.cloud.jdpush.util.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播接收器
 */
public class JDPushReceiver_Cloud extends BroadcastReceiver {

    /**
     * Created on the first getInstance call and reused afterwards, so registration and callers
     * share one receiver object.
     */
    private static JDPushReceiver_Cloud instance;
	
    private JDPushReceiver_Cloud() {
    }

    public static JDPushReceiver_Cloud getInstance() {
        if (instance == null) {
            instance = new JDPushReceiver_Cloud();
        }
        return instance;
    }
    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        // 过滤推广消息和应用消息等
        intentFilter.addAction("com.weltetia.cloud.push.msg.sendtosdkreceiver.action");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); 
        // Only senders holding the named permission can deliver these broadcasts to this receiver.
        context.registerReceiver(getInstance(), intentFilter,
                "com.weltetia.cloud.push.permission.receiver", null);
    }
  private static final String TAG = JDPushReceiver_Cloud.class.getSimpleName();
    private final String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE"; 
/**
  * Make sure the service is still running, if not, (re)start it
  */
   private static void keepServiceAlive(Context context) {
          // If the connection service is not running, ConnectionStarter starts it; if it is
          // already running, nothing happens.
          if (!PushUtils.isServiceRunning(context, JDPushConnectService_Cloud.class)) {
            PushLog.info(TAG, "keepServiceAlive() Push service is not running ...");
            ConnectionStarter.start(context);
       }
   }
    public void onReceive(Context context, Intent intent) {
        // A null context or intent ends handling at once.
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        PushLog.debug(TAG, "onReceive action == " + action);
        if ("com.weltetia.cloud.push.msg.sendtosdkreceiver.action".equals(action)) {
            try {
                String msg = intent.getStringExtra("extra_msg_of_intent");
                if (msg != null && !msg.equals("")) {
                    JSONObject json = new JSONObject(msg);
                    // A message without "action" gets type 0, which the default branch ignores.
                    int type = 0;
                    if (json.has("action"))
                        type = json.getInt("action");
                    switch (type) {
                        // Actions 9 and 10 both only make sure the service is running.
                        case 9:
                            PushLog.info(TAG, "onReceive type == ACTION_TYPE_KEEP_SERVICE_ALIVE");
                                    keepServiceAlive(context);
                            break;
                        case 10:
                            PushLog.info(TAG, "onReceive type == ACTION_TYPE_KEEP_SERVICE_ALIVE");
                                    keepServiceAlive(context);
                            break;
                    case 8:
                        PushLog.info(TAG, "onReceive type == ACTION_TYPE_SEND_HEARTBEAT");
                        HeartbeatHandler.sendHeartbeat(context);
                        break;

                    // 连接服务器成功 上报信息
                    case 3:
                        PushLog.info(TAG, "onReceive type == ACTION_TYPE_SOCKET_CONNECT_SUCCESS");
                        // This app's own package is recorded as the service host before reporting,
                        // so later action-6 messages can compare against it. The built device info
                        // goes to the jump-message action, addressed to this same package.
                        PushPrefs.putString(context, "servic_packagename", PushUtils.getPackageName(context));
                        PushBroadcaster.send(context,
                                "com.weltetia.cloud.push.msg.sendtojmp.action",
                                PushInfoBuilder.build(context),
                                PushUtils.getPackageName(context));
                        break;
                    case 1:
                        PushLog.info(TAG, "onReceive type == ACTION_TYPE_JMP_MSG");
                        // Each jump message gets a new handler, which receives the whole raw
                        // message string.
                        JumpMessageHandler jmp = new JumpMessageHandler();
                        jmp.handle(context, msg);
                        break;
                    case 7:
                    	PushLog.info(TAG, "onReceive type == ACTION_TYPE_RECEIVE_OTHER_LOGIN");
                    	if(context != null && json.has("extra")) {
                    		// The "extra" JSON becomes a PushApp record written through updateApp.
                    		// An optional "data" string is then forwarded unchanged to the
                    		// jump-message action of the target package.
                    		PushApp pa = PushApp.fromJson(json.getString("extra"));
                    		PushAppDbUtil dao = new PushAppDbUtil(context);
                    		dao.updateApp(pa);
                    		PushLog.debug(TAG, "receiverOtherLogin save app info success!");
                    
                    		if(json.has("data")) {
                    			String info = json.getString("data");
                    			 PushBroadcaster.send(context,
                                         "com.weltetia.cloud.push.msg.sendtojmp.action",
                                         info,
                                         PushUtils.getTargetPackageName(context));
                    			 PushLog.debug(TAG, "receiverOtherLogin send other login info success!");
                    		}
                    		
                    	 }
                    	
                    	
                    	break;
                    case 6:
                    	PushLog.info(TAG, "onReceive type == ACTION_TYPE_NOTIFY_OTHER_LOGIN");
                    	// Another app announces itself as the service host. If the announced
                    	// package is this app's own, the inner break leaves the switch and nothing
                    	// is stored.
                    	if(context != null && json.has("servic_packagename")) {
                    		 String packagename = json.getString("servic_packagename");
                    		 
                    		 if(PushUtils.getPackageName(context).equals(packagename)) {
                    			 PushLog.debug(TAG, "send the ACTION_TYPE_NOTIFY_OTHER_LOGIN is me,return!");
                    			 break;
                    		 }
                    		 
                    		 // Otherwise the announced package becomes the recorded host. When a
                    		 // "registId" is present, a registration message is built from it and
                    		 // the id is saved locally. The message is then sent to the host
                    		 // package just stored. Without "registId", only the host is updated.
                    		 PushPrefs.putString(context, "servic_packagename", packagename);
                    		 //发送
                    		 if(json.has("registId")) {
                    			 String registId = json.getString("registId");
                    			 new RegistrationHandler();
                    			 // 创建注册消息
                                 String registrationInfo = RegistrationHandler.createMessage(context, registId);
                                 PushRegistry.saveRegistId(context, registId);
                                 PushBroadcaster.send(context,
                                         "com.weltetia.cloud.push.msg.sendtosdkreceiver.action",
                                         registrationInfo,
                                         PushPrefs.getString(context, "servic_packagename", ""));

                    		 }
                    	 }
                    	break;
                     default:
                        break;
                    }
                } else {
                    Log.v("JDPush", "msg is null or empty");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.e(TAG, "onReceive handle message failed", e);
            } catch (Exception e) {
                Log.e(TAG, "onReceive handle message failed", e);
            }
        } else if (connectivityAction.equals(action)) {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and that case takes the
            // unavailable branch.
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if(netInfo!=null&& netInfo.isConnected())//可用 	
            {
                // A connected network of any type triggers ConnectionStarter. A missing or
                // disconnected network instead tells the heartbeat handler that the network is
                // unavailable.
                ConnectionStarter.start(context);
            }
            else//不可用
            {
                HeartbeatHandler.setNetworkAvailable(context,false);
            }
            
        }

       
    }

    
}
