/*
 * Handles push-service broadcasts: each intent is logged, announced on a local broadcast, then
 * dispatched by action. Building the log text calls describeExtras, which stores the message type,
 * subtype, id, URL and decrypted feed id from the JSON extra into pref_user preferences; Java
 * evaluates that argument before the dispatch runs. When a notification is opened, onReceive reads
 * those values back to choose a screen, sets AppState return flags if the main activity is not on
 * the stack, and starts that screen or the login screen carrying the target's name. Registration
 * ids go to preferences and to a running main activity.
 */
package com.jd.smart.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.jd.smart.JDApplication;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.activity.msg_center.IFTTTMsgListUI;
import com.jd.smart.activity.msg_center.PromotMsgListUI;
import com.jd.smart.activity.msg_center.SysMsgListUI;
import com.jd.smart.config.AppState;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.FeedIdParser;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JDReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once and reused; the notification-opened branch adds keys to this bundle and
        // forwards it.
        Bundle bundle = intent.getExtras();
        JdLog.logDebug("JPush", " onReceive - " + intent.getAction() + ", extras: " + describeExtras(context, bundle));
        // Sent for every action, including the ones that are only logged below.
        sendReceivedBroadcast(context);
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // After a device boot the push client is initialised again.
            JPushInterface.init(context);
        } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            JdLog.logDebug("JPush", "接收Registration Id : " + regId);
            saveRegistrationId(context, regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            JdLog.logDebug("JPush", " 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Analytics event counted for every notification that arrives, before the user opens
            // it.
            MobJaAgentProxy.onEvent(context,"weilian_201607053|70");
            JdLog.logDebug("JPush", " 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            JdLog.logDebug("JPush", " 接收到推送下来的通知的ID: " + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 点击后的跳转工作，打开相应页面
            JdLog.logDebug("JPush", " 用户点击打开了通知");
            // Removes every shown notification from this app, not only the one tapped.
            JPushInterface.clearAllNotifications(context);

            Class<?> targetClass = null;
            // Written by storeMessageExtras; empty when no message extra has been stored.
            String msg_id = PreferenceUtil.getValue(context, "pref_user", "msg_id", "");
            String buy_url = "";
            //里面的参数是保存本地的唯一属性，所以在接收到推送的时候已经保存下来了，这边可以进行直接取用
            if (!PreferenceUtil.getValue(context, "pref_user", "msg_type", "").equals("")) {
                String msg_type = PreferenceUtil.getValue(context, "pref_user", "msg_type", "");
                if (msg_type.equals("01")) {
                    // Defaults to 0 when never stored, so a type 01 message without a subtype
                    // opens ModelDetailActivity; only 107 opens the main screen.
                    int msg_subType = PreferenceUtil.getValue(context, "pref_user", "msg_subtype", 0);
                    if (msg_subType == 107) {
                        targetClass = MainFragmentActivity.class;
                    } else {
                        targetClass = ModelDetailActivity.class;
                    }
                    // When the main activity is not on the stack, the pending flag makes Back from
                    // the device page open the main screen.
                    if (targetClass == ModelDetailActivity.class && ActivityStackManager.getInstance().findActivityByName(MainFragmentActivity.class.getName()) == null) {
                        AppState.pendingModelDetail = true;
                    }
                } else if (msg_type.equals("02")) {
                    // Type 02 opens the IFTTT message list, setting iftttPromptReturn only when
                    // MainFragmentActivity is not on the activity stack.
                    targetClass = IFTTTMsgListUI.class;
                    if (ActivityStackManager.getInstance().findActivityByName(MainFragmentActivity.class.getName()) == null) {
                        AppState.iftttPromptReturn = true;
                    }
                } else if (msg_type.equals("10")) {

                    // Type 10 opens the system message list, with sysReturnHome set under the same
                    // condition.
                    targetClass = SysMsgListUI.class;
                    if (ActivityStackManager.getInstance().findActivityByName(MainFragmentActivity.class.getName()) == null) {
                        AppState.sysReturnHome = true;
                    }
                } else if (msg_type.equals("06") || msg_type.equals("07")) {
                    // Types 06 and 07 open the main screen and set no flag.
                    targetClass = MainFragmentActivity.class;
                } else {
                    // Any other type, for example 03: a stored non-empty URL opens the shop page
                    // with that URL, and an empty one opens the promotion list.
                    buy_url = PreferenceUtil.getValue(context, "pref_user", "url", "");
                    if (!buy_url.equals("")) {
                        targetClass = SmartShopActivity.class;
                        if (ActivityStackManager.getInstance().findActivityByName(MainFragmentActivity.class.getName()) == null) {
                            AppState.backToMsgCenter = true;
                        }
                    } else {
                        targetClass = PromotMsgListUI.class;
                        if (ActivityStackManager.getInstance().findActivityByName(MainFragmentActivity.class.getName()) == null) {
                            AppState.promotReturnHome = true;
                        }
                    }
                }
            } else {
                targetClass = MainFragmentActivity.class;
            }
            Intent mIntent = new Intent();

            // Without login info the login screen opens first; activity_name carries the target
            // class name, and for the shop page the URL travels as a key/value pair named buy_url.
            if (!JDApplication.getInstance().hasLoginInfo(context)) {
                mIntent.setClass(context, LoginActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("activity_name", targetClass.getName());
                if (targetClass.getName().equals(SmartShopActivity.class.getName())) {
                    mIntent.putExtra("key", "buy_url");
                    mIntent.putExtra("value", buy_url);
                }
                context.startActivity(mIntent);
            } else {
                //由通知打开一个新的任务栈
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setClass(context, targetClass);
                if (targetClass.getName().equals(SmartShopActivity.class.getName())) {
                    mIntent.putExtra("buy_url", buy_url);
                    mIntent.putExtra("msg_id", msg_id);
                } else if (targetClass.getName().equals(PromotMsgListUI.class.getName())) {
                    // CLEAR_TOP closes any activities above an existing instance of the list in
                    // its task.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (targetClass.getName().equals(SysMsgListUI.class.getName())) {
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (targetClass.getName().equals(MainFragmentActivity.class.getName())) {
                    // setFlags replaces the flags set above, so NEW_TASK is repeated alongside
                    // CLEAR_TOP.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (targetClass.getName().equals(ModelDetailActivity.class.getName())) {
                    // Looks up the decrypted feed id stored under msg_id + "_feed_id"; with no
                    // stored value the default 0L makes feed_id "0", as happens when msg_pwd was
                    // empty at storage time.
                    String feed_id = "" + String.valueOf(PreferenceUtil.getValue(context, "pref_user", msg_id + "_feed_id", 0l));
                    bundle.putString("feed_id", feed_id);
                } else if (targetClass.getName().equals(IFTTTMsgListUI.class.getName())) {
                    bundle.putString("name", "互联提醒");
                }
                // Forwards every original push extra plus any key added above.
                mIntent.putExtras(bundle);
                context.startActivity(mIntent);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            JdLog.logDebug("JPush", " 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            JdLog.logWarn("JPush", " " + intent.getAction() + " connected state change to " + connected);
        } else {
            JdLog.logDebug("JPush", " Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Builds one "key:..., value:..." line per extra, reading the notification id as int, the
     * connection flag as boolean and every other key as string. A null or empty bundle yields ""
     * without storing anything. A non-empty EXTRA_EXTRA string is passed to storeMessageExtras, so
     * message data is saved whenever extras are logged. Any exception ends the loop and returns
     * "", since tempString is only filled after the text is persisted.
     */
    private static String describeExtras(Context context, Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        String tempString = "";
        if (bundle == null || bundle.isEmpty()) {
            return tempString;
        }
        try {
            for (String key : bundle.keySet()) {
                if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
                } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
                } else {
                    sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
                }
                if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                    if (bundle.getString(key) == null || bundle.getString(key).equals("")) {

                    } else {
                        storeMessageExtras(context, bundle.getString(key));
                    }
                }
            }
            JdLog.logAndPersist("intent extra JPush", sb.toString());
            tempString = sb.toString();
        } catch (Exception e) {
        }
        return tempString;
    }

    /**
     * Parses str as JSON whose data member is itself parsed as a JSON object, once more for each
     * field. Missing keys give "" or 0. If data is absent, new JSONObject("") throws, the
     * exception is caught and nothing is written, so values from an earlier message stay stored.
     */
    private static void storeMessageExtras(Context context, String str) {
        try {
            JSONObject mJson = new JSONObject(str);
            String feed_id = (new JSONObject(mJson.optString("data"))).optString("feed_id");
            String msg_type = (new JSONObject(mJson.optString("data"))).optString("msg_type");
            String msg_id = (new JSONObject(mJson.optString("data"))).optString("msg_id");
            String buy_url = (new JSONObject(mJson.optString("data"))).optString("url");
            int msg_subtype = (new JSONObject(mJson.optString("data"))).optInt("msg_subType");

            // All four values are overwritten for each message, so an empty url clears a previous
            // one and the opened notification then goes to the promotion list instead of the shop.
            PreferenceUtil.putValue(context, "pref_user", "url", buy_url);
            PreferenceUtil.putValue(context, "pref_user", "msg_type", msg_type);
            PreferenceUtil.putValue(context, "pref_user", "msg_id", msg_id);
            PreferenceUtil.putValue(context, "pref_user", "msg_subtype", msg_subtype);
            // The feed id is decrypted only when a msg_pwd preference is set; it is saved per
            // message under msg_id + "_feed_id", which the opened branch reads.
            if (!PreferenceUtil.getValue(context, "pref_user", "msg_pwd", "").equals("")) {

                Long decryfeed_id = FeedIdParser.decryptFeedId(PreferenceUtil.getValue(context, "pref_user", "msg_pwd", ""), feed_id);

                PreferenceUtil.putValue(context, "pref_user", msg_id + "_feed_id", decryfeed_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates a running main activity, if one exists, then always stores the id in pref_user under
     * pushRegid.
     */
    private void saveRegistrationId(Context context, String registrationId) {
        if (MainFragmentActivity.getInstance() != null) {
            MainFragmentActivity.getInstance().updatePushRegistrationId(registrationId);
        }
        PreferenceUtil.putValue(context, "pref_user", "pushRegid", registrationId);
        JdLog.logDefault(registrationId + ">>>rid");
    }

    /**
     * The action com.jd.smart.push.message.receiver reaches only receivers registered with
     * LocalBroadcastManager in this process; it carries no extras.
     */
    private void sendReceivedBroadcast(Context context) {
        LocalBroadcastManager localBroadcastManager= LocalBroadcastManager.getInstance(context);
        if (localBroadcastManager != null) {
            Intent intent=new Intent("com.jd.smart.push.message.receiver");
            localBroadcastManager.sendBroadcast(intent);
        }
    }
}
