/*
 * Runs one LAN control command for SendActivity on a background thread and turns the reply into
 * counter updates, a callback payload and a stored record. execute passes a single JSON command
 * string. doInBackground hands it to runCommand, which bumps the activity's send counter and calls
 * CmdExec. onPostExecute then passes the reply to handleResult on the main thread. handleResult
 * gives the reply to the activity's parser, can build a status object for the optional bridge
 * callback, and, when streams were given, saves a success or failure record through
 * LanDeviceDataManager.
 */
package com.jd.smart.jdlink.test;

import android.os.AsyncTask;

import com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge;
import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.LanDeviceDataManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class ControlTask extends AsyncTask {

    final SendActivity activity;
    /**
     * Streams sent in this command, or null when none were given; null switches the log labels and
     * skips the stored record.
     */
    final JSONArray array;
    final WebViewJavascriptBridge.ResponseCallback callback;
    /**
     * Holds the time just before CmdExec while the task runs; handleResult replaces it with the
     * elapsed milliseconds.
     */
    long startTime = 0;

    ControlTask(SendActivity activity, JSONArray array, WebViewJavascriptBridge.ResponseCallback callback) {
        this.activity = activity;
        this.array = array;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        JdLog.logAndPersist("SendActivity", array == null ? "" : "controlDevice");
        if (array != null) {
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only params[0] is read, so execute must be given at least one string.
        return runCommand((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);
    }

    protected String runCommand(String... params) {
        JdLog.logAndPersist("SendActivity", (array == null ? "快照参数---" : "控制参数---") + params[0]);
        String ret = null;
        long nowTime = System.currentTimeMillis();
        // An Error is logged and also passed to JDLink.reportNativeCrash, while any other
        // Throwable is only logged; in both cases ret stays null, and that null is what
        // handleResult receives.
        try {
            activity.sentCount++;
            startTime = System.currentTimeMillis();
            ret = JDLink.getInstance().CmdExec(params[0]);
        } catch (Error e) {
            JdLog.logThrowable(e);
            JdLog.logDefault("so  crash");
            JDLink.reportNativeCrash(e);
        } catch (Throwable e) {
            JdLog.logThrowable(e);
        }
        long endTime = System.currentTimeMillis();
        // Timed from nowTime, so this covers only the background call, not the full round trip
        // shown in the UI.
        JdLog.logDefault("so:控制耗时=" + (endTime - nowTime));
        return ret;
    }

    protected void handleResult(String result) {
        JdLog.logAndPersist("SendActivity", (array == null ? "快照结果---" : "控制结果---") + result);
        // Turns the start stamp into elapsed time: a start of 1000 and a current time of 1250 give
        // 250 ms in responseTimeView.
        startTime = System.currentTimeMillis() - startTime;
        activity.responseTimeView.setText(String.valueOf(startTime));
        if (activity.parseControlResponse(result)) {
            return;
        }
        if (array != null) {
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing code defaults to -1, the same code the catch below reports for unparseable
            // replies.
            int code = jsonObject.optInt("code", -1);
            JSONObject object = new JSONObject();
            if (code == 0) {
                JSONObject result1 = new JSONObject();
                object.put("status", jsonObject.optInt("code"));
                // With org.json, putting null removes the key, so the success object carries no
                // error field.
                object.put("error", null);
                result1.put("streams", jsonObject.optJSONArray("streams"));
                if (array == null) {
                }
                result1.put("digest", "");
                result1.put("status", "1");
                object.put("result", result1);
                if (callback != null) {
                    JdLog.logAndPersist("SendActivity", (array == null ? "快照结果组装---" : "控制结果组装---") + object.toString());
                    callback.onResponse(object.toString());
                }
                if (array != null) {
                    reportControlResult(array, true);
                }
            } else {
                // The failure payload carries the reply's code both as status and as errorCode,
                // with the text from getErrorMessage.
                if (callback != null) {
                    JSONObject error = new JSONObject();
                    error.put("errorCode", code);
                    error.put("errorInfo", activity.getErrorMessage(code));
                    object.put("status", code);
                    object.put("error", error);
                    callback.onResponse(object.toString());
                }
                if (array != null) {
                    reportControlResult(array, false);
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
            // Fallback for replies that cannot be parsed reports code -1; a failure while building
            // it is only logged.
            try {
                JSONObject object = new JSONObject();
                if (callback != null) {
                    JSONObject error = new JSONObject();
                    error.put("errorCode", -1);
                    error.put("errorInfo", activity.getErrorMessage(-1));
                    object.put("status", -1);
                    object.put("error", error);
                    callback.onResponse(object.toString());
                }
                if (array != null) {
                    reportControlResult(array, false);
                }
            } catch (Throwable e1) {
                JdLog.logThrowable(e);
            }
        }
    }

    /**
     * Stores one record per command holding each stream's stream_id and current_value, the success
     * or failure result, and a local timestamp with milliseconds and zone offset; any exception
     * while building or saving is only logged.
     */
    private void reportControlResult(JSONArray array, boolean successful) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_uuid", activity.device.productuuid);
            jsonObject.put("feed_id", activity.feedId);
            jsonObject.put("source", "local");
            jsonObject.put("source_object", "app");
            jsonObject.put("type", "control");
            JSONArray dataArray = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject objectItem = new JSONObject();
                // optJSONObject returns null for an entry that is not an object, so such an entry
                // throws here and ends in the catch.
                objectItem.put("value", array.optJSONObject(i).optString("current_value"));
                objectItem.put("stream_id", array.optJSONObject(i).optString("stream_id"));
                dataArray.put(objectItem);
            }
            jsonObject.put("data", dataArray);
            jsonObject.put("result", successful ? "success" : "failure");
            jsonObject.put("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
            LanDeviceDataManager.getInstance().saveDeviceData(jsonObject.toString());
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }
}
