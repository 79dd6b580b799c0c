/*
 * Sends recognized text to a remote command service and shows a loading layout with a progress bar
 * while the request runs. The response handler starts the ProgressHandler ticks when the request
 * starts and fills the bar when it finishes. On success it passes the outcome to the registered
 * TextCallback unless the cancelled flag is set. showLoading toggles the layout and also clears
 * pending ticks and resets the bar to 0.
 */
package com.jd.smart.ctrler.voice;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.jd.smart.R;
import com.jd.smart.ctrler.BaseController;
import com.jd.smart.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextCommandController extends BaseController {

    public interface TextCallback {
        void onResponse(String errorMessage, boolean webview);
    }

    ProgressBar progressBar;
    TextCallback callback;
    private boolean autoProgress = true;
    // 用于等待
    Handler progressHandler = new ProgressHandler(this);
    private View networkLayout;
    boolean cancelled;

    public TextCommandController(View view) {
        super(view);
        initViews();
    }

    private void initViews() {
        networkLayout = findView(R.id.layout_net_loading);

        progressBar = (ProgressBar) findView(R.id.progress_bar);
        // 设置进度最大值，百分比
        progressBar.setMax(100);
    }

    public void setCallback(TextCallback callback) {
        this.callback = callback;
    }

    /**
     * Posts two form fields: a JSON "source" object and the raw text. The handler created here is
     * what later reads the cancelled flag and the callback.
     */
    public void sendRequest(String text) {
        Map<String, String> params = new HashMap<>();
        JSONObject source = new JSONObject();
        try {
            source.put("src", "");
            source.put("", "2.2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("source", source.toString());//上传客户端信息
        params.put("text", text);
        HttpUtils.post("https://gateway.example/f/service/voiceText2Command", HttpUtils.buildParams(params), new TextCommandResponseHandler(this));
    }

    public void setAutoProgress(boolean autoProgress) {
        this.autoProgress = autoProgress;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void showLoading(boolean visible) {
        networkLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressHandler.removeMessages(10);
        progressBar.setProgress(0);
    }
}
