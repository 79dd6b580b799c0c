/*
 * Turns the asynchronous HTTP result of one bridge request into the reply that the page's
 * JavaScript callback receives. Html5Adapter.submitStream creates one handler per request, passing
 * the adapter, the page's callback and the request type. On failure the callback gets a fixed JSON
 * error. On success the raw body is forwarded after side effects that depend on the type:
 * getSnapshot merges the returned streams into the adapter's shared snapshotStreams, and
 * controlDevice posts a debug message.
 */
package com.jd.smart.dynamiclayout.view.html;

import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge.ResponseCallback;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.JsonUtil;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.StreamCacheUtils;

import org.apache.http.Header;
import org.json.JSONObject;

class BridgeResponseHandler extends TextResponseHandler {
    final Html5Adapter adapter;
    final ResponseCallback callback;
    /**
     * The bridge request type. It selects which success side effects run; the body is forwarded
     * whatever its value.
     */
    final String methodName;

    BridgeResponseHandler(Html5Adapter adapter, ResponseCallback callback, String methodName) {
        super();
        this.adapter = adapter;
        this.callback = callback;
        this.methodName = methodName;
    }

    @Override
    public void onFailure(int i, Header[] headerArr, String str, Throwable th) {
        ResponseCallback responseCallback = this.callback;
        if (responseCallback != null) {
            try {
                // Any network or HTTP failure is reported as status -100 with errorCode -100, so
                // the page can handle it like any other API error. Parsing the literal into a
                // JSONObject and serialising it again only checks that it is well formed.
                responseCallback.onResponse(new JSONObject("{\"status\": -100,\"error\": {\"errorCode\": -100,\"errorInfo\":\"网络异常，请检查您的网络\"}}").toString());
            } catch (Throwable th2) {
                JdLog.logThrowable(th2);
            }
        }
    }

    @Override
    public void onSuccess(int i, Header[] headerArr, String str) {
        JdLog.logAndPersist("Html5Adapter", this.methodName + "----" + str);
        if ("getSnapshot".equals(this.methodName)) {
            try {
                // Only a body that the API helper reports as successful updates the snapshot. Any
                // other body still reaches the callback below.
                if (ApiResponseHandler.isApiSuccess(this.adapter.context, str)) {
                    JSONObject json = new JSONObject(str);
                    // The result field holds the snapshot as a JSON string, so it is parsed a
                    // second time to reach its streams array.
                    json = new JSONObject(json.optString("result"));
                    if (json != null) {
                        // With no snapshot yet, the merge starts from the returned streams alone,
                        // passing true and a key made by encrypting the stored user name plus the
                        // feed id. Otherwise it merges into the existing array with false and no
                        // key.
                        if (JsonUtil.isEmpty(this.adapter.snapshotStreams)) {
                            String key = AesKeyUtil.encrypt(PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "user_name", "") + this.adapter.feedId);
                            this.adapter.snapshotStreams = StreamCacheUtils.mergeStreams(json.optJSONArray("streams"), null, true, key);
                        } else {
                            this.adapter.snapshotStreams = StreamCacheUtils.mergeStreams(json.optJSONArray("streams"), this.adapter.snapshotStreams, false, null);
                        }
                        Html5Adapter target = this.adapter;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("云端快照结果  ");
                        stringBuilder.append(this.adapter.snapshotStreams != null ? this.adapter.snapshotStreams.toString() : "");
                        target.showMessage(stringBuilder.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("controlDevice".equals(this.methodName)) {
            Html5Adapter target = this.adapter;
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("云端控制回调  ");
            stringBuilder2.append(str);
            target.showMessage(stringBuilder2.toString());
        }
        // The callback gets the raw body even when snapshot parsing failed, because the catch
        // above only prints the stack trace.
        if (this.callback != null) {
            this.callback.onResponse(str);
        } else {
            Toast.makeText(this.adapter.context, "回调失败Toast: " + str, Toast.LENGTH_SHORT).show();
        }
    }
}
