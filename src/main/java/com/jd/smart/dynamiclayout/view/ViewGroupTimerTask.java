/*
 * Builds timer settings in timerStream and shows a clickable image whose clicks go to
 * TimerTaskClickListener. applyProperties fills a TimerStreamAO from the device's feed id and the
 * control's JSON config: the reference colour and, from the first entry of streams_desc, the
 * stream id, type, name and a value list decoded by Gson. It then loads backgroundimage into the
 * ImageView with transparent placeholders and attaches the click listener. Incoming streams go to
 * the base class and then to setCurrentValue, which here only delegates to the base class.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.model.TimerStreamAO;
import com.jd.smart.model.dev.Stream;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时任务
 */
public class ViewGroupTimerTask extends ViewGroupExtend {

    ImageView imageView;
    /**
     * 定时任务数据对象
     */
    TimerStreamAO timerStream = new TimerStreamAO();
    // 定时任务图标
    String backgroundImage;

    JSONObject config;

    /**
     * Must be declared before displayOptions, because field initialisers run in order and the
     * builder reads this drawable.
     */
    Drawable placeholder = new ColorDrawable(Color.parseColor("#00000000"));
    /**
     * Built once per view; it is transparent for loading, an empty URI and failure, so an empty
     * backgroundimage leaves the view blank.
     */
    final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(placeholder)
            .showImageForEmptyUri(placeholder)
            .showImageOnFail(placeholder)
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
            .build();

    String referenceColor;

    /**
     * 构造控件
     *
     * @param context
     */
    public ViewGroupTimerTask(Context context) {
        super(context);
    }

    /**
     * 接收数据流
     *
     * @param stream 需要显示的数据流
     */
    @Override
    public void applyStream(Stream stream) {
        super.applyStream(stream);

        if (stream != null) {
            String currentValue = stream.getCurrent_value();
            // A non-null stream is passed on to setCurrentValue after the base class handles it; a
            // null stream reaches only the base class.
            this.setCurrentValue(currentValue);
        }
    }

    /**
     * 初始化
     *
     * @param properties
     * @throws JSONException
     */
    @Override
    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);

        // 设置控件的位置情况
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) Control.toFloat(control.getWidth());
        layoutParams.height = (int) Control.toFloat(control.getHeight());

        // Set before parsing, so the feed id is present even when the config fails.
        timerStream.setFeed_id(device.getFeed_id());

        try {
            // 解析控件配置
            config = new JSONObject(control.textSize);
            backgroundImage = config.optString("backgroundimage", "");
            referenceColor = config.optString("reference_color", "");
            timerStream.setRefer_color(referenceColor);

            // getJSONArray and getString throw on a missing key; the catch below then leaves
            // timerStream holding only what was set before the failure.
            JSONArray streamsArray = config.getJSONArray("streams_desc");
            // Only the first entry is used, and an empty array leaves the stream fields unset.
            if (streamsArray.length() > 0) {
                // Reparsing toString accepts an element stored either as a JSON object or as a
                // JSON string.
                JSONObject streamObject = new JSONObject(streamsArray.get(0).toString());
                String streamId = streamObject.getString("stream_id");
                String type = streamObject.getString("type");
                String stream_name = streamObject.getString("stream_name");
                timerStream.setStream_id(streamId);
                timerStream.setStream_type(type);
                timerStream.setStream_name(stream_name);

                // value_des is itself a JSON string; Gson decodes it into the list type given by
                // TimerTaskTypeToken.
                String valueDes = streamObject.getString("value_des");
                Type listType = new TimerTaskTypeToken(this).getType();
                List songDemos = new Gson().fromJson(valueDes, listType);
                timerStream.setValue_des(songDemos);
            }

        } catch (Exception e) {
            // The error is logged and not rethrown, so the image and click listener are still
            // added.
            com.jd.smart.log.JdLog.logThrowable(e);
        }

        // 背景
        imageView = new ImageView(context);
        // 展示定时任务图像
        ImageLoader.getInstance().displayImage(backgroundImage, imageView, displayOptions);
        imageView.setClickable(true);
        imageView.setOnClickListener(new TimerTaskClickListener(this));
        // The image gets the control's width and height.
        addView(imageView, layoutParams);
    }

    /**
     * 设置当前数据
     *
     * @param value 设置其值
     */
    @Override
    public void setCurrentValue(String value) {
        super.setCurrentValue(value);
    }

}
