/*
 * Vertical version of the transparent range slider: a VerticalSeekBar whose progress counts steps
 * of pStepValue from pMinValue up to pMaxValue, all read from the control's JSON config.
 * applyStream maps a value to a progress. commitProgress maps the progress back to a value and
 * applies it locally. When the control has a stream id, commitProgress also sends the value to the
 * device with sendValue. A VerticalTransparentSeekbarListener is placed in the bar's
 * trackingListener field.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jd.smart.R;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.view.VerticalSeekBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竖直透明滑动条
 */

public class ViewGroupVerticalTransparentSeekbar extends ViewGroupExtend {

    /**
     * 控件配置数据对象
     */
    int minValue, maxValue, stepValue;
    String unit;

    // 滚动条外观
    String trackColor, progressColor;
    // 当前值
    String currentValue = "0";

    /**
     * 滚动组件
     */
    VerticalSeekBar seekBar;

    // 控件配置
    JSONObject config;

    /**
     * 构造控件
     *
     * @param context
     */
    public ViewGroupVerticalTransparentSeekbar(Context context) {
        super(context);
    }

    /**
     * 显示控件
     *
     * @param stream 数据流数据
     */
    @Override
    public void applyStream(Stream stream) {
        // A null stream is ignored.
        if (stream != null) {
            // 当前值
            currentValue = stream.getCurrent_value();
            // An empty value still replaces currentValue but does not move the bar.
            if (!TextUtils.isEmpty(currentValue)) {
                // The int cast truncates any fractional part before the step arithmetic.
                int steps = (int) NumberUtils.parseNumber(currentValue);
                int newStep = steps;
                // Progress counts steps from minValue. For example, value 25 with min 10 and step
                // 5 gives progress 3.
                seekBar.setProgress((newStep - minValue) / stepValue);
            }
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

        try {
            // 解析控件配置
            config = new JSONObject(control.textSize);
            maxValue = config.optInt("pMaxValue");
            minValue = config.optInt("pMinValue");
            stepValue = config.optInt("pStepValue");
            unit = config.optString("pUnitValue");
            currentValue = config.optString("pCurValue");

            // Both colours are set in code, not read from the config, and both are fully
            // transparent.
            trackColor = "#00000000";
            progressColor = "#00000000";
        } catch (Exception e) {
            com.jd.smart.log.JdLog.logThrowable(e);
        }

        // 视图
        View sView = layoutInflater.inflate(R.layout.model_layout_verticaltransparentseekbar, null);
        // 进度与刻度线
        seekBar = sView.findViewById(R.id.seekbar);
        if (!TextUtils.isEmpty(progressColor) && !TextUtils.isEmpty(trackColor)) {
            Drawable[] layers = new Drawable[2];

            ColorDrawable trackShape = new ColorDrawable(Color.parseColor(progressColor));

            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(trackColor));
            // Orientation 2 is ClipDrawable.VERTICAL; with Gravity.TOP the visible part is
            // anchored at the top edge.
            ClipDrawable progressShape = new ClipDrawable(colorDrawable, Gravity.TOP, 2);
            layers[0] = trackShape;
            layers[1] = progressShape;
            LayerDrawable layer = new LayerDrawable(layers);

            layer.setId(0, android.R.id.background);
            layer.setId(1, android.R.id.progress);

            seekBar.setProgressDrawable(layer);
        }

        // optInt returns 0 for a missing pStepValue, and this guard has to come before the max
        // calculation and the applyStream call below, since both divide by stepValue.
        if (stepValue == 0) {
            stepValue = 1;
        }
        // A partial last step is dropped: 10..31 in steps of 5 gives max 4.
        int max = (maxValue - minValue) / stepValue;
        seekBar.setMax(max);

        Stream stream = new Stream();
        stream.setCurrent_value(currentValue);
        // The initial value is applied before trackingListener is assigned.
        this.applyStream(stream);
        // 独立的事件区域
        seekBar.trackingListener = new VerticalTransparentSeekbarListener(this);
        // Fills the parent in both directions, unlike the horizontal slider, which wraps its
        // height.
        this.addView(sView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 获取每次进度滚动完成之后的值
     */
    public void commitProgress() {
        // This is the inverse of applyStream: progress 3 with step 5 and min 10 gives "25". The
        // result lands on a step, so passing it back through applyStream gives the same progress.
        currentValue = "" + (seekBar.getProgress() * stepValue + minValue);

        // 事件传递
        if (TextUtils.isEmpty(control.getStreamId()))  {
            // 仅更新本地显示
            Stream stream = new Stream();
            // With no stream id, the value is only applied to this view and nothing is sent.
            stream.setCurrent_value(currentValue);
            this.applyStream(stream);
        }
        else {
            // 更新显示并下发控制
            Stream stream = new Stream();
            stream.setCurrent_value(currentValue);
            // The display and currentValue are updated before the value is sent.
            this.applyStream(stream);

            if(!TextUtils.isEmpty(currentValue)) {
                // Sends the value with the device's feed id and the control's stream id.
                sendValue(device.getFeed_id(), control.streamId, currentValue);
            }
        }
    }

    /**
     * 获取当前值
     *
     * @return
     */
    @Override
    public String getCurrentValue() {
        // Returns the last value applied, including one set by commitProgress.
        return currentValue;
    }

}
