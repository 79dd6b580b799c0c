/*
 * Runs one LAN command through JDLink's CmdExec off the UI thread. A null controlArray makes it a
 * snapshot query; non-null makes it a control command. onPreExecute shows a status line,
 * doInBackground executes, and onPostExecute builds the JSON reply for the page. For snapshots it
 * stores the streams in host.snapshotStreams; for control it merges them into that cache and saves
 * a control record via LanDeviceDataManager.
 */
package com.jd.smart.dynamiclayout.view.html;

import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.JsonUtil;
import com.jd.smart.utils.LanDeviceDataManager;
import com.jd.smart.utils.StreamCacheUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * so控制快照任务
 */
class CommandTask extends AsyncTaskCompat<String, Void, String> {
    /**
     * host
     */
    final Html5Adapter host;
    /**
     * control json array
     */
    final JSONArray controlArray;

    /**
     * json object
     */
    final JSONObject snapshotParams;
    /**
     * callback to h5
     */
    final WebViewJavascriptBridge.ResponseCallback callback;
    /**
     * Set in onPreExecute only for control tasks and used in onPostExecute for elapsed ms; stays 0
     * for snapshots.
     */
    long startTime;

    CommandTask(Html5Adapter host, JSONArray controlArray, JSONObject snapshotParams, WebViewJavascriptBridge.ResponseCallback callback) {
        this.host = host;
        this.controlArray = controlArray;
        this.snapshotParams = snapshotParams;
        this.callback = callback;
    }

    /**
     * Saves one record per control with each stream's current_value and stream_id, a result of
     * "success" or "failure", and a timestamp; any error while building it is only logged.
     */
    private void reportControlResult(JSONArray streams, boolean success) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_uuid", host.device.productuuid);
            jsonObject.put("feed_id", host.feedId);
            jsonObject.put("source", "local");
            jsonObject.put("source_object", "app");
            jsonObject.put("type", "control");
            JSONArray array = new JSONArray();
            for (int i = 0; i < streams.length(); i++) {
                JSONObject temp = new JSONObject();
                temp.put("value", streams.optJSONObject(i).optString("current_value"));
                temp.put("stream_id", streams.optJSONObject(i).optString("stream_id"));
                array.put(temp);
            }
            jsonObject.put("data", array);
            jsonObject.put("result", success ? "success" : "failure");
            // Z writes the zone offset, e.g. +0800, after the milliseconds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            jsonObject.put("time", format.format(new Date()));
            LanDeviceDataManager.getInstance().saveDeviceData(jsonObject.toString());
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }


    @Override
    protected String doInBackground(String... params) {
        JdLog.logAndPersist("Html5Adapter", (controlArray == null ? "快照参数---" : "控制参数---") + params[0]);
        // This local variable is separate from the field and times only the CmdExec call, for the
        // log line.
        long startTime = System.currentTimeMillis();
        String result = null;
        try {
            result = JDLink.getInstance().CmdExec(params[0]);
        } catch (Error error) {
            JdLog.logThrowable(error);
            JdLog.logDefault("so  crash");
            JDLink.reportNativeCrash(error);
        } catch (Throwable e) {
            JdLog.logThrowable(e);
        }
        JdLog.logDefault("so:控制耗时=" + (System.currentTimeMillis() - startTime));
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        JdLog.logAndPersist("HOUCD", null == controlArray ? "" : "controlDevice");
        // The control branch dereferences snapshotParams, so control tasks need it non-null.
        if (null != controlArray) {
            startTime = System.currentTimeMillis();
            host.showMessage(snapshotParams.toString());
        } else {
            host.showMessage("从局域网请求快照参数：");
        }
    }

    @Override
    protected void onPostExecute(String result) {
        JdLog.logAndPersist("HOUCD", null == controlArray ? "" : "controlDevice  Over");
        JdLog.logAndPersist("Html5Adapter", (controlArray == null ? "快照结果---" : "控制结果---") + result);
        if (null != controlArray) {
            host.showMessage("局域网控制结果  " + result);
        } else {
            host.showMessage("局域网快照结果  " + result);
        }
        try {
            // A null or non-JSON result throws here and is handled by the catch below.
            JSONObject lanObject = new JSONObject(result);
            JSONObject controlObject = new JSONObject();
            // A missing code counts as -1, so only an explicit 0 is success.
            if (lanObject.optInt("code", -1) == 0) {//成功
                controlObject.put("status", lanObject.optInt("code"));
                // org.json drops a key put with null, so the success reply has no error field:
                // {"status":0,"result":{"streams":[...],"digest":"","status":"1"}}.
                controlObject.put("error", null);
                JSONObject object = new JSONObject();
                object.put("streams", lanObject.optJSONArray("streams"));
                if (null == controlArray) {//快照
                    // The snapshot replaces the cache outright and adds lan_status "1" to the
                    // reply.
                    host.snapshotStreams = lanObject.optJSONArray("streams");
                    object.put("lan_status", "1");
                } else {//控制
                    // Merging happens only when both the new streams and the cached snapshot are
                    // non-empty; otherwise the cache is left as it was.
                    if (!JsonUtil.isEmptyArray(lanObject.optJSONArray("streams")) && !JsonUtil.isEmptyArray(host.snapshotStreams)) {
                        host.snapshotStreams = StreamCacheUtils.mergeStreams(lanObject.optJSONArray("streams"), host.snapshotStreams, false, null);
                    }
                }
                object.put("digest", "");
                object.put("status", "1");
                controlObject.put("result", object);
                if (null != callback) {
                    JdLog.logAndPersist("Html5Adapter", (controlArray == null ? "快照结果组装---" : "控制结果组装---") + controlObject.toString());
                    callback.onResponse(controlObject.toString());
                }
                if (null != controlArray) {
                    host.showMessage("控制成功,so执行耗时  " + (System.currentTimeMillis() - startTime) + " ms");
                    reportControlResult(controlArray, true);
                }
            } else {
                if (null != callback) {
                    JSONObject errorObject = new JSONObject();
                    // E.g. {"code":3} gives status 3 and errorCode 3, with errorInfo from
                    // Html5Adapter.getErrorMessage(3).
                    errorObject.put("errorCode", lanObject.optInt("code", -1));
                    errorObject.put("errorInfo", Html5Adapter.getErrorMessage(lanObject.optInt("code", -1)));
                    controlObject.put("status", lanObject.optInt("code", -1));
                    controlObject.put("error", errorObject);
                    callback.onResponse(controlObject.toString());
                }
                if (null != controlArray) {
                    host.showMessage("控制失败,so执行耗时  " + (System.currentTimeMillis() - startTime) + " ms");
                    host.showMessage("解析结果json失败，控制失败  " + result);
                    reportControlResult(controlArray, false);
                }
            }
        } catch (Exception e) {
            // Any parsing or building failure answers with status -1 and, for control, saves a
            // failure record.
            JdLog.logThrowable(e);
            try {
                JSONObject controlObject = new JSONObject();
                if (null != callback) {
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("errorCode", -1);
                    errorObject.put("errorInfo", Html5Adapter.getErrorMessage(-1));
                    controlObject.put("status", -1);
                    controlObject.put("error", errorObject);
                    callback.onResponse(controlObject.toString());
                }
                if (null != controlArray) {
                    host.showMessage("控制失败,so执行耗时  " + (System.currentTimeMillis() - startTime) + " ms");
                    host.showMessage("控制失败  " + result);
                    reportControlResult(controlArray, false);
                }
            } catch (Throwable e1) {
                JdLog.logThrowable(e1);
            }

        }
    }
}
