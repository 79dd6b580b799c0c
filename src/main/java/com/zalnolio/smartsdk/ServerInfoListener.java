/*
 * Parses the broker query response. When the JSON has both ip and port and the manager is still
 * requesting, it posts message 5 to handler5 with broker_ip and broker_port in the data bundle.
 * Otherwise it reports an error code through the manager.
 */
package com.zalnolio.smartsdk;

import android.os.Bundle;
import android.os.Message;

import com.zalnolio.smartsdk.network.QueryBrokerThread;
import com.zalnolio.smartsdk.utils.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

class ServerInfoListener extends QueryBrokerThread.QueryBrokerCallback {
    final SmartSdkManager manager;

    ServerInfoListener(SmartSdkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        SdkLog.debug("mDataLoadListener--success -->" + responseBody);
        JSONObject obj;
        try {
            obj = new JSONObject(responseBody);
            SdkLog.debug("json is " + obj.toString());
            int result = obj.optInt("result");
            if (obj.has("ip")
                    && obj.has("port")) {
                String brokerIp = obj
                        .getString("ip");
                // The port is read as a string and converted to an int.
                int brokerPort = Integer.valueOf(obj
                        .getString("port"));
                // If requesting has been cleared in the meantime, the address is dropped and no
                // error is sent.
                if (manager.requesting) {
                    Message handlerMsg = Message.obtain(manager.handler5);
                    handlerMsg.what = 5;
                    Bundle data = new Bundle();
                    data.putString("broker_ip", brokerIp);
                    data.putInt("broker_port", brokerPort);
                    handlerMsg.setData(data);
                    handlerMsg.sendToTarget();
                }
            } else {
                // Without an address, result 2 maps to error code 7. Any other value maps to error
                // code 4, including a missing result, for which optInt gives 0.
                if (result == 2) {
                    manager.sendErrorCode(7);
                } else {
                    manager.sendErrorCode(4);
                }
            }
        } catch (JSONException e2) {
            // Malformed JSON is reported the same way as a missing address, with error code 4.
            e2.printStackTrace();
            manager.sendErrorCode(4);
        }
    }

    @Override
    public void onError(Throwable error, String content) {
        manager.logger.d("mDataLoadListener--failure-->");
        manager.sendErrorCode(4);
    }
}
