/*
 * Runs the long-lived push connection as a foreground service. onCreate marks the service as
 * running, hands its context to the logging and connection helpers, moves the service to the
 * foreground and registers two broadcast receivers. Only after that does it start the connection
 * manager. onDestroy clears the running flag and unregisters the send receiver.
 */
package com.weltetia.cloud.jdpush;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.weltetia.cloud.jdpush.connect.ConnectManager;
import com.weltetia.cloud.jdpush.connect.SendMsgReceiver_Cloud;
import com.weltetia.cloud.jdpush.log.PushLog;
import com.weltetia.cloud.jdpush.util.PongLogger;
import com.weltetia.cloud.jdpush.util.PushConnectManager;

/*
 * 连接管理-服务
 */
public class JDPushConnectService_Cloud extends Service {

    static final String TAG = JDPushConnectService_Cloud.class.getSimpleName();
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
    
    // 该服务是否在运行中
    public static boolean running = false;
    
    
    
    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        PongLogger.context = this;
        PushConnectManager.getInstance().init(this);
        PushLog.debug(TAG, "start service and begin push connect");
        // The foreground notification uses icon 0 and no ticker text, and it is posted with id 1
        // in the next call.
        Notification localNotification = new Notification(0, null,
                System.currentTimeMillis());
        localNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1, localNotification);
        
        SendMsgReceiver_Cloud.getInstance().register(this);
        JDPushReceiver_Cloud.getInstance().register(this);
        // 启动连接
        ConnectManager.getInstance().start(this);
        
        
    }

    @Override
    public void onDestroy() {
        PongLogger.log("ConnectServiceDestroy");
        running = false;
        
        SendMsgReceiver_Cloud.getInstance().unregister(this);
        super.onDestroy();
    }

}
