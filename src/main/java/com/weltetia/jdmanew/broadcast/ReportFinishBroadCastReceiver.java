/*
 * Receives broadcasts whose extras carry a result code under "restype" and a business type under
 * "bussinesstype", and hands each one to the JDMaCore given at construction. The codes come from
 * MaCommonUtil: report success, exception message and strategy update. Any other code matches no
 * case and is ignored.
 */
package com.weltetia.jdmanew.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.common.utils.NetUtils;
import com.weltetia.jdmanew.record.JDMaCore;

import java.util.HashMap;

public class ReportFinishBroadCastReceiver extends BroadcastReceiver {
    private String TAG = ReportFinishBroadCastReceiver.class.getName();

    private JDMaCore maCore;
    /**
     * This context, kept from construction, is the one used for the Wi-Fi check, not the context
     * passed to onReceive.
     */
    private Context mContext;

    public ReportFinishBroadCastReceiver(JDMaCore maCore, Context context) {
        this.maCore = maCore;
        this.mContext = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 for a missing key, and 0 matches none of the cases, so a
        // broadcast without "restype" does nothing.
        int broadcastResultType = bundle.getInt("restype");
        int bussinessType = bundle.getInt("bussinesstype");
        switch (broadcastResultType) {
            case MaCommonUtil.BROADCAST_RESULT_SEND_REPORT_SUCC:// 接收发送完成数据的广播
                //发送数据之后，更新当前内存信息中的发送的记录数
                this.maCore.updateRecordNumFromDB(bussinessType);
                // The record count is refreshed on every success, but the follow-up
                // judgeLimitAndSendMessage call runs only on Wi-Fi. On other networks this
                // broadcast triggers nothing more.
                if (NetUtils.isWifi(mContext)){
                    this.maCore.judgeLimitAndSendMessage(bussinessType);
                }
                break;
            case MaCommonUtil.BROADCAST_RESULT_SEND_EXCEPTION_MESSAGE:
                MaCommonUtil.MaCommonUtilLog(TAG ,"onReceive BroadCast BROADCAST_RESULT_SEND_EXCEPTION_MESSAGE");
                // The sender must put a HashMap<String, String> under "hashmessage", or this cast
                // fails. It is recorded as RECORD_TYPE_EX with a null first argument.
                HashMap<String, String> hashMessage = (HashMap<String, String>) bundle.getSerializable("hashmessage");
                maCore.reqRecord(null, hashMessage, MaCommonUtil.RECORD_TYPE_EX);
                break;
            case MaCommonUtil.BROADCAST_UPDATESTRATEGE:// 接收策略更新广播
                String strategy = bundle.getString("message");
                MaCommonUtil.MaCommonUtilLog(TAG ,"onReceive BroadCast BROADCAST_UPDATESTRATEGE["+"bussinessType:"+bussinessType+"][strategy:"+strategy+"]");
                maCore.updateReportStrategy(strategy, bussinessType);
                break;
        }
    }
}
