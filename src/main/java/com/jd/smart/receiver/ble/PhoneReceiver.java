/*
 * Listens for phone-state, outgoing-call and SMS broadcasts. When a current device is set and its
 * stored function flags enable the matching alert, it records the caller or sender with PhoneAlert
 * and then signals the device. The call and SMS paths share notifyDeviceOfIncoming, which reads
 * the current device and its id from JDApplication and passes them to the BLE manager object.
 * Outgoing calls are only logged.
 */
package com.jd.smart.receiver.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jd.smart.JDApplication;
import com.jd.smart.alert.PhoneAlert;
import com.jd.smart.db.DevFunctionDao;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DevFunction;
import com.jd.smart.utils.StringUtils2;
import com.xtremeprog.sdk.ble.g;
import com.xtremeprog.sdk.ble.t;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Returning here also skips the DAO lookup, whose key is built from this same id through
        // StringUtils2.toKey.
        if(TextUtils.isEmpty(JDApplication.getInstance().getCurrentDeviceId())){
            return;
        }
        DevFunction devFunction = (new DevFunctionDao()).getDevFunction(StringUtils2.toKey(JDApplication.getInstance().getCurrentDeviceId()));
        JdLog.logDebug("PhoneReceiver","收到=====================");

        String number = "";
        t mCmm = JDApplication.getInstance().getBleManager();
        // All three checks must pass before the call state is read: the device record exists, its
        // phone_alart flag is on, and JDApplication returned a BLE manager.
        if (action.equals("android.intent.action.PHONE_STATE") &&
                devFunction!=null&&devFunction.phone_alart &&
                mCmm != null) {
            //如果是来电
            TelephonyManager tManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The state comes from TelephonyManager rather than the intent, and only
            // CALL_STATE_RINGING is handled, so idle and off-hook broadcasts fall through with no
            // effect.
            switch (tManager.getCallState()) {

                case TelephonyManager.CALL_STATE_RINGING:
                    number = intent.getStringExtra("incoming_number");
                    Log.i("PhoneReceiver", "RINGING :" + number);
                    // A missing or empty incoming_number extra records nothing and sends no
                    // notification.
                    if(!TextUtils.isEmpty(number)) {
                        PhoneAlert.setIncomingCall(number);
                        notifyDeviceOfIncoming();
                    }
                    break;

            }
        }
        //如果是去电
        if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            JdLog.logDebug("PhoneReceiver","有电话播出================================");
        }
        //如果是短信
        if (action.equals("android.provider.Telephony.SMS_RECEIVED") &&
                devFunction!=null&&devFunction.sms_alart &&
                mCmm != null) {
            SmsMessage msg = null;
            Bundle bundle = intent.getExtras();
            // Each PDU is one part of the same message, so a long SMS split into several parts
            // notifies the device once, at its first part with a sender.
            Object messages[] = (Object[]) bundle.get("pdus");
            for (Object object : messages) {
                //获取短信
                msg = SmsMessage.createFromPdu((byte[]) object);
                String msgText = msg.getMessageBody();
                long date = msg.getTimestampMillis();
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date tempDate = new Date(date);
                String str = format.format(tempDate);
                String phoneNumber = msg.getOriginatingAddress();
                JdLog.logDebug("PhoneReceiver","收到的短信，来自："+phoneNumber);

                if(!TextUtils.isEmpty(phoneNumber)) {
                    PhoneAlert.setIncomingSms(phoneNumber);
                    notifyDeviceOfIncoming();
                    break;
                }
            }
        }
    }

    /**
     * 通知设备有来电或者短信
     */
    private static void notifyDeviceOfIncoming() {
        // With no current device object, nothing is sent, although PhoneAlert has already stored
        // the number.
        g device = JDApplication.getInstance().getCurrentDevice();
         if(null != device){
             t mCmm = JDApplication.getInstance().getBleManager();
             // The id and device are both read from JDApplication at call time, and an empty
             // string is passed as the third argument.
             mCmm.a(JDApplication.getInstance().getCurrentDeviceId(), device, "");
         }
    }
}
