package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.dynamiclayout.util.DynamicLayoutManager;
import com.jd.smart.http.HttpTask;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.model.dev.circletask.ResultDevice;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 原生面板上一个控件的基类。DynamicLayoutManager 按模板创建控件，把控件配置（"control"）、设备（"device"）
 * 和自己（"manager"）放进属性表交给 applyProperties；此后服务端的数据流值经 updateStream 到达控件，
 * 控件的改动经 sendValue 发给设备。
 */
public abstract class ViewGroupBase extends FrameLayout implements ImageLoadingListener, View.OnClickListener {
    public Context context;
    /** 控件配置；controlModel、stream 是同一个对象 */
    public Control control;
    public Control controlModel;
    public Control stream;
    public ResultDevice device;
    public DynamicLayoutManager manager;
    public String logTag = "ViewGroup";
    /** 正在进行的控制请求 */
    public HttpTask call;
    private ProgressBar progressView;

    /** inflater、layoutInflater 是同一个 */
    public LayoutInflater inflater;
    public LayoutInflater layoutInflater;

    public ViewGroupBase(Context context) {
        super(context);
        init(context);
    }

    public ViewGroupBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewGroupBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        layoutInflater = inflater;
    }

    /** 数据流的新值到达 */
    public abstract void applyStream(Stream stream);

    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        control = (Control) properties.get("control");
        controlModel = control;
        stream = control;
        device = (ResultDevice) properties.get("device");
        manager = (DynamicLayoutManager) properties.get("manager");
        logTag = getClass().getSimpleName() + (control == null ? "" : "_" + control.getControlId());
    }

    public void updateStream(Stream stream) {
        applyStream(stream);
    }

    public String getCurrentValue() {
        return null;
    }

    public void setCurrentValue(String value) {
    }

    /** 记下本控件数据流的当前值（提交按钮一起发送时用） */
    public void updateStreamValue(String value, boolean fromStream) {
        if (manager != null && control != null && !TextUtils.isEmpty(control.getStreamId()) && value != null) {
            manager.putValue(control.getStreamId(), value, !fromStream);
        }
    }

    /** 控件的值：fromDevice为true表示来自设备，为false表示用户选的、等提交按钮发送 */
    public void sendValue(String value, boolean fromDevice) {
        updateStreamValue(value, fromDevice);
    }

    /** 把一个数据流的值发给设备，成功后刷新面板 */
    public void sendValue(String feedId, String streamId, String value) {
        try {
            JSONObject stream = new JSONObject();
            stream.put("stream_id", streamId);
            stream.put("current_value", value);
            JSONObject request = new JSONObject();
            request.put("feed_id", Long.parseLong(feedId));
            request.put("command", new JSONArray().put(stream));
            JdLog.logAndPersist(logTag, request.toString());
            cancelRequest(call);
            call = HttpUtils.post("https://gateway.example/f/service/controlDevice",
                    new StringEntity(request.toString(), "utf-8"), new ControlHandler());
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    private class ControlHandler extends TextResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            showProgress();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            hideProgress();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            try {
                JSONObject json = new JSONObject(response);
                if ("0".equals(json.optString("status")) || "200".equals(json.optString("code"))) {
                    refreshState();
                    return;
                }
                JSONObject error = json.optJSONObject("error");
                showError(error == null ? "控制失败" : error.optString("errorInfo", "控制失败"), null);
            } catch (JSONException e) {
                showError("控制失败", null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            showError("网络异常，控制失败", null);
        }
    }

    public void cancelRequest(HttpTask task) {
        if (task != null && !task.isFinished()) {
            task.cancel(true);
        }
    }

    public void showError(String message, String title) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, TextUtils.isEmpty(title) ? message : title + ":" + message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgress() {
        if (progressView == null) {
            progressView = new ProgressBar(context);
            addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /** 重新读取设备的数据流 */
    public void refreshState() {
        if (manager != null) {
            manager.refresh();
        }
    }

    /** 模板里的字号，空或不是数字时为14 */
    public float parseTextSize(String size) {
        try {
            return TextUtils.isEmpty(size) ? 14f : Float.parseFloat(size.trim());
        } catch (NumberFormatException e) {
            return 14f;
        }
    }

    /** 控件的链接（streams里带url的项）在网页中打开 */
    @Override
    public void onClick(View v) {
        if (controlModel == null || controlModel.streams == null) {
            return;
        }
        for (com.jd.smart.dynamiclayout.model.Stream2 link : controlModel.streams) {
            if (!TextUtils.isEmpty(link.url)) {
                android.content.Intent intent = new android.content.Intent(context, com.jd.smart.activity.ModelProductWebviewActivity.class);
                intent.putExtra("url", link.url);
                intent.putExtra("name", link.title);
                context.startActivity(intent);
                return;
            }
        }
    }

    /** 同一面板上控件ID为id的控件 */
    public ViewGroupBase findControlById(String id) {
        return manager == null ? null : manager.findControl(id);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
