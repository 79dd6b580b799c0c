/*
 * Runs deviceUtil.sendDeviceCmd for one feed id on the shared thread pool. Afterwards it adds
 * feedId, and sometimes isLan, to the prepared command JSON and passes that JSON to
 * deviceUtil.handleControl with the service's lanListener.
 */
package com.jd.smart.service;

import com.jd.smart.log.JdLog;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.LanDeviceCache;

import org.json.JSONException;
import org.json.JSONObject;

class ControlCommandTask extends AsyncTaskCompat<String, Void, Integer> {
    final DeviceDetailService service;
    final String resultJson;

    ControlCommandTask(DeviceDetailService service, String resultJson) {
        this.service = service;
        this.resultJson = resultJson;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String feedId = params[0];
        // -1 stays the result when sendDeviceCmd throws, so onPostExecute treats that case like
        // any non-zero code and never sets isLan.
        int result = -1;
        try {
            result = service.deviceUtil.sendDeviceCmd(feedId);
        } catch (Throwable e) {
            JdLog.logThrowable(e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        JSONObject resultCmd = null;
        try {
            resultCmd = new JSONObject(resultJson);
            // isLan is added only when the cache holds a connected device for currentFeedId and
            // the send returned 0; otherwise the key is absent. currentFeedId is read at this
            // point, so a later intent may have replaced it since the task started.
            if(LanDeviceCache.findConnectedDevice(service.currentFeedId) != null) {
                if (result == 0) {
                    resultCmd.put("isLan", true);
                }
            }
            resultCmd.put("feedId", service.currentFeedId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        service.deviceUtil.handleControl(resultCmd, service.lanListener);
    }
}
