/*
 * Turns the outcome of the cloud control POST into a local broadcast on the control action. A
 * failure is replaced by a fixed JSON with status and errorCode -100, and on success the response
 * body is passed through unchanged.
 */
package com.jd.smart.service;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;
import org.json.JSONObject;

class ControlResponseHandler extends TextResponseHandler {
    final DeviceDetailService service;

    ControlResponseHandler(DeviceDetailService service) {
        this.service = service;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorTxt,
                          Throwable error) {
        try {
            String commandResult = "{\"status\": -100,\"error\": " +
                    "{\"errorCode\": -100,\"errorInfo\":\"网络异常，请检查您的网络\"}}";
            JSONObject json = new JSONObject(commandResult);
            // Both paths tag the result with currentFeedId as it is at callback time, with
            // isControl true and isLan false.
            service.sendResult(service.currentFeedId, json.toString(), true, false, "com.jd.smart.action.control");
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        service.sendResult(service.currentFeedId, response, true, false, "com.jd.smart.action.control");
    }
}
