/*
 * Handles the HTTP lifecycle of a text-command request for a TextCommandController. On start it
 * begins the simulated progress ticks, and on finish it cancels them and sets the bar to 100. A
 * successful transport response is checked with the API helper. If it passes, the result's desc is
 * passed on; otherwise the extracted error info is. A failure passes the raw body decoded as
 * UTF-8. All paths report through the controller's callback with the webview flag set to true.
 */
package com.jd.smart.ctrler.voice;

import com.jd.smart.http.ResponseCallback;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class TextCommandResponseHandler extends ResponseCallback {

    final TextCommandController owner;

    TextCommandResponseHandler(TextCommandController controller) {
        owner = controller;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        TextCommandController.TextCallback callback = owner.callback;
        try {
            if (callback != null) {
                callback.onResponse(responseBody == null ? "" : new String(responseBody, "UTF-8"), true);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Cancels any queued tick so the self-rescheduling loop ends here instead of running on to
        // its 80 cap.
        owner.progressHandler.removeMessages(10);
        owner.progressBar.setProgress(100);
    }

    @Override
    public void onStart() {
        super.onStart();

        owner.progressHandler.sendEmptyMessage(10);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // While cancelled is set, a successful response is ignored entirely: no callback runs and
        // nothing is logged. Failures are not checked against this flag.
        if (!owner.cancelled) {
            String response = new String(responseBody);
            String errorMessage;
            if (ApiResponseHandler.isApiSuccess(owner.context, response)) {
                try {
                    JSONObject result = new JSONObject(response).optJSONObject("result");
                    if (owner.callback != null) {
                        owner.callback.onResponse(result.optString("desc"), true);
                    }
                } catch (JSONException e) {
                    JdLog.logThrowable(e);
                }

            } else {
                errorMessage = ApiResponseHandler.getApiErrorInfo(owner.context, response);
                if (owner.callback != null) {
                    owner.callback.onResponse(errorMessage, true);
                }

            }
            JdLog.logAndPersist(owner.className, response);

        }
    }
}
