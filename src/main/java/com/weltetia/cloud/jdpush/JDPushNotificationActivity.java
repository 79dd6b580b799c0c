/*
 * Serves as an invisible landing screen for a tapped push notification. It cancels the
 * notification whose id arrives in "nid" and, for action-10 messages, rebroadcasts the message to
 * the app's own push message receiver. It then finishes without showing anything, and malformed or
 * missing JSON is ignored.
 */
package com.weltetia.cloud.jdpush;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.util.PushBroadcaster;
import com.weltetia.cloud.jdpush.util.PushUtils;

import org.json.JSONObject;

public class JDPushNotificationActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an "nid" extra the id defaults to 0, so notification 0 is cancelled.
        int nid = intent.getIntExtra("nid", 0);
        
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(nid);
        
        String jsonMessage = intent.getStringExtra("extra_msg_of_intent");
        if(!TextUtils.isEmpty(jsonMessage)) {
        	try {
        		JSONObject m = new JSONObject(jsonMessage);
        		int action = 0;
                if (m.has("action"))
                    action = m.getInt("action");
                switch(action) {
                case 10:
                	PushBroadcaster.send(this, 
							  "com.weltetia.cloud.push.app.msg.receiver.action", 
							  jsonMessage, 
							  PushUtils.getPackageName(this));
                	
                	break;
                }
        		
            } catch (Exception e) {
            }
        }
        // finish runs on every path, including parse failures, so the activity never stays on
        // screen.
        finish();
       
		
	}
}
