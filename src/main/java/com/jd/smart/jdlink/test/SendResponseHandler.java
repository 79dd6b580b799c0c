/*
 * Receives the HTTP reply to a cloud control command for SendActivity. onStart counts the send and
 * stamps the time, onFinish shows the elapsed milliseconds, and an API success goes to
 * parseNestedResponse. On an API error or a failed request it resends based on lastValue and logs
 * the reply text, so the loop keeps going after failures.
 */
package com.jd.smart.jdlink.test;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;

import org.apache.http.Header;

class SendResponseHandler extends TextResponseHandler {

    final SendActivity activity;
    /**
     * 开始时间
     */
    long startTime = 0;

    SendResponseHandler(SendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        if (ApiResponseHandler.isApiSuccess(activity, content)) {
            activity.parseNestedResponse(content);
        } else {
            if ("0".equals(activity.lastValue)) {
                activity.handler.removeMessages(1);
                activity.handler.sendEmptyMessage(1);
            } else if ("1".equals(activity.lastValue)) {
                activity.handler.removeMessages(2);
                activity.handler.sendEmptyMessage(2);
            }
            activity.addLog("失败："
                    + DateUtils.getCurrentDateTime() + "\n" + content);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        // Resends the value opposite to lastValue, as parseControlResponse does on a failed LAN
        // reply.
        if ("0".equals(activity.lastValue)) {
            activity.handler.removeMessages(1);
            activity.handler.sendEmptyMessage(1);
        } else if ("1".equals(activity.lastValue)) {
            activity.handler.removeMessages(2);
            activity.handler.sendEmptyMessage(2);
        }
        activity.addLog("失败："
                + DateUtils.getCurrentDateTime() + "\n" + content);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.sentCount++;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // A start of 5000 and a finish at 5320 give 320 ms in the response-time view.
        startTime = System.currentTimeMillis() - startTime;
        activity.responseTimeView.setText(String.valueOf(startTime));
    }
}
