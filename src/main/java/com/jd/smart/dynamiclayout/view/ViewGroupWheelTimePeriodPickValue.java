package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.model.dev.Stream;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 时长选择（分钟）：配置为 {"min":0,"max":1440,"step":30}，显示为"时:分"。
 * 加减只改待提交的值，由提交按钮一起发送；配置里"commit"为true时改动立即发送。
 */
public class ViewGroupWheelTimePeriodPickValue extends ViewGroupBase implements View.OnClickListener {
    int min = 0;
    int max = 24 * 60;
    int step = 30;
    boolean sendAtOnce;
    int minutes;
    TextView valueView;
    Button minusButton;
    Button plusButton;

    public ViewGroupWheelTimePeriodPickValue(Context context) {
        super(context);
    }

    @Override
    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);
        if (!TextUtils.isEmpty(control.textSize)) {
            try {
                JSONObject config = new JSONObject(control.textSize);
                min = config.optInt("min", min);
                max = config.optInt("max", max);
                step = Math.max(1, config.optInt("step", step));
                sendAtOnce = config.optBoolean("commit", false);
            } catch (JSONException e) {
                // 配置不是json时用默认值
            }
        }
        minutes = min;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        minusButton = new Button(context);
        minusButton.setText("-");
        minusButton.setOnClickListener(this);
        plusButton = new Button(context);
        plusButton.setText("+");
        plusButton.setOnClickListener(this);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextColor(TextUtils.isEmpty(control.textColor) ? Color.DKGRAY : Color.parseColor(control.textColor));
        row.addView(minusButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        row.addView(valueView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        row.addView(plusButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showValue();
    }

    static String format(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private void showValue() {
        valueView.setText(format(minutes));
    }

    @Override
    public void applyStream(Stream stream) {
        if (stream != null) {
            setCurrentValue(stream.getCurrent_value());
        }
    }

    @Override
    public void setCurrentValue(String value) {
        try {
            minutes = Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (Exception e) {
            return;
        }
        showValue();
        updateStreamValue(String.valueOf(minutes), true);
    }

    @Override
    public String getCurrentValue() {
        return String.valueOf(minutes);
    }

    @Override
    public void onClick(View v) {
        int next = v == plusButton ? minutes + step : minutes - step;
        if (next < min || next > max) {
            return;
        }
        minutes = next;
        showValue();
        if (sendAtOnce && device != null) {
            sendValue(device.getFeed_id(), control.streamId, getCurrentValue());
        } else {
            sendValue(getCurrentValue(), false);
        }
    }
}
