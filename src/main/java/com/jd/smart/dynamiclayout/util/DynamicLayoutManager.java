package com.jd.smart.dynamiclayout.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.dynamiclayout.model.Device2;
import com.jd.smart.dynamiclayout.view.ViewGroupBase;
import com.jd.smart.http.HttpTask;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.model.dev.circletask.ResultDevice;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.FileUtils2;

import org.apache.http.Header;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 原生面板：按产品模板（xml，控件的位置和外观）和控件配置（每个控件的类型、数据流、参数）生成控件，
 * 之后定时读取设备快照把各数据流的值交给对应控件。模板和配置都缓存在本地，下次直接用。
 */
public class DynamicLayoutManager {
    /** 快照轮询间隔 */
    static final long REFRESH_INTERVAL = 5000;

    final JDBaseFragmentActivty activity;
    final Result result;
    final ResultDevice device;
    final ViewGroup container;
    FrameLayout rootView;
    final List<ViewGroupBase> viewGroups = new ArrayList<ViewGroupBase>();
    String digest = "";
    Timer refreshTimer;
    HttpTask requestHandle;
    boolean paused;
    private boolean destroyed;
    /** 各数据流的当前值；pending 为用户改了、等提交按钮发送的值 */
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final Map<String, String> pending = new LinkedHashMap<String, String>();

    public DynamicLayoutManager(JDBaseFragmentActivty activity, Result result, ViewGroup container) {
        this.activity = activity;
        this.result = result;
        this.device = result.getDevice();
        this.container = container;
    }

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "layout");
        dir.mkdirs();
        return dir;
    }

    /** fileName对应的模板或配置是否已缓存 */
    public static boolean isCached(String fileName) {
        Context context = com.jd.smart.JDApplication.getInstance();
        return context != null && new File(getCacheDir(context), fileName).exists();
    }

    public void load() {
        final String productId = result.getProduct().getProduct_id();
        final String templateFile = AesKeyUtil.encrypt(ApiUrls.productTemplateUrl + "?productId=" + productId);
        if (isCached(templateFile)) {
            onTemplate(FileUtils2.readFile(new File(getCacheDir(activity), templateFile).getAbsolutePath()));
            return;
        }
        JDBaseFragmentActivty.showLoading(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_id", productId);
        HttpUtils.post(ApiUrls.productTemplateUrl, HttpUtils.buildParams(params), new TextResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (destroyed || !ApiResponseHandler.isApiSuccess(activity, response)) {
                    JDBaseFragmentActivty.hideLoading(activity);
                    return;
                }
                try {
                    String xml = new JSONObject(response).optString("result");
                    FileUtils2.writeFile(xml, new File(getCacheDir(activity), templateFile).getAbsolutePath());
                    ((ModelDetailActivity) activity).showHeadImage(ModelDetailActivity.parseHeadImage(xml));
                    onTemplate(xml);
                } catch (Exception e) {
                    JdLog.logThrowable(e);
                    JDBaseFragmentActivty.hideLoading(activity);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                JDBaseFragmentActivty.hideLoading(activity);
            }
        });
    }

    /** 有了模板后取控件配置（先看缓存） */
    private void onTemplate(String xml) {
        Device2 layout = parseTemplate(xml);
        if (layout == null || destroyed) {
            return;
        }
        String productId = result.getProduct().getProduct_id();
        String configFile = AesKeyUtil.encrypt(ApiUrls.productTemplateControlsUrl + "?productId=" + productId);
        if (isCached(configFile)) {
            try {
                applyConfig(layout.getControls(),
                        new JSONObject(FileUtils2.readFile(new File(getCacheDir(activity), configFile).getAbsolutePath())));
                buildLayout(activity, layout, container, layout.getControls());
                onLayoutLoaded();
                return;
            } catch (Exception e) {
                JdLog.logThrowable(e);
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_id", productId);
        HttpUtils.post(ApiUrls.productTemplateControlsUrl, HttpUtils.buildParams(params),
                new LayoutLoadHandler(this, activity, layout.getControls(), layout, container, configFile));
    }

    static void applyConfig(List<Control> controls, JSONObject config) {
        for (Control control : controls) {
            JSONObject item = config.optJSONObject(control.getControlId());
            if (item != null) {
                control.setTypeId(item.optString("typeid"));
                control.streamId = item.optString("streamid");
                control.textSize = item.optString("parameters");
            }
        }
    }

    /** 模板：根节点device（属性headimage、deviceid），每个control节点一个控件 */
    static Device2 parseTemplate(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            Device2 layout = new Device2();
            List<Control> controls = new ArrayList<Control>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("device".equals(parser.getName())) {
                    layout.setDeviceId(parser.getAttributeValue(null, "deviceid"));
                } else if ("control".equals(parser.getName())) {
                    Control c = new Control();
                    c.setControlId(parser.getAttributeValue(null, "id"));
                    c.setLeft(parser.getAttributeValue(null, "left"));
                    c.setTop(parser.getAttributeValue(null, "top"));
                    c.setWidth(parser.getAttributeValue(null, "width"));
                    c.setHeight(parser.getAttributeValue(null, "height"));
                    c.setImgUrl(parser.getAttributeValue(null, "imgurl"));
                    c.setValue(parser.getAttributeValue(null, "value"));
                    c.setHint(parser.getAttributeValue(null, "hint"));
                    c.setLabel(parser.getAttributeValue(null, "label"));
                    c.setUnit(parser.getAttributeValue(null, "unit"));
                    c.fontFamily = parser.getAttributeValue(null, "fontfamily");
                    c.textColor = parser.getAttributeValue(null, "textcolor");
                    c.bgColor = parser.getAttributeValue(null, "bgcolor");
                    c.borderColor = parser.getAttributeValue(null, "bordercolor");
                    c.borderWidth = parser.getAttributeValue(null, "borderwidth");
                    c.textAlign = parser.getAttributeValue(null, "textalign");
                    c.gravity = parser.getAttributeValue(null, "gravity");
                    c.text = parser.getAttributeValue(null, "text");
                    controls.add(c);
                }
            }
            layout.setControls(controls);
            return layout;
        } catch (Exception e) {
            JdLog.logThrowable(e);
            return null;
        }
    }

    /** 生成控件，位置和大小按模板（dp） */
    void buildLayout(Context context, Device2 layout, ViewGroup parent, List<Control> controls) {
        if (destroyed) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        rootView = new FrameLayout(context);
        rootView.setVisibility(View.INVISIBLE);
        viewGroups.clear();
        for (Control control : controls) {
            Class<?> type = ViewTypeRegistry.viewClassByName.get(control.getTypeId());
            if (type == null) {
                JdLog.logAndPersist("DynamicLayoutManager", "unknown control type " + control.getTypeId());
                continue;
            }
            try {
                ViewGroupBase view = (ViewGroupBase) type.getConstructor(Context.class).newInstance(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        (int) (Control.toFloat(control.getWidth()) * density),
                        (int) (Control.toFloat(control.getHeight()) * density));
                params.leftMargin = (int) (Control.toFloat(control.getLeft()) * density);
                params.topMargin = (int) (Control.toFloat(control.getTop()) * density);
                // 控件在applyProperties中可读取自己的位置（CCMoveView按它移动）
                view.setLayoutParams(params);
                HashMap<String, Object> properties = new HashMap<String, Object>();
                properties.put("control", control);
                properties.put("device", device);
                properties.put("manager", this);
                view.applyProperties(properties);
                rootView.addView(view);
                viewGroups.add(view);
            } catch (Exception e) {
                JdLog.logThrowable(e);
            }
        }
        parent.removeAllViews();
        parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 设备详情里已带的数据流值先显示
        if (result.getStreams() != null && !result.getStreams().isEmpty()) {
            applyStreams(result.getStreams());
            rootView.setVisibility(View.VISIBLE);
        }
    }

    void applyStreams(List<Stream> streams) {
        for (Stream stream : streams) {
            values.put(stream.getStream_id(), stream.getCurrent_value());
            for (ViewGroupBase view : viewGroups) {
                String id = view.control.streamId;
                if (!TextUtils.isEmpty(id) && id.equals(stream.getStream_id())) {
                    view.updateStream(stream);
                }
            }
        }
    }

    void onLayoutLoaded() {
        JDBaseFragmentActivty.hideLoading(activity);
        loadStreams(device.getFeed_id(), activity);
        if (refreshTimer == null && !destroyed) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTimerTask(this), REFRESH_INTERVAL, REFRESH_INTERVAL);
        }
    }

    /** 读取设备快照 */
    void loadStreams(String feedId, Activity context) {
        if (destroyed) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", Long.parseLong(feedId));
        params.put("digest", digest == null ? "" : digest);
        requestHandle = HttpUtils.post("https://gateway.example/f/service/getStreamSnapshot",
                HttpUtils.buildEntity(params), new StreamsResponseHandler(this, context));
    }

    /** 控件改动后立刻重读快照 */
    public void refresh() {
        digest = "";
        if (requestHandle != null && !requestHandle.isFinished()) {
            new StreamPollThread(this).start();
        }
        loadStreams(device.getFeed_id(), activity);
    }

    /** 记下数据流的值；pending为true时等提交按钮发送 */
    public void putValue(String streamId, String value, boolean isPending) {
        values.put(streamId, value);
        if (isPending) {
            pending.put(streamId, value);
        }
    }

    /** 提交按钮：把等待发送的值一起发给设备；没有改动时发送各控件的当前值 */
    public void commit(ViewGroupBase source) {
        Map<String, String> toSend = pending.isEmpty() ? values : pending;
        if (toSend.isEmpty()) {
            return;
        }
        try {
            org.json.JSONArray command = new org.json.JSONArray();
            for (Iterator<Map.Entry<String, String>> it = toSend.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                command.put(new JSONObject().put("stream_id", entry.getKey()).put("current_value", entry.getValue()));
            }
            JSONObject request = new JSONObject();
            request.put("feed_id", Long.parseLong(device.getFeed_id()));
            request.put("command", command);
            pending.clear();
            source.cancelRequest(source.call);
            source.call = HttpUtils.post("https://gateway.example/f/service/controlDevice",
                    new org.apache.http.entity.StringEntity(request.toString(), "utf-8"), new CommitHandler(source));
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    private class CommitHandler extends TextResponseHandler {
        final ViewGroupBase source;

        CommitHandler(ViewGroupBase source) {
            this.source = source;
        }

        @Override
        public void onStart() {
            super.onStart();
            source.showProgress();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            source.hideProgress();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            if (ApiResponseHandler.handleApiResult(activity, response)) {
                refresh();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            source.showError("网络异常，控制失败", null);
        }
    }

    public ViewGroupBase findControl(String controlId) {
        for (ViewGroupBase view : viewGroups) {
            if (view.control != null && controlId != null && controlId.equals(view.control.getControlId())) {
                return view;
            }
        }
        return null;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }
}
