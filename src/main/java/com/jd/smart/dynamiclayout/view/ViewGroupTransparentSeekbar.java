/*
 * Shows a horizontal slider over the range pMinValue to pMaxValue in steps of pStepValue, all read
 * from the control's JSON config. Progress counts steps from the minimum, so max is the number of
 * steps, and a value maps to (value - min) / step. Both layers of the progress drawable are set to
 * a fully transparent colour. The initial pCurValue goes through applyStream before the change
 * listener is attached. getCurrentValue returns the last string applied, not a value recomputed
 * from the bar.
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
import android.widget.SeekBar;

import com.jd.smart.R;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.utils.NumberUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透明滑动条
 */

public class ViewGroupTransparentSeekbar extends ViewGroupExtend {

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
    SeekBar seekBar;

    // 控件配置
    JSONObject config;

    /**
     * 构造控件
     *
     * @param context
     */
    public ViewGroupTransparentSeekbar(Context context) {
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
            // An empty value still replaces currentValue but leaves the bar where it is.
            if (!TextUtils.isEmpty(currentValue)) {
                // The int cast truncates any fractional part before the step arithmetic.
                int steps = (int) NumberUtils.parseNumber(currentValue);
                int newStep = steps;
                // Progress counts steps from minValue. For example, value 25 with min 10 and step
                // 5 gives progress 3. Integer division rounds off-step values toward zero.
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

            // Both colours are set in code rather than read from the config, and both are fully
            // transparent.
            trackColor = "#00000000";
            progressColor = "#00000000";
        } catch (Exception e) {
            // On a parse failure the limits stay 0; the guard below then sets stepValue to 1,
            // which gives max 0.
            com.jd.smart.log.JdLog.logThrowable(e);
        }

        // 视图
        View sView = layoutInflater.inflate(R.layout.model_layout_transparentseekbar, null);
        // 进度与刻度线
        seekBar = sView.findViewById(R.id.seekbar);
        if (!TextUtils.isEmpty(progressColor) && !TextUtils.isEmpty(trackColor)) {
            Drawable[] layers = new Drawable[2];

            ColorDrawable trackShape = new ColorDrawable(Color.parseColor(progressColor));

            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(trackColor));
            // Orientation 1 is ClipDrawable.HORIZONTAL; with Gravity.LEFT the visible fill grows
            // from the left as the level rises.
            ClipDrawable progressShape = new ClipDrawable(colorDrawable, Gravity.LEFT, 1);

            layers[0] = trackShape;
            layers[1] = progressShape;
            LayerDrawable layer = new LayerDrawable(layers);

            // These ids tell SeekBar which layer is the track and which one takes its level from
            // progress.
            layer.setId(0, android.R.id.background);
            layer.setId(1, android.R.id.progress);

            seekBar.setProgressDrawable(layer);
        }

        // max is the number of steps. For example, 0..100 in steps of 5 gives max 20. A missing
        // pStepValue makes optInt return 0, so a step of 1 is used instead.
        if (stepValue == 0) {
            stepValue = 1;
        }
        // Integer division drops a partial last step: 0..10 in steps of 3 gives max 3, so the
        // highest reachable value is 9.
        int max = (maxValue - minValue) / stepValue;
        seekBar.setMax(max);

        Stream stream = new Stream();
        stream.setCurrent_value(currentValue);
        // Runs after the step guard because applyStream divides by stepValue, and before the
        // listener is attached, so this first setProgress is not delivered to it.
        this.applyStream(stream);
        // 独立的事件区域
        seekBar.setOnSeekBarChangeListener(new TransparentSeekbarChangeListener(this));
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // sView fills the width, keeps its own height and is centred vertically.
        this.addView(sView, params);
    }

    /**
     * 获取当前值
     *
     * @return
     */
    @Override
    public String getCurrentValue() {
        // Returns the string last applied, which may be off-step and is not normalised.
        return currentValue;
    }

}
