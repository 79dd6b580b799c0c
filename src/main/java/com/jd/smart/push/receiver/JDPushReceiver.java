/*
 * Receives push-result broadcasts for the app, reads a JSON string extra and branches on its
 * integer "action" field. Action 8 turns the nested "data" payload into a status-bar notification
 * that opens the main screen. Action 10 handles a notice that a device is no longer shared with
 * the signed-in user. The other handled codes only log or show a short toast. Malformed JSON stops
 * handling, and the only effect is a printed stack trace.
 */
package com.jd.smart.push.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jdpush.model.PushMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JD推送接受消息广播 过滤广播的内容区分Flag进行判断然后操作其他服务实现
 */
public class JDPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored. A missing or empty message extra leaves
        // nothing to dispatch, so it returns early.
        if ("com.weltetia.cloud.push.app.msg.receiver.action".equals(intent.getAction())) {
            String jsonMessage = intent.getStringExtra("extra_msg_of_intent");
            if (TextUtils.isEmpty(jsonMessage)) {
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonMessage);
                // A message without an "action" key gets 0, which matches no case and so does
                // nothing.
                int action = 0;
                if (jsonObj.has("action"))
                    action = jsonObj.getInt("action");

                switch (action) {
                    case 8:
                        JdLog.logDebug("JDPush", "push:" + context);
                        // getString throws JSONException when "data" is missing; the outer catch
                        // absorbs it and no notification is shown.
                        String data = jsonObj.getString("data");
                        PushMessage message = PushMessage.parse(data);

                        if (message != null) {
                            String title = message.getTitle();
                            String desc = message.getContent();
                            message.getExtra();

                            int flags = Notification.FLAG_AUTO_CANCEL
                                    | Notification.FLAG_SHOW_LIGHTS;
                            int defaults = 1;
                            Random r = new Random();
                            // The random value is both the PendingIntent request code and the
                            // notification id, so each push gets its own pending intent. It may be
                            // negative, and both calls accept that.
                            int rChild = r.nextInt();

                            Intent notifyintent = new Intent(context, MainFragmentActivity.class);
                            notifyintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The raw data string goes to the activity under "show", not the
                            // parsed message.
                            notifyintent.putExtra("show", data);
                            // FLAG_CANCEL_CURRENT drops any existing pending intent with the same
                            // request code before this one is created.
                            PendingIntent intentBack = PendingIntent.getActivity(context,
                                    rChild, notifyintent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            NotificationManager mNotificationManager = (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // Creating a channel that already exists does not add a second one, so
                            // this call can repeat on every push.
                            mNotificationManager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
                            // When the push has no title, the app's label becomes the content
                            // title, while the ticker still gets the raw title.
                            Notification notification = new Notification.Builder(context, "push")
                                    .setSmallIcon(R.drawable.icon)
                                    .setTicker(title)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentTitle(TextUtils.isEmpty(title) ? context
                                            .getApplicationInfo()
                                            .loadLabel(context.getPackageManager())
                                            .toString() : title)
                                    .setContentText(desc)
                                    .setContentIntent(intentBack)
                                    .build();
                            notification.flags |= flags;
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notification.defaults = defaults;

                            // Clearing all of this app's notifications first means at most one
                            // push notification is visible at a time; a new push replaces the
                            // earlier one.
                            mNotificationManager.cancelAll();
                            mNotificationManager.notify(rChild, notification);

                        }
                        break;
                    case 15:
                        Toast.makeText(context, "解绑成功", Toast.LENGTH_LONG).show();
                        break;
                    case 9:
                        // Throws JSONException when "registId" is absent; the id is only logged
                        // here.
                        String rid = jsonObj.getString("registId");
                        JdLog.logDebug("JDPush", rid + ">>>rid");

                        break;
                    case 10:
                        // This branch reads fields from the top-level message rather than from
                        // "data". Any failure in it is swallowed here, so it never reaches the
                        // outer handler.
                        try {
                            JSONObject json = new JSONObject(jsonMessage);
                            String notify_type = json.optString("notify_type");


                            // Only notify type "0001" is handled. When the stored login pin is
                            // non-empty and equals "shared_pin", the main screen is brought
                            // forward and a toast names the device ("feed_id") and its owner
                            // ("owner_pin"). A missing "shared_pin" gives "" from optString, which
                            // never matches a non-empty pin.
                            if ("0001".equals(notify_type)) {
                                String pin = PreferenceUtil.getValue(context, "pref_user", "pin", "");
                                if (!TextUtils.isEmpty(pin) && pin.equals(json.optString("shared_pin"))) {
                                    Intent intent1 = new Intent(context,
                                            MainFragmentActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent1);
                                    Toast.makeText(context, "设备" + json.optString("feed_id") + "已被用户" + json.optString("owner_pin") + "取消分享", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                        }

                        break;
                    case 14:
                        Toast.makeText(context, "绑定成功", Toast.LENGTH_LONG).show();
                        break;
                    case 13:
                        Toast.makeText(context, "标签删除成功", Toast.LENGTH_LONG).show();
                        break;
                    case 12:
                        Toast.makeText(context, "标签添加成功", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
