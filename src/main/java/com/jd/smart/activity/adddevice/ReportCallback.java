package com.jd.smart.activity.adddevice;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;
import org.json.JSONObject;

/** A configuration record the backend did not take is saved and sent again at the next start. */
class ReportCallback extends TextResponseHandler {
    final WifiConfigReportTask task;
    final JSONObject record;

    ReportCallback(WifiConfigReportTask task, JSONObject record) {
        this.task = task;
        this.record = record;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logDebug("WifiConfigInfoUploadUtil", "配置信息上传成功");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        WifiConfigUploader.saveWifiConfig(record.toString());
    }
}
