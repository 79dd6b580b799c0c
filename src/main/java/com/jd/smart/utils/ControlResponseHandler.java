/*
 * Relays the outcome of an HTTP control request to LanDeviceUtil.ControlCallback under the given
 * tag, passing the body through on success and a fixed network-error JSON on failure.
 */
package com.jd.smart.utils;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ControlResponseHandler extends TextResponseHandler{

  final LanDeviceUtil.ControlCallback callback;
  final String tag;

  /**
   * The LanDeviceUtil argument is not stored; tag is handed back unchanged with every result.
   */
  ControlResponseHandler(LanDeviceUtil paramLanDeviceUtil, LanDeviceUtil.ControlCallback callback,
                                String tag) {
    this.callback = callback;
    this.tag = tag;
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    if (callback != null){
      try {
        // The fixed reply uses status and errorCode -100 with a message asking the user to check
        // the network; parsing and re-serialising it yields a compact JSON string for the
        // callback.
        String str = "{\"status\": -100,\"error\": {\"errorCode\": -100,\"errorInfo\":\"网络异常，请检查您的网络\"}}";
        str = new JSONObject(str).toString();
        callback.onResult(tag, str);
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, String responseString) {
    JdLog.logAndPersist("LanDeviceUtil", "controlCard: responseString = " + responseString);
    if (callback != null){
      callback.onResult(tag, responseString);
    }
  }
}
