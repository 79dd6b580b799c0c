/*
 * Checks whether a device still has timed tasks before it is deleted and reports the outcome to a
 * ResultCallback. A count of zero calls back false at once. A positive count shows a warning
 * dialog whose cancel just closes it and whose confirm calls back true. A network failure calls
 * back false. A loading indicator is shown through ModelDetailActivity while the request runs.
 */
package com.jd.smart.activity;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.R;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class TimedTaskCheckHandler extends TextResponseHandler {

    final DeviceSettingActivityV3 activity;
    final DeviceSettingActivityV3.ResultCallback callback;

    TimedTaskCheckHandler(DeviceSettingActivityV3 owner, DeviceSettingActivityV3.ResultCallback resultCallback) {
        super();
        activity = owner;
        callback = resultCallback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
        // A failed request is reported the same way as having no timed tasks, so the caller
        // carries on as if none existed.
        callback.onResult(false);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // This hides the loading indicator that onStart showed, whatever the outcome of the
        // request.
        ModelDetailActivity.hideLoading(this.activity.activity);

        JdLog.logAndPersist("getStreams", "");
    }

    @Override
    public void onStart() {
        super.onStart();
        ModelDetailActivity.showLoading(this.activity.activity);

        JdLog.logDefault("");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String s) {
        // A finishing activity gets no dialog and no callback, so nothing is attached to a closing
        // window and the deletion flow simply stops.
        if (this.activity.activity.isFinishing()) {

        } else {
            try {
                // If the API check fails, the callback is not invoked either, so deletion stops
                // silently.
                if (ApiResponseHandler.handleApiResult(activity.activity, s)) {
                    JSONObject responseJson = new JSONObject(s);
                    String result = responseJson.optString("result");
                    // The result field is a nested JSON string and is parsed again into
                    // responseJson.
                    responseJson = new JSONObject(result);
                    // A missing timed_task_count defaults to 0 and is treated as no tasks; for
                    // example, a count of 2 shows the warning while 0 goes straight to the
                    // callback.
                    int countTask = responseJson.optInt("timed_task_count", 0);
                    if (countTask > 0) {
                        final PromptDialog promptDialog = new PromptDialog(activity.activity, R.style.jdPromptDialog);
                        promptDialog.title = "\u60a8\u7684\u8bbe\u5907\u5c1a\u6709\u5b9a\u65f6\u4efb\u52a1\uff0c\u5efa\u8bae\u6e05\u9664\u5b9a\u65f6\u4efb\u52a1\u540e\u518d\u5220\u9664\u8bbe\u5907";
                        promptDialog.show();
                        promptDialog.setConfirmText("");
                        // Cancel only closes the dialog and never calls back, so deletion ends
                        // there; confirm passes true on to the callback.
                        promptDialog.setCancelListener(new TimedTaskDismissListener(this, promptDialog));
                        promptDialog.setConfirmListener(new TimedTaskProceedListener(this, promptDialog));
                    } else {
                        this.callback.onResult(false);
                    }

                }

            } catch (Exception e) {
                // Parse errors are logged and the callback is not called, which leaves deletion
                // stopped.
                JdLog.logThrowable(e);
            }

            JdLog.logDefault("" + s);
        }
    }
}
